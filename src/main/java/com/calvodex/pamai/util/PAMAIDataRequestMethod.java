/*
 * Wraps enabling, local-LLM enabling and disabling of an AI integration around
 * PAMAIIntegrationUtil. Any exception is logged and turned into a status-false JSON carrying a
 * localized update-failed message with the display name.
 */
package com.calvodex.pamai.util;

import com.adventnet.i18n.I18N;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class PAMAIDataRequestMethod {

	private static Logger logger = Logger.getLogger(PAMAIDataRequestMethod.class.getName());

	public static JSONObject enableAIIntegration(JSONObject requestParams) throws Exception {
		JSONObject status = new JSONObject();
		// Stays empty in the failure message when reading aiDisplayName itself throws.
		String aiDisplayName = "";
		try {
			aiDisplayName = requestParams.getString("aiDisplayName");
			// On success, the whole status comes from PAMAIIntegrationUtil.
			status = PAMAIIntegrationUtil.updateAIIntegrationDetails(requestParams);
		} catch (Exception exception) {
			status.put("status", false);
			status.put("message",
					I18N.getMsg("java.webApi.External_integrations.App_update_failed", new String[] { aiDisplayName }));
			logger.log(Level.SEVERE, exception.getMessage(), exception);
		}
		return status;

	}

	public static JSONObject enableLocalLLMAIIntegration(JSONObject requestParams) throws Exception {
		JSONObject status = new JSONObject();
		String aiDisplayName = "";
		try {
			aiDisplayName = requestParams.getString("aiDisplayName");
			status = PAMAIIntegrationUtil.updateLocalLLMAIIntegrationDetails(requestParams);
		} catch (Exception exception) {
			status.put("status", false);
			status.put("message",
					I18N.getMsg("java.webApi.External_integrations.App_update_failed", new String[] { aiDisplayName }));
			logger.log(Level.SEVERE, exception.getMessage(), exception);
		}
		return status;

	}

	public static JSONObject disableAIIntegration(JSONObject requestParams) throws Exception {
		JSONObject status = new JSONObject();
		String aiDisplayName = "";
		try {
			// AINAME is read before aiDisplayName, so if AINAME is missing the failure message
			// uses the empty name.
			String aiName = requestParams.getString("AINAME");
			aiDisplayName = requestParams.getString("aiDisplayName");
			// A missing or non-numeric LOGGEDINUSERID is reported as the same update failure.
			status = PAMAIIntegrationUtil.disableAIIntegration(aiName, requestParams.getLong("LOGGEDINUSERID"), aiDisplayName);
		} catch (Exception exception) {
			status.put("status", false);
			status.put("message",
					I18N.getMsg("java.webApi.External_integrations.App_update_failed", new String[] { aiDisplayName }));
			logger.log(Level.SEVERE, exception.getMessage(), exception);
		}
		return status;

	}
}
