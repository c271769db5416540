/*
 * Base for the test classes: before each test it starts the module the way the example host does,
 * empties the integration, feature-mapping and usage tables and clears the feature-disable
 * property, while the catalogue tables stay as they are. The helpers run SQL on the in-memory H2
 * database, open private static fields so a test can reset once-only setup, look up catalogue ids
 * by name, and build request JSON for cloud vendor and self-hosted setups.
 */
package com.calvodex.pamai;

import com.calvodex.pamai.connector.PAMCommonAccessUtil;

import example.ExampleHost;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeEach;

/**
 * Starts the module as the example host does, and empties the integration tables before each test.
 */
abstract class TestSupport {

	/**
	 * One instance shared by every test class.
	 */
	static final PAMCommonAccessUtil PAM_AI = PAMCommonAccessUtil.getInstance();

	@BeforeEach
	void startHost() throws Exception {
		ExampleHost.start();
		sql("DELETE FROM PAM_AI_Integrations_Details", "DELETE FROM PAM_AI_Features_Mapping", "DELETE FROM PAM_AI_USAGE_DETAILS");
		// Cleared so a value set by one test does not carry into the next.
		System.clearProperty("disable.ai.integrations");
	}

	static void sql(String... statements) throws Exception {
		// The in-memory database is reached by its name "pamai", and the statements run in the
		// order given.
		try (Connection con = DriverManager.getConnection("jdbc:h2:mem:pamai"); Statement statement = con.createStatement()) {
			for (String sql : statements) {
				statement.execute(sql);
			}
		}
	}

	/** A private static field, so a test can start a once-only setup afresh. */
	static Field staticField(Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		// The caller passes null as the target object, since these fields are static.
		field.setAccessible(true);
		return field;
	}

	static long modelId(String aiName, String modelName) {
		JSONArray models = PAM_AI.getAIModelNames(aiName);
		for (int i = 0; i < models.length(); i++) {
			if (models.getJSONObject(i).getString("MODELNAME").equals(modelName)) {
				return models.getJSONObject(i).getLong("MODELID");
			}
		}
		// Throwing an AssertionError fails the calling test with the missing model's name.
		throw new AssertionError("No model " + modelName);
	}

	static long featureId(String featureName) {
		JSONArray features = PAM_AI.getPAMAIFeatureList();
		for (int i = 0; i < features.length(); i++) {
			if (features.getJSONObject(i).getString("FEATURENAME").equals(featureName)) {
				return features.getJSONObject(i).getLong("FEATUREID");
			}
		}
		throw new AssertionError("No feature " + featureName);
	}

	static JSONObject cloudVendor(String aiName, String aiKey, String features) {
		// Uses the first catalogue model of the AI, the recommended one; features are a
		// comma-separated id string, empty for none.
		return new JSONObject().put("AINAME", aiName).put("aiDisplayName", aiName).put("AIKEY", aiKey)
				.put("MODELID", PAM_AI.getAIModelNames(aiName).getJSONObject(0).getLong("MODELID"))
				.put("LOGGEDINUSERID", 1).put("FEATURES", features);
	}

	static JSONObject selfHosted(String baseUrl, String aiKey, String modelName) {
		// The self-hosted AI is always "Others" and enables no features; an empty model name lets
		// a MODELID added later pick the model.
		return new JSONObject().put("AINAME", "Others").put("aiDisplayName", "Self-Hosted LLM").put("AIKEY", aiKey)
				.put("AIBASEURL", baseUrl).put("MODELNAME", modelName).put("LOGGEDINUSERID", 1).put("FEATURES", "");
	}
}
