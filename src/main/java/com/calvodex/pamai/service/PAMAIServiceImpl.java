/*
 * Sends each AI request to the local-LLM service or the platform service, depending on whether the
 * active provider is flagged as a local LLM.
 */
package com.calvodex.pamai.service;

import com.calvodex.pamai.localllm.LocalLLMAIServiceImpl;
import com.calvodex.pamai.platformai.PlatformAIServiceImpl;
import com.calvodex.pamai.util.PAMAIIntegrationUtil;

import java.util.logging.Logger;

import org.json.JSONObject;

public class PAMAIServiceImpl {

	private static Logger logger = Logger.getLogger(PAMAIServiceImpl.class.getName());

	public static JSONObject generateAIResponse(JSONObject aiDetails) throws Exception {
		// The active provider is checked on every call.
		boolean isLocalLLM = PAMAIIntegrationUtil.isLocalLLM(PAMAIIntegrationUtil.getActiveAIName());

		return isLocalLLM ? LocalLLMAIServiceImpl.generateAIResponse(aiDetails) : PlatformAIServiceImpl.generateAIResponse(aiDetails);
	}

}
