package com.calvodex.pamai.crypto;

import java.util.Hashtable;

/**
 * Both methods build a new, empty Hashtable on each call, so callers never get null and changes to
 * the result are not shared.
 */
public class PAMAIEncryptDetails {
	
	/**
	 * <code>listSCHARColumns()</code> returns the S_CHAR encrypted columns; no columns are listed.
	 * @return Hashtable with S_CHAR columns
	 * @throws Exception
	 */
	public static Hashtable<String, String> listSCHARColumns() throws Exception {
		Hashtable<String, String> encryptedColumns = new Hashtable<String, String>();
		
		return encryptedColumns;
	}

	/**
	 * <code>listSBLOBColumns()</code> returns the S_BLOB encrypted columns; no columns are listed.
	 * @return Hashtable with S_BLOB columns
	 * @throws Exception
	 */
	public static Hashtable<String, String> listSBLOBColumns() throws Exception {
		Hashtable<String, String> encryptedColumns = new Hashtable<String, String>();
		
		return encryptedColumns;
	}
}
