/*
 * Implements the access interface by passing each overridden call straight to a static helper.
 * Lookups and populate calls go to PAMAIIntegrationUtil, and enable and disable requests go to
 * PAMAIDataRequestMethod. Connection tests go to the platform AI service or the local LLM service,
 * and response generation goes to PAMAIServiceImpl. Its only state is a lazily created singleton
 * and a logger, so its behaviour comes entirely from those helpers. The password, stream, host and
 * access methods are not overridden, so they keep the interface's null or false defaults.
 */
package com.calvodex.pamai.connector;

import com.calvodex.pamai.localllm.LocalLLMAIServiceImpl;
import com.calvodex.pamai.platformai.PlatformAIServiceImpl;
import com.calvodex.pamai.service.PAMAIServiceImpl;
import com.calvodex.pamai.util.PAMAIDataRequestMethod;
import com.calvodex.pamai.util.PAMAIIntegrationUtil;

import java.util.Set;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class PAMCommonAccessUtil implements PAMAIAccessInterface {

	/**
	 * Private, so the only way to get an instance is through getInstance.
	 */
	private PAMCommonAccessUtil(){
	}
	
	private static volatile PAMCommonAccessUtil instance = null;

	/**
	 * Synchronized, so concurrent first calls create a single instance, and every later call
	 * returns that same object.
	 */
	public static synchronized PAMCommonAccessUtil getInstance(){
		if(instance == null){
			instance = new PAMCommonAccessUtil();
		}
		return instance;
	}
	
	private static Logger logger = Logger.getLogger(PAMCommonAccessUtil.class.getName());
	
	@Override
	public Set<String> getConfiguredAIApps() {
		return PAMAIIntegrationUtil.getConfiguredAIApps();
	}
	
	@Override
	public String[] getActiveAIInfo() {
		return PAMAIIntegrationUtil.getActiveAIInfo();
	}
	
	@Override
	public JSONObject getAIAppDetailAsJson(String appName) {
		return PAMAIIntegrationUtil.getAIAppDetailAsJson(appName);
	}
	@Override
	public void populateAIDefaultModels() {
		PAMAIIntegrationUtil.populateAIDefaultModels();
	}
	@Override
	public void populatePAMFeatureList() {
		// The interface method populatePAMFeatureList passes through to a helper with a different
		// name, populatePAMAIFeatureList.
		PAMAIIntegrationUtil.populatePAMAIFeatureList();
	}
	@Override
	public void populatePAMAIDefaultFeaturePrompt() {
		PAMAIIntegrationUtil.populatePAMAIDefaultFeaturePrompt();
	}
	@Override
	public JSONArray getAIModelNames(String aiName) {
		return PAMAIIntegrationUtil.getAIModelNames(aiName);
	}
	
	@Override
	public JSONArray getPAMAIFeatureList() {
		return PAMAIIntegrationUtil.getPAMAIFeatureList();
	}

	@Override
	public JSONObject addAIConfigDetails(JSONObject jsonObject) throws Exception {
		// Cloud-vendor configuration goes through enableAIIntegration, while the self-hosted
		// variant below uses its own helper. The test methods split the same way, between the
		// platform and local LLM services.
		return PAMAIDataRequestMethod.enableAIIntegration(jsonObject);
	}
	@Override
	public JSONObject addLocalLLMAIConfigDetails(JSONObject jsonObject) throws Exception {
		return PAMAIDataRequestMethod.enableLocalLLMAIIntegration(jsonObject);
	}

	@Override
	public JSONObject testAIConfigDetails(JSONObject jsonObject) throws Exception {
		return PlatformAIServiceImpl.testAIIntegration(jsonObject);
	}
	
	@Override
	public JSONObject testLocalLLMAIConfigDetails(JSONObject jsonObject) throws Exception {
		return LocalLLMAIServiceImpl.testLocalLLMAIIntegration(jsonObject);
	}
	
	@Override
	public JSONObject disableAIIntegration(JSONObject jsonObject) throws Exception {
		// Disabling has a single path, with no separate self-hosted variant.
		return PAMAIDataRequestMethod.disableAIIntegration(jsonObject);
	}

	@Override
	public JSONObject generateAIResponse(JSONObject jsonObject) throws Exception {
		return PAMAIServiceImpl.generateAIResponse(jsonObject);
	}
	@Override
	public boolean isAIEnabledFeature(String featureName) throws Exception {
		return PAMAIIntegrationUtil.isAIEnabledFeature(featureName);
	}
	@Override
	public String getPromptTemplate(String promptName) {
		return PAMAIIntegrationUtil.getPromptTemplate(promptName);
	}

}
