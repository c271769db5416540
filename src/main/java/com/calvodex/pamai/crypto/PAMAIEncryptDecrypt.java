package com.calvodex.pamai.crypto;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * Implementations are created by reflection from the PAMAIEDCLASS value in pamaied.conf, so they
 * need a public no-argument constructor. One shared instance serves every caller.
 */
public interface PAMAIEncryptDecrypt {

	/**
	 * <code>encryptPassword(String plainPwd)</code> is method called for encrypting the password
	 * @param plainPwd password in plain text 
	 * @return String encrypted password 
	 * @throws Exception
	 */
	public String encryptPassword(String plainPwd) throws Exception;
	
	/**
	 * <code>decryptPassword(String encryptedPwd)</code> is method called for decrypting the password
	 * @param encryptedPwd encrypted password in String  
	 * @return String plain text password 
	 * @throws Exception
	 */
	public String decryptPassword(String encryptedPwd) throws Exception;
	
	/**
	 * <code>encryptInputStream(InputStream inStream)</code> is method used to encrypt byte stream using data encryption implementation class that implements PAMAIEncryptDecrypt  
	 * @param inStream
	 * @return ByteArrayInputStream of the encrypted data
	 * @throws Exception
	 */
	public ByteArrayInputStream encryptInputStream(InputStream inStream) throws Exception;
	
	/**
	 * <code>decryptInputStream(InputStream inStream)</code> is method used to decrypt byte stream using data decryption implementation class that implements PAMAIEncryptDecrypt  
	 * @param inStream
	 * @return byte[] of the decrypted data
	 * @throws Exception
	 */
	public byte[] decryptInputStream(InputStream inStream) throws Exception;
}
