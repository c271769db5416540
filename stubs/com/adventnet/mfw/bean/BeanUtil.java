// Stand-in for the host framework's bean lookup: serves the persistence beans, all of them the one
// H2-backed Persistence stand-in.
package com.adventnet.mfw.bean;

import com.adventnet.persistence.Persistence;

public class BeanUtil {

	private static final Persistence PERSISTENCE = new Persistence();

	public static Object lookup(String beanName) throws Exception {
		switch (beanName) {
			case "Persistence":
			case "Persistence-NT":
			case "CachedPersistence":
			case "PersistenceLite":
				return PERSISTENCE;
			default:
				throw new Exception("No bean named " + beanName);
		}
	}
}
