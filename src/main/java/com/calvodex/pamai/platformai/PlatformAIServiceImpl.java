/*
 * Sends a prompt to an AI provider through AIClientConnector and reduces the reply to a message
 * and status JSON. Both public methods first run the one-time connector initialization. They then
 * get a connector cached per provider name, send a token object with a chat payload, write the
 * request and raw reply to the audit table, and unwrap the reply. generateAIResponse reads the
 * token and model from the active provider's stored settings, while testAIIntegration takes them
 * from the caller and sends a fixed prompt.
 */
package com.calvodex.pamai.platformai;

import com.calvodex.pamai.util.PAMAIIntegrationUtil;
import com.zoho.platformai.ai.connector.AIClientConnector;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlatformAIServiceImpl {

	private static Logger logger = Logger.getLogger(PlatformAIServiceImpl.class.getName());
	private static volatile PlatformAIServiceImpl instance =null;
	/**
	 * Holds one connector per provider name, shared by all threads and never removed.
	 */
	private static final Map<String, AIClientConnector> CONNECTORS = new ConcurrentHashMap<>();
    /**
     * Becomes true only after AIClientConnector.initialize returns normally.
     */
    private static final AtomicBoolean IS_INITIALIZED = new AtomicBoolean(false);

	/**
	 * All other members are static, so the single instance carries no state of its own.
	 */
	public static synchronized PlatformAIServiceImpl getInstance() throws Exception {
        if (instance == null) {
            instance = new PlatformAIServiceImpl();
        }
        return instance;
    }

	public static JSONObject generateAIResponse(JSONObject aiDetails) {
        initializeOnce();

        String aiName = PAMAIIntegrationUtil.getActiveAIName();
        // createRequestPayload lowercases this, so the payload carries "chat".
        String aiCategory = "Chat";
        // A missing INPUTPROMPT throws JSONException before any provider call.
        String inputPrompt = aiDetails.getString("INPUTPROMPT");
        JSONObject details = PAMAIIntegrationUtil.getAIAppDetailAsJson(aiName);
        String aiToken = details.getString("AUTHTOKEN");
        String modelName = details.getString("MODELNAME");
        AIClientConnector clientConnector = getConnector(aiName);
        JSONObject response = clientConnector.generate(createTokenObject(aiToken), createRequestPayload(inputPrompt, aiCategory, modelName));
        PAMAIIntegrationUtil.updateAIAuditTable(aiDetails, response);
        return extractResult(response);
    }


	public static JSONObject testAIIntegration(JSONObject aiDetails) {
		initializeOnce();

        String aiName = aiDetails.getString("AINAME");
        String aiCategory = "Chat";
        String inputPrompt = "Just reply HI";
        // A caller-supplied key wins. If it is empty, a non-empty stored AUTHTOKEN is used;
        // otherwise the empty token is sent as is.
        String aiToken = aiDetails.optString("AIKEY", "");
        if (aiToken.isEmpty()) {
            JSONObject storedDetails = PAMAIIntegrationUtil.getAIAppDetailAsJson(aiName);
            if (storedDetails.has("AUTHTOKEN") && !"".equals(storedDetails.getString("AUTHTOKEN"))) {
                aiToken = storedDetails.getString("AUTHTOKEN");
            }
        }

        String modelName = aiDetails.getString("MODELNAME");
        AIClientConnector clientConnector = getConnector(aiName);
        JSONObject response = clientConnector.generate(createTokenObject(aiToken), createRequestPayload(inputPrompt, aiCategory, modelName));
        PAMAIIntegrationUtil.updateAIAuditTable(aiDetails, response);
        return extractResult(response);
	}

	/**
	 * Callers wait while one runs initialization; the flag is set only once initialize returns,
	 * so a failed initialization is tried again by the next call.
	 */
	private static synchronized void initializeOnce() {
        if (!IS_INITIALIZED.get()) {
            String prev = System.getProperty("javax.xml.parsers.SAXParserFactory");
            // The parser factory is forced only while initialize runs. The finally block restores
            // the previous value, or clears the property if there was none, even when initialize
            // throws.
            System.setProperty("javax.xml.parsers.SAXParserFactory", "com.sun.org.apache.xerces.internal.jaxp.SAXParserFactoryImpl");
            try {
            	AIClientConnector.initialize(getPlatformAIPath());
            	IS_INITIALIZED.set(true);
            } finally {
                if (prev == null) {
                    System.clearProperty("javax.xml.parsers.SAXParserFactory");
                } else {
                    System.setProperty("javax.xml.parsers.SAXParserFactory", prev);
                }
            }
        }
    }

    private static AIClientConnector getConnector(String aiProvider) {
       // computeIfAbsent creates at most one connector per key. When the constructor fails, the
       // error is rethrown unchecked and nothing is stored, so the next call tries again.
       return CONNECTORS.computeIfAbsent(aiProvider, key -> {
            try {
                return new AIClientConnector(key);
            } catch (Exception e) {
                throw new RuntimeException("Failed to create AIClientConnector for: " + key, e);
            }
       });
   }

   private static JSONObject createRequestPayload(String input, String category, String modelName) {
        return new JSONObject()
            .put("content", input)
            .put("category", category.toLowerCase())
            .put("model", modelName);
   }

   private static JSONObject createTokenObject(String aiToken) {
        return new JSONObject().put("access_token", aiToken);
   }


   private static JSONObject extractResult(JSONObject response) {
    // A reply without a data object yields status false.
    if (!response.has("data")) {
        return new JSONObject()
            .put("message", "Failed to generate a response due to a technical issue.")
            .put("status", false);
    }

    String results = response.getJSONObject("data").optString("results", "");
    String message = "";

    // A result such as ["Hello"] is parsed as a JSON array and gives Hello. If parsing fails, two
    // characters are cut from each end instead. Any other string is used unchanged.
    if (results.startsWith("[\"") && results.endsWith("\"]")) {
        try {
            JSONArray arr = new JSONArray(results);
            if (arr.length() > 0) message = arr.getString(0);
        } catch (Exception e) {
        	// Fallback to substring extraction
            message = results.substring(2, results.length() - 2); 
        }
    } else {
        message = results;
    }

    // An empty or missing results value also ends as status false.
    if (message != null && !message.isEmpty()) {
        return new JSONObject().put("message", message).put("status", true);
    }

    return new JSONObject()
        .put("message", "Failed to generate a response due to a technical issue.")
        .put("status", false);
  }

  private static String getPlatformAIPath() {
    // Throws NullPointerException when server.dir is unset. Backslashes become slashes, so a\b
    // becomes a/b.
    return System.getProperty("server.dir").replace("\\", "/");
  }

}
