// Stand-in for the host framework's I18N: formats a key's message, with its {0}, from the
// pamai_messages bundle that ships with the module.
package com.adventnet.i18n;

import java.text.MessageFormat;
import java.util.ResourceBundle;

public class I18N {

	private static final ResourceBundle MESSAGES = ResourceBundle.getBundle("pamai_messages");

	public static String getMsg(String key, Object[] args) {
		return MessageFormat.format(MESSAGES.getString(key), args);
	}
}
