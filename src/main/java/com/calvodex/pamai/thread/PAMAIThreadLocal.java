/*
 * Keeps a map of string settings for each thread, so each thread sees only its own map. Single
 * entries can be set, read or removed, and the clear methods drop the current thread's whole map.
 */
package com.calvodex.pamai.thread;

import java.util.HashMap;

/**
 * Class to store thread level settings
 */
public class PAMAIThreadLocal {

	private static ThreadLocal<HashMap<String, String>> threadLocalMap = new ThreadLocal<>();

	public static void setThreadLocalMap(HashMap<String, String> threadLocalMapTemp) {
		threadLocalMap.set(threadLocalMapTemp);
	}

	public static HashMap<String, String> getThreadLocalMap() {
		return threadLocalMap.get();
	}

	public static void setThreadLocalMapElement(String key, String value) {
		HashMap<String, String> threadLocalMapTemp = threadLocalMap.get();
		// The first write on a thread without a map creates one. On such a thread, reads return
		// null and removals do nothing.
		if (threadLocalMapTemp == null) {
			threadLocalMapTemp = new HashMap<>();
		}
		threadLocalMapTemp.put(key, value);
		setThreadLocalMap(threadLocalMapTemp);
	}

	public static String getThreadLocalMapElement(String key) {
		HashMap<String, String> threadLocalMapTemp = getThreadLocalMap();
		return threadLocalMapTemp != null ? threadLocalMapTemp.get(key) : null;
	}

	public static void removeThreadLocalMapElement(String key) {
		HashMap<String, String> threadLocalMapTemp = threadLocalMap.get();
		if (threadLocalMapTemp != null) {
			threadLocalMapTemp.remove(key);
		}
	}

	public static void clearThreadLocalMapSettings() {
		// freeing up the map
		threadLocalMap.remove();
	}

	/**
	 * Has the same effect as clearThreadLocalMapSettings.
	 */
	public static void clearThreadLocalMapElementFromThread() {
		threadLocalMap.remove();
	}

}
