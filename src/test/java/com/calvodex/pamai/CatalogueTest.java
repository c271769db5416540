/*
 * Checks the seeded catalogue: the default models of each AI with the recommended one first, the
 * feature list with the module of each feature, and the prompt templates read by name. It also
 * shows that prompt templates can only be seeded once the feature list exists.
 */
package com.calvodex.pamai;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.junit.jupiter.api.Test;

class CatalogueTest extends TestSupport {

	@Test
	void seedsEachTableOnceAndListsRecommendedModelFirst() {
		// The count and map checks below must hold after these populate calls, whatever seeding
		// ran before them.
		PAM_AI.populateAIDefaultModels();
		PAM_AI.populatePAMFeatureList();
		PAM_AI.populatePAMAIDefaultFeaturePrompt();

		JSONArray models = PAM_AI.getAIModelNames("anthropic");
		assertEquals(5, models.length());
		assertEquals("claude-sonnet-4-6", models.getJSONObject(0).getString("MODELNAME"));
		for (int i = 0; i < models.length(); i++) {
			// Only the first model, the one listed first, is marked recommended.
			assertEquals(i == 0, models.getJSONObject(i).getBoolean("isRecommended"));
		}
		// The self-hosted "Others" entry has no catalogue models.
		assertEquals(0, PAM_AI.getAIModelNames("Others").length());

		JSONArray features = PAM_AI.getPAMAIFeatureList();
		Map<String, String> modules = new HashMap<>();
		for (int i = 0; i < features.length(); i++) {
			modules.put(features.getJSONObject(i).getString("FEATURENAME"), features.getJSONObject(i).getString("MODULENAME"));
		}
		// Exact map equality means the list holds exactly these five features and no others.
		assertEquals(Map.of("Policy Suggestion", "Cloud Entitlements", "Policy Remediation Summary", "Cloud Entitlements",
				"Recorded Legacy SSH Session Summary", "Remote Sessions", "Recorded Telnet Session Summary", "Remote Sessions",
				"Recorded Windows Events Session Summary", "Remote Sessions"), modules);
	}

	@Test
	void readsPromptTemplateByName() {
		assertTrue(PAM_AI.getPromptTemplate("CIEM_POLICY_GENERATION").startsWith("Identify the AWS policy currently attached to the identity: %s, and analyze its usage in AWS: %s."));
		assertTrue(PAM_AI.getPromptTemplate("RECORDED_SESSION_WIN_EVENT").contains("WINDOWS RDP LOG"));
		// An unknown template name gives an empty string, not null or an exception.
		assertEquals("", PAM_AI.getPromptTemplate("NO_SUCH_PROMPT"));
	}

	@Test
	void seedsPromptsOnlyOnceFeaturesExist() throws Exception {
		// The statements run in order, so the prompts are deleted before the features.
		sql("DELETE FROM PAM_AI_Feature_Prompts", "DELETE FROM PAM_AI_Features");
		PAM_AI.populatePAMAIDefaultFeaturePrompt();
		// With no features present, seeding prompts adds none, so the template still reads as
		// empty.
		assertEquals("", PAM_AI.getPromptTemplate("RECORDED_SESSION_SSH"));

		PAM_AI.populatePAMFeatureList();
		PAM_AI.populatePAMAIDefaultFeaturePrompt();
		assertTrue(PAM_AI.getPromptTemplate("RECORDED_SESSION_SSH").contains("SSH LOG"));
	}
}
