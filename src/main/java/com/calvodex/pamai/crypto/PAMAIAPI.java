package com.calvodex.pamai.crypto;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Singleton class to get the product ED impl class. Products should use the returned PAMAIEncryptDecrypt
 * implementation to encrypt/decrypt sensitive data.
 * <pre>
 * <code>
 * PAMAIAPI pamaiAPI = PAMAIAPI.getInstance();
 * pamaiAPI.getPAMAIED().encryptPassword(password);
 * </code>
 * </pre>
 * Implementing class name is defined by the PAMAIEDCLASS property in the &lt;server.home&gt;/conf/pamaied.conf file.
 * <br>Example entry in pamaied.conf
 * <pre>
 * <code>
 * PAMAIEDCLASS=com.calvodex.pamai.crypto.PAMAIEncryptDecryptImpl
 * </code>
 * </pre>
 */
public class PAMAIAPI {
	private static PAMAIAPI pamaiapi = null;
	private static PAMAIEncryptDecrypt pamaiEncryptDecrypt = null;
	private static Logger logger = Logger.getLogger(PAMAIAPI.class.getName());
	
	/**
	 * <code>getInstance()</code> returns single instance of PAMAIAPI if not create new instance and returns the object
	 * @return PAMAIAPI
	 * @throws Exception
	 */
	public static synchronized PAMAIAPI getInstance() throws Exception {
		// pamaiapi is assigned only after initPAMAIImpl succeeds, so a failed load is retried on
		// the next call.
		if(pamaiapi == null) {
			//initialise PAMAIEncryptDecrypt interface implementation class
			initPAMAIImpl();
			
			//create new instance of PAMAIAPI
			pamaiapi = new PAMAIAPI();
		}
		return pamaiapi;
	}
	
	/**
	 * <code>getPAMAIED()</code> returns the implementation of class that implements PAMAIEncryptDecrypt
	 * @return {@link PAMAIEncryptDecrypt}
	 */
	public PAMAIEncryptDecrypt getPAMAIED() {
		return pamaiEncryptDecrypt;
	}

	/**
	 * <code>initPAMAIImpl()</code> creates instance of class that implements PAMAIEncryptDecrypt and stores it in <code>pamaiEncryptDecrypt</code>
	 * @throws Exception
	 */
	private static void initPAMAIImpl() throws Exception {
		if(pamaiEncryptDecrypt == null) {
			//create new Instance of PAMAIEncryptDecrypt interface
			pamaiEncryptDecrypt = getProductEDImpl();			
		}			
	}
	
	private static PAMAIEncryptDecrypt getProductEDImpl() throws Exception {
		 Object pamaiEDObj=null;String edClassName=null;
		try {
			edClassName = getProductEDImplClassName();
			// The class is resolved through the calling thread's context class loader, so its jar
			// must be visible to that loader. newInstance needs an accessible no-argument
			// constructor.
			pamaiEDObj =  Thread.currentThread().getContextClassLoader().loadClass(edClassName).newInstance();
			// A class that loads but does not implement the interface is rejected here with a
			// plain Exception rather than a ClassCastException.
			if(pamaiEDObj instanceof PAMAIEncryptDecrypt) {
				return (PAMAIEncryptDecrypt)pamaiEDObj;
			} else {
				throw new Exception("Not a valid implementation Class for PAMAIEncryptDecrypt interface");
			}
		} catch(ClassNotFoundException cnfe) {
			// Only a missing class is logged here; errors from reading the config are logged in
			// getProductEDImplClassName.
			logger.log(Level.SEVERE, "Error : Place the jar file inside <PRODUCT_HOME>/lib folder. " + cnfe.getMessage(), cnfe);
			throw cnfe;
		}
	}

	// Reads the PAMAIEDCLASS property from <server.home>/conf/pamaied.conf
	private static String getProductEDImplClassName() throws IOException {
		String edClassName = "";
		// If server.home is unset, home is null and the path becomes "null/conf/pamaied.conf",
		// resolved against the working directory.
		String home =  System.getProperty("server.home");
		String edFileName = home+File.separator+"conf"+File.separator+"pamaied.conf";
		// getCanonicalFile can throw IOException before the try below, so that failure is not
		// logged.
		File edConfFile = new File(edFileName).getCanonicalFile();
		Properties props = new Properties();
		try (FileInputStream in = new FileInputStream(edConfFile)) {
			props.load(in);
			// Returns null when the PAMAIEDCLASS key is absent, and that null is passed straight
			// to loadClass.
			edClassName = props.getProperty("PAMAIEDCLASS");
		} catch(Exception exp) {
			logger.log(Level.SEVERE,"Exception while getting ProductEDImpl Class Name. "+exp.getMessage(),exp);
			throw exp;
		}
		return edClassName;
	}
}
