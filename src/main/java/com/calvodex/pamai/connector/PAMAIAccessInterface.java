/*
 * Declares every operation the PAM AI layer offers to the rest of the program, in three groups:
 * general utilities, lookups for the AI integration, and configuration and request handling. Each
 * method has a default body that returns null, returns false or does nothing. An implementation
 * therefore overrides only what it supports, and a call it leaves out returns quietly instead of
 * throwing. Callers must be ready for a null result from any lookup or request method.
 */
package com.calvodex.pamai.connector;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Access points for the PAM AI integration; every method has a no-op default.
 */
public interface PAMAIAccessInterface {

	// Utils
	public default String getRemoteHost(javax.servlet.http.HttpServletRequest request) throws Exception {
		return null;
	}
	public default String getRemoteHostTest () {
		return null;
	}
	public default java.util.ArrayList getProductProxyDetails() throws Exception {
		return null;
	}
	public default String encryptPassword(String password) throws Exception {
		return null;
	}
	public default String decryptPassword(String password) throws Exception {
		return null;
	}
	/**
	 * The stream helpers take a caller-supplied InputStream. The defaults neither read nor close
	 * it, so the caller still owns it.
	 */
	public default ByteArrayInputStream encryptInputStream(InputStream inStream) throws Exception {
		return null;
	}
	public default byte[] decryptInputStream(InputStream inStream) throws Exception {
		return null;
	}
	public default HttpsURLConnection getHTTPSURLConnection(URL url) throws Exception {
		return null;
	}
	/**
	 * The three checks below default to false, so an implementation that leaves them out denies
	 * access and reports neither role.
	 */
	public default boolean isAccessAllowed() throws Exception {
		return false;
	}
	public default boolean isROServer() throws Exception {
		return false;
	}
	public default boolean isMSPAdmin(HttpServletRequest hreq) throws Exception {
		return false;
	}

	// AI Integration utils
	public default Set<String> getConfiguredAIApps() throws Exception {
		return null;
	}
	public default String[] getActiveAIInfo() throws Exception {
		// Unlike the other lookups, this default returns a two-element array rather than null, so
		// a caller that reads index 0 and 1 still works against the bare default.
		return new String[]{"",""};
	}
	public default JSONObject getAIAppDetailAsJson(String appName) throws Exception {
		return null;
	}
	/**
	 * The populate methods have empty default bodies, so on an implementation that does not
	 * override them they load nothing and raise no error.
	 */
	public default void populateAIDefaultModels() {

	}
	public default void populatePAMFeatureList() {

	}
	public default void populatePAMAIDefaultFeaturePrompt() {

	}
	public default JSONArray getAIModelNames(String aiName) {
		return null;
	}
	public default JSONArray getPAMAIFeatureList() {
		return null;
	}

	// AI Integration configuration and requests
	public default JSONObject addAIConfigDetails(JSONObject reqParams) throws Exception {
		return null;
	}
	public default JSONObject addLocalLLMAIConfigDetails(JSONObject reqParams) throws Exception {
		return null;
	}
	public default JSONObject testAIConfigDetails(JSONObject reqParams) throws Exception {
		return null;
	}
	public default JSONObject testLocalLLMAIConfigDetails(JSONObject reqParams) throws Exception {
		return null;
	}
	public default JSONObject disableAIIntegration(JSONObject reqParams) throws Exception {
		return null;
	}
	/**
	 * Defaults to false, so with no implementation every feature counts as not AI-enabled.
	 */
	public default boolean isAIEnabledFeature(String featureName) throws Exception {
		return false;
	}
	public default String getPromptTemplate(String promptName) {
		return null;
	}

	public default JSONObject generateAIResponse(JSONObject reqParams) throws Exception {
		return null;
	}

}
