/*
 * Holds one lazily created instance whose constructor stores the persistence bean from
 * PAMAILookupUtil in a shared static field.
 */
package com.calvodex.pamai.util;

import com.adventnet.persistence.Persistence;

import java.util.logging.Logger;

public class PAMAIClientUtil {
	public static PAMAIClientUtil inst = null;
	private static Logger logger = Logger.getLogger(PAMAIClientUtil.class.getName());
	public static Persistence persistence = null;
	public PAMAIClientUtil() throws Exception {
		persistence = PAMAILookupUtil.getPersistence();
	}
	public static PAMAIClientUtil getInstance() throws Exception{
		if(inst==null) {
			inst = new PAMAIClientUtil();
		}
		return inst;
	}

	
}
