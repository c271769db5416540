// Stand-in for the AI platform client of cloud LLM vendors, which cannot be reached here. It calls
// no vendor: a request without an access token gets an answer with no "data", any other gets one
// reply made from the request's model and content.
package com.zoho.platformai.ai.connector;

import org.json.JSONArray;
import org.json.JSONObject;

public class AIClientConnector {

	private static String platformPath = null;
	private final String provider;

	public static void initialize(String path) {
		platformPath = path;
	}

	public AIClientConnector(String provider) {
		this.provider = provider;
	}

	public JSONObject generate(JSONObject token, JSONObject payload) {
		if (platformPath == null) {
			throw new IllegalStateException("AIClientConnector is not initialized");
		}
		if (token.optString("access_token").isEmpty()) {
			return new JSONObject().put("error", "access_token is required by " + provider);
		}
		String reply = provider + "/" + payload.optString("model") + " (" + payload.optString("category") + ") reply to: " + payload.optString("content");
		return new JSONObject().put("data", new JSONObject().put("results", new JSONArray().put(reply).toString()));
	}
}
