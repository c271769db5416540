package com.calvodex.pamai.crypto;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * Static facade. Every call goes through PAMAIAPI.getInstance(), so the first call from any method
 * reads pamaied.conf and instantiates the configured class.
 */
public class PAMAIAPIUtil {
	/**
	 * <code>encryptPassword(String password)</code> is method used to encrypt passwords using data encryption implementation class that implements PAMAIEncryptDecrypt
	 * @param password
	 * @return String Encrypted password
	 * @throws Exception
	 */
	public static String encryptPassword(String password) throws Exception {
		// If initialisation fails, getInstance() throws, and the next call of any of these methods
		// tries it again.
		return PAMAIAPI.getInstance().getPAMAIED().encryptPassword(password);
	}
	
	/**
	 * <code>decryptPassword(String encryptedPassword)</code> is method used to decrypt passwords using data decryption implementation class that implements PAMAIEncryptDecrypt 
	 * @param encryptedPassword
	 * @return String plain password
	 * @throws Exception
	 */
	public static String decryptPassword(String encryptedPassword) throws Exception {
		return PAMAIAPI.getInstance().getPAMAIED().decryptPassword(encryptedPassword);
	}
	
	/**
	 * <code>encryptInputStream(InputStream inStream)</code> is method used to encrypt byte stream using data encryption implementation class that implements PAMAIEncryptDecrypt  
	 * @param inStream
	 * @return ByteArrayInputStream of the encrypted data
	 * @throws Exception
	 */
	public static ByteArrayInputStream encryptInputStream(InputStream inStream) throws Exception {
		return PAMAIAPI.getInstance().getPAMAIED().encryptInputStream(inStream);
	}
	
	/**
	 * <code>decryptInputStream(InputStream inStream)</code> is method used to decrypt byte stream using data decryption implementation class that implements PAMAIEncryptDecrypt  
	 * @param inStream
	 * @return byte[] of the decrypted data
	 * @throws Exception
	 */
	public static byte[] decryptInputStream(InputStream inStream) throws Exception {
		// The two stream methods are not symmetric: encryption returns a ByteArrayInputStream,
		// decryption returns a byte array.
		return PAMAIAPI.getInstance().getPAMAIED().decryptInputStream(inStream);
	}
	
}
