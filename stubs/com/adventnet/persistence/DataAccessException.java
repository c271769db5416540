// Stand-in for the host framework's DataAccessException: a persistence call failed.
package com.adventnet.persistence;

public class DataAccessException extends Exception {

	public DataAccessException(String message, Throwable cause) {
		super(message, cause);
	}
}
