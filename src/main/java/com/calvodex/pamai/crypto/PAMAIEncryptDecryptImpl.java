/*
 * Implements PAMAIEncryptDecrypt by passing each call, with its argument unchanged, to the
 * matching method of PAMAIConnector.pamaiaccess, and returning that result or exception as it is.
 * The class keeps no state of its own. It has an implicit no-argument constructor, so PAMAIAPI can
 * create it from the class name set in PAMAIEDCLASS.
 */
package com.calvodex.pamai.crypto;

import com.calvodex.pamai.connector.PAMAIConnector;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * <code>PAMAIEncryptDecryptImpl</code> is an implementation of the <b>PAMAIEncryptDecrypt</b> interface that delegates
 * encryption and decryption of the data to <code>PAMAIConnector.pamaiaccess</code>.
 */
public class PAMAIEncryptDecryptImpl implements PAMAIEncryptDecrypt {

	@Override
	public String encryptPassword(String plainPwd) throws Exception {
		return PAMAIConnector.pamaiaccess.encryptPassword(plainPwd);
	}

	@Override
	public String decryptPassword(String encryptedPwd) throws Exception {
		return PAMAIConnector.pamaiaccess.decryptPassword(encryptedPwd);
	}

	@Override
	public ByteArrayInputStream encryptInputStream(InputStream inStream) throws Exception {
		return PAMAIConnector.pamaiaccess.encryptInputStream(inStream);
	}

	@Override
	public byte[] decryptInputStream(InputStream inStream) throws Exception {
		return PAMAIConnector.pamaiaccess.decryptInputStream(inStream);
	}
	
}
