/*
 * Looks up persistence beans by name through BeanUtil, caches them, and offers thin data-object
 * helpers over the main Persistence bean. When the main lookup fails, its getter throws
 * PersistenceException, and the create, add and update helpers wrap that in DataAccessException.
 * The NT, lite and cached getters log the failure and return null instead. A failed lookup is not
 * cached, so each later call tries it again.
 */
package com.calvodex.pamai.util;

import com.adventnet.ds.query.Criteria;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.ReadOnlyPersistence;

import java.util.logging.Level;
import java.util.logging.Logger;

public class PAMAILookupUtil {
	
	private static Logger logger = Logger.getLogger(PAMAILookupUtil.class.getName());
    private static final String EXPLOG = "Unable to get new DataObject due to Persistence initialization failure";
    /**
     * Each field keeps the first bean found, which is then returned without another lookup.
     */
    private static Persistence persistence = null, persistenceNT = null, persistenceLite = null;
    private static ReadOnlyPersistence readOnlyPersistence = null;

	
	/**
	 * Only static members are used.
	 */
	private PAMAILookupUtil() {
		}
	
	public static Persistence getPersistence() {
        try {
            if(persistence != null){
                return persistence;
            }
            persistence = (Persistence) BeanUtil.lookup("Persistence");
        } catch (Exception exp) {
            logger.log(Level.SEVERE,"Exception in ObjectLookupUtil getPersistence",exp);
        }
        // Reached when the lookup threw or returned null, so callers get an unchecked exception
        // rather than null.
        if(persistence == null) {
            throw new PersistenceException("Failed to initialize Persistence object");
        }
        return persistence;
    }
	
	public static DataObject getNewDO() throws DataAccessException {
        try {
           return getPersistence().constructDataObject();
        }
        catch (PersistenceException exp) {
            throw new DataAccessException(EXPLOG, exp);
        }
    }
	
	public static DataObject addDO(DataObject dObj) throws DataAccessException {
        try {
           return getPersistence().add(dObj);
        }
        catch (PersistenceException exp) {
            throw new DataAccessException(EXPLOG, exp);
        }
    }
	
	public static DataObject updateDO(DataObject dobj) throws DataAccessException 
	{
	    try 
		{
	       return getPersistence().update(dobj);
	    } 
		catch (PersistenceException exp) {
	        throw new DataAccessException(EXPLOG, exp);
	    }

	}
	
	/**
	 * Unlike getNewDO, addDO and updateDO, this method and delete let a PersistenceException from
	 * getPersistence escape unwrapped.
	 */
	public static DataObject getObjects(String tableName, Criteria criteria) throws DataAccessException
    {
        if (criteria != null) {
            return getPersistence().get(tableName, criteria);
        }
        else {
            // A null criteria is passed as an explicitly typed null, which selects the Criteria
            // overload of get.
            return getPersistence().get(tableName, (Criteria) null);
        }
    }
	
	public static void delete(Criteria value) throws DataAccessException{
	 getPersistence().delete(value);
	}


	public static Persistence getPersistenceNT() {
        try {
            if(persistenceNT != null){
                return persistenceNT;
            }
            persistenceNT = (Persistence) BeanUtil.lookup("Persistence-NT");
        } catch (Exception exp) {
            logger.log(Level.SEVERE,"Exception in ObjectLookupUtil getPersistenceNT",exp);
        }
        // Returns null when the lookup failed, so callers must check.
        return persistenceNT;
    }
	
	public static ReadOnlyPersistence getCachedPersistence() {
        try {
        	// Reuses the cached bean when present. Otherwise it looks the bean up, and a failed
        	// lookup leaves the field null.
        	readOnlyPersistence = readOnlyPersistence != null ? readOnlyPersistence : (ReadOnlyPersistence) BeanUtil.lookup("CachedPersistence");
        } catch (Exception exp) {
            logger.log(Level.SEVERE,"Exception in ObjectLookupUtil getCachedPersistenceBean",exp);
        }
        return readOnlyPersistence;
    }
	
	public static Persistence getPersistenceLite() {
        try {
            if(persistenceLite != null){
                return persistenceLite;
            }
            persistenceLite = (Persistence) BeanUtil.lookup("PersistenceLite");
        } catch (Exception exp) {
            logger.log(Level.SEVERE,"Exception in ObjectLookupUtil getpersistenceLite",exp);
        }
        return persistenceLite;
    }
	


}
