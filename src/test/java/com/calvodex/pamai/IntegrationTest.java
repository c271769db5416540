/*
 * Covers storing, updating, replacing and disabling the AI integration and the features it turns
 * on, all through PAMCommonAccessUtil. Each test starts with empty integration, mapping and usage
 * tables, and only one integration is kept at a time: enabling another AI, cloud or self-hosted,
 * replaces the stored one. storedToken() reads the stored key straight from the table, so tests
 * can check that it is kept encrypted and that a blank key leaves it unchanged.
 */
package com.calvodex.pamai;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calvodex.pamai.crypto.PAMAIAPIUtil;
import com.calvodex.pamai.util.PAMAILookupUtil;

import java.util.Set;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class IntegrationTest extends TestSupport {

	private static String storedToken() throws Exception {
		// getRow returns one row of the integration table, which holds at most one integration in
		// these tests.
		return (String) PAMAILookupUtil.getObjects("PAM_AI_Integrations_Details", null).getRow("PAM_AI_Integrations_Details").get("APPTOKEN");
	}

	@Test
	void enablesCloudVendorWithEncryptedKeyAndFeatures() throws Exception {
		long suggestion = featureId("Policy Suggestion"), ssh = featureId("Recorded Legacy SSH Session Summary");
		// Features are given as a comma-separated string of feature ids.
		JSONObject result = PAM_AI.addAIConfigDetails(cloudVendor("openai", "sk-one", suggestion + "," + ssh).put("aiDisplayName", "OpenAI"));
		assertTrue(result.getBoolean("status"));
		assertEquals("OpenAI has been enabled.", result.getString("message"));

		assertNotEquals("sk-one", storedToken());
		// The table holds the key encrypted, and PAMAIAPIUtil decrypts it back to the key that was
		// given.
		assertEquals("sk-one", PAMAIAPIUtil.decryptPassword(storedToken()));
		assertArrayEquals(new String[]{"openai", "OpenAI"}, PAM_AI.getActiveAIInfo());
		assertEquals(Set.of("openai"), PAM_AI.getConfiguredAIApps());
		JSONObject detail = PAM_AI.getAIAppDetailAsJson("openai");
		// The detail JSON gives the decrypted key as AUTHTOKEN, not the stored cipher text.
		assertEquals("sk-one", detail.getString("AUTHTOKEN"));
		assertEquals("gpt-4-turbo", detail.getString("MODELNAME"));
		assertEquals("CLOUD_VENDOR", detail.getString("AICATEGORY"));
		// The ids are turned into long values because the JSON array may hold Integer or Long
		// numbers; comparing sets ignores their order.
		assertEquals(Set.of(suggestion, ssh), Set.copyOf(detail.getJSONArray("SELECTEDFEATUREIDS").toList().stream().map(id -> ((Number) id).longValue()).toList()));

		assertTrue(PAM_AI.isAIEnabledFeature("Policy Suggestion"));
		// A feature left out of FEATURES stays off even while the integration is on.
		assertFalse(PAM_AI.isAIEnabledFeature("Recorded Telnet Session Summary"));
	}

	@Test
	void updateWithBlankKeyKeepsTokenAndReplacesFeatures() throws Exception {
		PAM_AI.addAIConfigDetails(cloudVendor("openai", "sk-one", String.valueOf(featureId("Policy Suggestion"))));
		String token = storedToken();
		// A key of one space counts as blank: the stored token is kept, but the feature list is
		// replaced, not merged.
		JSONObject result = PAM_AI.addAIConfigDetails(cloudVendor("openai", " ", String.valueOf(featureId("Policy Remediation Summary"))));
		// cloudVendor sets the display name to the AI name, so the message says "openai".
		assertEquals("openai has been updated.", result.getString("message"));
		assertEquals(token, storedToken());
		assertFalse(PAM_AI.isAIEnabledFeature("Policy Suggestion"));
		assertTrue(PAM_AI.isAIEnabledFeature("Policy Remediation Summary"));

		PAM_AI.addAIConfigDetails(cloudVendor("openai", "sk-two", ""));
		assertEquals("sk-two", PAM_AI.getAIAppDetailAsJson("openai").getString("AUTHTOKEN"));
		// An empty FEATURES string clears every feature mapping.
		assertFalse(PAM_AI.isAIEnabledFeature("Policy Remediation Summary"));
	}

	@Test
	void enablingOneVendorRemovesAnother() throws Exception {
		PAM_AI.addAIConfigDetails(cloudVendor("openai", "sk-one", ""));
		PAM_AI.addAIConfigDetails(cloudVendor("anthropic", "sk-ant", ""));
		// Enabling anthropic removes openai, and its detail JSON is then empty.
		assertEquals(Set.of("anthropic"), PAM_AI.getConfiguredAIApps());
		assertTrue(PAM_AI.getAIAppDetailAsJson("openai").isEmpty());
	}

	@Test
	void featureListWithEmptyElementFails() throws Exception {
		// The empty element between the commas fails the whole update; the message uses the
		// display name, and no integration is stored.
		JSONObject result = PAM_AI.addAIConfigDetails(cloudVendor("openai", "sk-one", "3,,5").put("aiDisplayName", "OpenAI"));
		assertFalse(result.getBoolean("status"));
		assertEquals("Could not update OpenAI. Please try again.", result.getString("message"));
		assertEquals(Set.of(), PAM_AI.getConfiguredAIApps());
	}

	@Test
	void enablesSelfHostedLLMWithCustomVendorOrCatalogueModel() throws Exception {
		PAM_AI.addAIConfigDetails(cloudVendor("openai", "sk-one", ""));
		// The model is "vendor:::model": the part before ":::" becomes the custom vendor name,
		// shown as the display name, and the part after becomes the model name.
		JSONObject result = PAM_AI.addLocalLLMAIConfigDetails(selfHosted("https://llm.example.test", "tok", "Acme:::llama3:8b"));
		assertTrue(result.getBoolean("status"));
		assertEquals(Set.of("Others"), PAM_AI.getConfiguredAIApps());
		assertArrayEquals(new String[]{"Others", "Acme"}, PAM_AI.getActiveAIInfo());
		JSONObject detail = PAM_AI.getAIAppDetailAsJson("Others");
		assertEquals("Acme", detail.getString("CUSTOMVENDORNAME"));
		assertEquals("llama3:8b", detail.getString("LOCALLLMMODELNAME"));
		assertEquals("https://llm.example.test", detail.getString("BASEURL"));
		assertEquals("SELF_HOSTED", detail.getString("AICATEGORY"));

		// Removes the stored integration directly, so the next call adds a new one rather than
		// updating.
		sql("DELETE FROM PAM_AI_Integrations_Details");
		// With an empty model name the catalogue model given by MODELID is used, and the display
		// name is the request's "Self-Hosted LLM".
		PAM_AI.addLocalLLMAIConfigDetails(selfHosted("https://llm.example.test", "tok", "").put("MODELID", modelId("qwen", "qwen3:8b")));
		assertEquals("qwen3:8b", PAM_AI.getAIAppDetailAsJson("Others").getString("LOCALLLMMODELNAME"));
		assertArrayEquals(new String[]{"Others", "Self-Hosted LLM"}, PAM_AI.getActiveAIInfo());

		PAM_AI.addLocalLLMAIConfigDetails(selfHosted("https://llm.example.test", "", "Acme:::llama3:8b"));
		// Moving from a custom vendor back to a catalogue model also drops the custom vendor from
		// the display name.
		PAM_AI.addLocalLLMAIConfigDetails(selfHosted("https://llm.example.test", "", "").put("MODELID", modelId("qwen", "qwen3:8b")));
		assertEquals("qwen3:8b", PAM_AI.getAIAppDetailAsJson("Others").getString("LOCALLLMMODELNAME"));
		assertArrayEquals(new String[]{"Others", "Self-Hosted LLM"}, PAM_AI.getActiveAIInfo());
	}

	@Test
	void refusesPlainHttpSelfHostedURLAndKeepsStoredIntegration() throws Exception {
		PAM_AI.addAIConfigDetails(cloudVendor("openai", "sk-one", ""));
		JSONObject result = PAM_AI.addLocalLLMAIConfigDetails(selfHosted("http://llm.example.test", "tok", "llama3"));
		assertFalse(result.getBoolean("status"));
		// The plain http URL is refused before anything is stored, so the openai integration stays
		// in place.
		assertEquals("The self-hosted LLM base URL must start with https://", result.getString("message"));
		assertEquals(Set.of("openai"), PAM_AI.getConfiguredAIApps());
	}

	@Test
	void disablesIntegration() throws Exception {
		PAM_AI.addAIConfigDetails(cloudVendor("openai", "sk-one", String.valueOf(featureId("Policy Suggestion"))));
		JSONObject result = PAM_AI.disableAIIntegration(new JSONObject().put("AINAME", "openai").put("aiDisplayName", "OpenAI").put("LOGGEDINUSERID", 1));
		assertTrue(result.getBoolean("status"));
		assertFalse(result.getBoolean("isEnabled"));
		assertEquals("OpenAI has been disabled.", result.getString("message"));
		assertEquals(Set.of(), PAM_AI.getConfiguredAIApps());
		// With nothing enabled, the active info is two empty strings.
		assertArrayEquals(new String[]{"", ""}, PAM_AI.getActiveAIInfo());
		assertFalse(PAM_AI.isAIEnabledFeature("Policy Suggestion"));
	}

	@Test
	void disableAIIntegrationsPropertyTurnsFeaturesOff() throws Exception {
		PAM_AI.addAIConfigDetails(cloudVendor("openai", "sk-one", String.valueOf(featureId("Policy Suggestion"))));
		// "FALSE" turns the features off while "false" leaves them on, so the value's case matters
		// here.
		System.setProperty("disable.ai.integrations", "FALSE");
		assertFalse(PAM_AI.isAIEnabledFeature("Policy Suggestion"));
		System.setProperty("disable.ai.integrations", "false");
		assertTrue(PAM_AI.isAIEnabledFeature("Policy Suggestion"));
	}
}
