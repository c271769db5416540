package com.calvodex.pamai.util;

/**
 * Thrown when the persistence bean cannot be looked up. Unchecked, so getPersistence() needs no
 * throws clause.
 */
public class PersistenceException extends RuntimeException {

	public PersistenceException(String message) {
		super(message);
	}
}
