/*
 * Holds the shared access point, which by default answers every call with the interface's no-op
 * defaults.
 */
package com.calvodex.pamai.connector;

public class PAMAIConnector {

	public static PAMAIAccessInterface pamaiaccess = new PAMAIAccessInterface() {
		// Default Access Interface
	};		

}
