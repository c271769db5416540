/*
 * Gathers the string constants for the PAM AI layer. They include JSON keys for results, requests
 * and responses, identifiers for cloud AI vendors and self-hosted models, display names for some
 * of them, and the names of PAM features that can use AI. The nested Endpoint enum maps endpoint
 * categories to integer ids and to readable labels. It converts between them by constant name or
 * by ordinal.
 */
package com.calvodex.pamai.constant;

public class PAMAICONSTANT {
    
	/**
	 * The result keys are upper-case, while the user keys below are camelCase. JSON keys are
	 * case-sensitive, so use these constants instead of retyping the strings.
	 */
	public static final String MESSAGE      = "MESSAGE";
    public static final String IS_SUCCESS   = "IS_SUCCESS";
    public static final String USERNAME     = "userName";
    public static final String USERID       = "userId";
    public static final String DOMAIN_NAME  = "domainName";

    /**
     * Vendor and model identifiers are lower-case, except OTHERS, which is capitalised. Any equals
     * comparison against them must match that exact case.
     */
    public static final String OPENAI              = "openai";
    public static final String AZURE_OAI           = "azure_oai";
    public static final String ANTHROPIC           = "anthropic";
    public static final String GOOGLE_PALM         = "google_palm";
    public static final String GOOGLE_AI           = "google_ai";
    public static final String COHERE              = "cohere";
    public static final String GOOGLE_VERTEX       = "google_vertex";
    public static final String DEEPSEEK            = "deepseek";
    public static final String SILICONFLOW         = "siliconflow";
    public static final String ZIA                 = "zia";
    public static final String PHI3                = "phi3";
    public static final String MISTRAL             = "mistral";
    public static final String LLAMA3              = "llama3";
    public static final String QWEN                = "qwen";
    public static final String OTHERS              = "Others";

    /**
     * Display names exist for only some identifiers. google_palm, cohere, google_vertex and zia
     * have none here, so a mapping from identifier to display name covers only the vendors listed.
     */
    public static final String OPENAIDISPLAYNAME              = "OpenAI";
    public static final String AZURE_OAI_DISPLAYNAME          = "Azure OpenAI";
    public static final String ANTHROPIC_DISPLAYNAME          = "Anthropic";
    public static final String GOOGLE_AI_DISPLAYNAME          = "Google AI";
    public static final String DEEPSEEK_DISPLAYNAME           = "DeepSeek";
    public static final String SILICONFLOW_DISPLAYNAME        = "SiliconFlow";
    public static final String PHI3_DISPLAYNAME               = "Phi-3";
    public static final String MISTRAL_DISPLAYNAME            = "Mistral AI";
    public static final String LLAMA3_DISPLAYNAME             = "LLAMA 3";
    public static final String QWEN_DISPLAYNAME               = "Qwen";
    /**
     * This label goes with the OTHERS identifier rather than with a named model.
     */
    public static final String OTHERS_DISPLAYNAME             = "Self-Hosted LLM";

    public static final String ZOHO_ANALYTICS      = "zoho_analytics";
    public static final String PURPOSE             = "purpose";
    public static final String  PLATFORMAIDOMAINSPACE = "PlatformAIDomainSpace";
    public static final String ZOHO_KEY_TYPE = "zoho_key";
    public static final String TEXT = "text";
    public static final String ENDPOINT = "endpoint";
    public static final String AI_VENDOR = "ai_vendor";
    public static final String MODEL_ID = "model_id";
    public static final String MODEL = "model";
    public static final String TEMPERATURE = "temperature";
    public static final String TOP_P = "top_p";
    public static final String TOP_K = "top_k";
    public static final String MAX_TOKENS = "max_tokens";
    public static final String VARIATIONS = "variations";
    public static final String ORGANIZATION_ID = "organization_id";
    public static final String ACCESS_TOKEN = "access_token";
    public static final String SERVICE_ORG_TYPE = "service_org_type";
    public static final String CREATED_TIME = "created_time";
    public static final String UPDATED_TIME = "updated_time";
    public static final String SERVICE_ORG_ID = "service_org_id";
    public static final String CONTENT = "content";
    public static final String ROLE = "role";
    public static final String CONTEXT = "context";
    public static final String ROUTE = "route";
    public static final String INTEGRATED_SERVICE = "integrated_service";
    public static final String CREDITS = "credits";
    public static final String USAGE = "usage";
    public static final String CATEGORY = "category";
    public static final String NAME = "name";
    public static final String START_TIME = "start_time";
    public static final String MESSAGES = "messages";
    public static final String SERVICE = "service";
    public static final String TOKEN = "token";
    public static final String ID = "id";
    public static final String ZUID = "zuid";
    public static final String API_KEY = "api_key";
    public static final String IS_BYOK = "is_byok";
    public static final String STATUS = "status";
    public static final String SUCCESS = "success";
    public static final String EXPIRE_TIME = "expire_time";
    public static final String SERVICE_NAME = "service_name";
    public static final String DAY = "day";
    public static final String USER = "user";
    public static final String VALUE = "value";
    /**
     * The constant names differ from their values: CLOUDLLM holds CLOUD_VENDOR and LOCALLLM holds
     * SELF_HOSTED. Stored or compared data carries the right-hand strings.
     */
    public static final String CLOUDLLM = "CLOUD_VENDOR";
    public static final String LOCALLLM = "SELF_HOSTED";
    public static final String REQUESTED_TIME = "requested_time";
    public static final String BASE_MODEL = "base_model";
    public static final String PARAMETERS = "parameters";
    public static final String TOKEN_ID = "token_id";
    public static final String RESPONSE = "response";
    public static final String RESULTS = "results";

    /**
     * An endpoint's integer id is its ordinal. Reordering or inserting constants therefore shifts
     * the id of every constant after the change. Only constants added at the end keep existing ids
     * valid.
     */
    public enum Endpoint {
        DEFAULT("Default"),
        CHAT("Chat"),
        COMPLETION("Completion"),
        CHECKLIST("Checklist"),
        SHORTNOTE("Short Note"),
        REPHRASE("Rephrase"),
        SUMMARY("Summary"),
        TITLE("Title Generation"),
        GRAMMAR("Grammar Check"),
        CONVO_SUMMARY("Conversation Summary V2"),
        CONVO_KEYWORDS("Conversation Keywords V2"),
        CONVO_TONE("Conversation Tone Sense V2"),
        CONVO_SENTIMENT("Conversation Sentiment V2"),
        QA_GEN("QA Generation"),
        ASSISTANT_CHAT("Assistant Chat"),
        MODEL("Models"),
        SCENARIO_SENTIMENT("Scenario Sentiment"),
        DESCRIBE_FORM_LABEL("Describe Form Label"),
        MINDMAP("Mind Map"),
        CATEGORIZE_CONTENT("Categorize Content"),
        CATEGORIZE_TEXTS("Categorize Texts");

        /**
         * This is the readable name, separate from the constant name. For example, SHORTNOTE has
         * the label "Short Note".
         */
        private String label;
        
        Endpoint(String label) {
            this.label = label;
        }
        public String getLabel() {
            return this.label;
        }
        /**
         * Upper-cases the category and looks it up by constant name, so "chat" and "CHAT" both
         * give 1 and "convo_summary" gives 9. A label such as "Short Note" is not a constant name,
         * so valueOf throws IllegalArgumentException. A null category throws NullPointerException.
         */
        public static int getEndpoint(String category) {
            return Endpoint.valueOf(category.toUpperCase()).ordinal();
        }
        /**
         * Reverses getEndpoint by returning the constant name: 4 gives "SHORTNOTE". Valid ids run
         * from 0 to 20, and any other value throws ArrayIndexOutOfBoundsException.
         */
        public static String getEndpointStr(int category) {
            return Endpoint.values()[category].toString();
        }
        /**
         * Returns the label instead of the name, so 4 gives "Short Note" and 9 gives "Conversation
         * Summary V2". The same 0 to 20 range applies.
         */
        public static String getEndpointLabel(int id) {
            return Endpoint.values()[id].label;
        }
    }     
    
    /**
     * These are JSON keys for streamed output and for text going into and coming out of a request.
     */
    public static final String STREAM_CHUNK = "stream.chunk";
    public static final String INPUT_TEXT   = "input_text";
    public static final String OUTPUT_TEXT  = "output_text";
    
    // AI feature names
    public static final String POLICY_SUGGESTION                = "Policy Suggestion";
    public static final String POLICY_REMEDIATION_SUMMARY       = "Policy Remediation Summary";
    /**
     * Feature names are readable strings that contain spaces and mixed case. They are matched as
     * whole strings, not as identifiers.
     */
    public static final String SSH_SESSION_SUMMARY              = "Recorded Legacy SSH Session Summary";
    public static final String TELNET_SESSION_SUMMARY           = "Recorded Telnet Session Summary";
    /**
     * SUMMARY and CHAT hold the same text as the labels of Endpoint.SUMMARY and Endpoint.CHAT. A
     * feature name and an endpoint label can therefore compare equal even though they are separate
     * constants.
     */
    public static final String SUMMARY                          = "Summary";
    public static final String CHAT                             = "Chat";
    public static final String CIEM                             = "Cloud Entitlements";
    public static final String REMOTESESSIONS                   = "Remote Sessions";
    public static final String WIN_EVENTS_SESSION_SUMMARY       = "Recorded Windows Events Session Summary";
}
