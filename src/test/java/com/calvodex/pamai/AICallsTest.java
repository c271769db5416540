/*
 * Exercises the module's AI calls end to end, for cloud vendors through the AI platform client and
 * for a self-hosted LLM through an HTTPS server that runs inside this test on the loopback
 * address. A once-per-class setup makes a key pair with keytool, builds one TLS context from it
 * for both the server and the default HttpsURLConnection socket factory, and starts the server.
 * Before each test the recorded requests are cleared and a chat-completion reply is set. Tests can
 * change the reply with reply(status, body) before calling the module, then read what it sent with
 * lastRequest() and what it logged with usageRows().
 */
package com.calvodex.pamai;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.persistence.Row;
import com.calvodex.pamai.localllm.LocalLLMAIServiceImpl;
import com.calvodex.pamai.platformai.PlatformAIServiceImpl;
import com.calvodex.pamai.util.PAMAIIntegrationUtil;
import com.calvodex.pamai.util.PAMAILookupUtil;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.zoho.platformai.ai.connector.AIClientConnector;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The AI calls: cloud vendors through the AI platform client stand-in, and a self-hosted
 * OpenAI-compatible LLM that this test serves over HTTPS on the loopback address, with its own
 * certificate trusted the way the JVM's trust settings would.
 */
class AICallsTest extends TestSupport {

	private static HttpsServer server;
	private static String baseUrl;
	/**
	 * Filled by the server's handler thread and read by the test thread, so the handler adds under
	 * this list's lock.
	 */
	private static final List<JSONObject> requests = new ArrayList<>();
	/**
	 * Status and body sent back for every exchange until reply(...) changes them.
	 */
	private static int replyStatus;
	private static String replyBody;

	@BeforeAll
	static void serveLLM(@TempDir Path dir) throws Exception {
		// The keystore lives in the per-class temporary directory and is removed with it after the
		// class.
		String store = dir.resolve("llm.p12").toString();
		Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair",
				"-alias", "llm", "-keyalg", "RSA", "-dname", "CN=llm", "-ext", "san=ip:127.0.0.1", "-validity", "2",
				"-storetype", "PKCS12", "-keystore", store, "-storepass", "changeit").inheritIO().start();
		// A non-zero exit from keytool fails the setup here, before any TLS object is built from a
		// missing keystore.
		assertEquals(0, keytool.waitFor());
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = Files.newInputStream(Path.of(store))) {
			keyStore.load(in, "changeit".toCharArray());
		}
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(keyStore, "changeit".toCharArray());
		TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		// The same keystore is the trust store, so the client side trusts exactly this self-signed
		// certificate.
		trust.init(keyStore);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
		// From here on, every HttpsURLConnection in this JVM that does not set its own factory
		// trusts the test server, much as if the certificate were in the JVM's trust settings.
		HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());

		// Port 0 lets the system pick a free port; the real port is read back when baseUrl is
		// built.
		server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(context));
		// One handler for every path records the path, the Authorization header and the parsed
		// JSON body. A missing header is stored as the string "null" through String.valueOf, which
		// the token tests compare against.
		server.createContext("/", exchange -> {
			synchronized (requests) {
				requests.add(new JSONObject().put("path", exchange.getRequestURI().getPath())
						.put("auth", String.valueOf(exchange.getRequestHeaders().getFirst("Authorization")))
						.put("body", new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))));
			}
			byte[] out = replyBody.getBytes(StandardCharsets.UTF_8);
			// The length passed is the UTF-8 byte count of the body, so the client reads exactly
			// that many bytes.
			exchange.sendResponseHeaders(replyStatus, out.length);
			exchange.getResponseBody().write(out);
			exchange.close();
		});
		server.start();
		// Built from the bound address and port with no trailing slash; the module adds the chat
		// path itself, giving "/v1/chat/completions" as the HTTPS test checks.
		baseUrl = "https://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
	}

	@AfterAll
	static void stopLLM() {
		// Stops at once, without waiting for open exchanges to finish.
		server.stop(0);
	}

	@BeforeEach
	void reply() {
		requests.clear();
		// Default reply in the chat-completion shape, whose message content "Hi there" is what the
		// self-hosted test expects back.
		reply(200, new JSONObject().put("choices", new JSONArray().put(new JSONObject().put("message", new JSONObject().put("role", "assistant").put("content", "Hi there")))));
	}

	private static void reply(int status, JSONObject body) {
		replyStatus = status;
		replyBody = body.toString();
	}

	private static JSONObject lastRequest() {
		// Throws if no request reached the server, so only call it after a call that should have
		// connected.
		return requests.get(requests.size() - 1);
	}

	private static List<Row> usageRows() throws Exception {
		List<Row> rows = new ArrayList<>();
		// A null criteria reads every row of the usage table.
		Iterator<Row> iter = PAMAILookupUtil.getObjects("PAM_AI_USAGE_DETAILS", null).getRows("PAM_AI_USAGE_DETAILS");
		iter.forEachRemaining(rows::add);
		return rows;
	}

	private static JSONObject localTest(String url, String aiKey) {
		// AINAME "Others" selects the self-hosted path; USERID 7 is checked later against the
		// usage row.
		return new JSONObject().put("AINAME", "Others").put("AIBASEURL", url).put("AIKEY", aiKey).put("MODELNAME", "llama3").put("USERID", 7);
	}

	@Test
	void testsCloudVendorWithRequestKeyElseStoredKey() throws Exception {
		JSONObject request = new JSONObject().put("AINAME", "openai").put("MODELNAME", "gpt-4o").put("USERID", 7);
		// A copy gets the key, so the original request stays keyless for the next two calls.
		JSONObject result = PAM_AI.testAIConfigDetails(new JSONObject(request.toString()).put("AIKEY", "sk-new"));
		assertTrue(result.getBoolean("status"));
		// The platform client's reply echoes vendor/model, the endpoint and the prompt, so this
		// shows the test call sends "Just reply HI" to the chat endpoint.
		assertEquals("openai/gpt-4o (chat) reply to: Just reply HI", result.getString("message"));

		// No key in the request and none stored yet, so this call must fail; once a key is stored
		// the same keyless request succeeds.
		assertFalse(PAM_AI.testAIConfigDetails(request).getBoolean("status"));
		PAM_AI.addAIConfigDetails(cloudVendor("openai", "sk-stored", ""));
		assertTrue(PAM_AI.testAIConfigDetails(request).getBoolean("status"));
		// Three usage rows are expected once the three test calls are done.
		assertEquals(3, usageRows().size());
	}

	@Test
	void answersPromptThroughCloudVendorAndRecordsUse() throws Exception {
		PAM_AI.addAIConfigDetails(cloudVendor("openai", "sk-stored", ""));
		JSONObject result = PAM_AI.generateAIResponse(new JSONObject().put("AINAME", "openai").put("INPUTPROMPT", "Summarise this")
				.put("USERID", 5).put("PROMPTTEMPLATE", "CIEM_POLICY_SUMMARY"));
		assertTrue(result.getBoolean("status"));
		// The reply names gpt-4-turbo, the model stored by cloudVendor, because this request gives
		// no model of its own.
		assertEquals("openai/gpt-4-turbo (chat) reply to: Summarise this", result.getString("message"));
		// No request reached the HTTPS server, so the cloud path never uses the self-hosted URL.
		assertTrue(requests.isEmpty());

		Row usage = usageRows().get(0);
		assertEquals(5L, usage.get("USERID"));
		assertEquals(PAMAIIntegrationUtil.getAIIDFromAIName("openai"), usage.get("AIID"));
		// The template name CIEM_POLICY_SUMMARY is recorded as the "Policy Remediation Summary"
		// feature.
		assertEquals(featureId("Policy Remediation Summary"), usage.get("FEATUREID"));
		assertTrue(new String((byte[]) usage.get("INPUT_DATA"), StandardCharsets.UTF_8).contains("Summarise this"));
		assertTrue(new String((byte[]) usage.get("OUTPUT_DATA"), StandardCharsets.UTF_8).contains("reply to: Summarise this"));
	}

	@Test
	void retriesPlatformClientSetupAfterFailedFirstStart() throws Exception {
		PAM_AI.addAIConfigDetails(cloudVendor("openai", "sk-stored", ""));
		((AtomicBoolean) staticField(PlatformAIServiceImpl.class, "IS_INITIALIZED").get(null)).set(false);
		staticField(AIClientConnector.class, "platformPath").set(null, null);
		JSONObject prompt = new JSONObject().put("AINAME", "openai").put("INPUTPROMPT", "Hello");
		// The previous value is kept so it can be restored even when the assertion fails.
		String serverDir = System.clearProperty("server.dir");
		try {
			// With server.dir unset, the client setup throws NullPointerException, and that
			// exception reaches the caller.
			assertThrows(NullPointerException.class, () -> PAM_AI.generateAIResponse(prompt));
		} finally {
			System.setProperty("server.dir", serverDir);
		}
		// After the property is back, the same call succeeds, so a failed first setup does not
		// stop a later one.
		assertTrue(PAM_AI.generateAIResponse(prompt).getBoolean("status"));
	}

	@Test
	void testsSelfHostedLLMOverHttps() throws Exception {
		JSONObject result = PAM_AI.testLocalLLMAIConfigDetails(localTest(baseUrl, "tok"));
		assertTrue(result.getBoolean("status"));
		assertEquals("Hi there", result.getString("message"));

		JSONObject request = lastRequest();
		assertEquals("/v1/chat/completions", request.getString("path"));
		assertEquals("Bearer tok", request.getString("auth"));
		assertEquals("llama3", request.getJSONObject("body").getString("model"));
		JSONArray messages = request.getJSONObject("body").getJSONArray("messages");
		// A test call sends one user message and no system prompt.
		assertEquals(1, messages.length());
		assertEquals("user", messages.getJSONObject(0).getString("role"));
		assertEquals("Just say Hi", messages.getJSONObject(0).getString("content"));
		Row usage = usageRows().get(0);
		assertEquals(7L, usage.get("USERID"));
		// A test call is tied to no feature, so its usage row carries feature id 0.
		assertEquals(0L, usage.get("FEATUREID"));
	}

	@Test
	void reusesStoredTokenOnlyForSameURL() throws Exception {
		PAM_AI.addLocalLLMAIConfigDetails(selfHosted(baseUrl, "stored", "llama3"));
		PAM_AI.testLocalLLMAIConfigDetails(localTest(baseUrl, ""));
		// No key in the request and the URL equals the stored base URL, so the stored token is
		// sent.
		assertEquals("Bearer stored", lastRequest().getString("auth"));
		PAM_AI.testLocalLLMAIConfigDetails(localTest(baseUrl + "/other", ""));
		assertEquals("/other/v1/chat/completions", lastRequest().getString("path"));
		// For a different URL the stored token is not sent, and no Authorization header arrives at
		// all.
		assertEquals("null", lastRequest().getString("auth"));
	}

	@Test
	void refusesPlainHttpWithoutConnecting() throws Exception {
		JSONObject result = PAM_AI.testLocalLLMAIConfigDetails(localTest(baseUrl.replace("https://", "http://"), "tok"));
		assertFalse(result.getBoolean("status"));
		assertEquals("The self-hosted LLM base URL must start with https://", result.getString("message"));
		// The empty request list shows the plain http URL was refused before any connection was
		// made.
		assertTrue(requests.isEmpty());
	}

	@Test
	void answersPromptThroughSelfHostedLLMAndRecordsUse() throws Exception {
		// The model name is a vendor and a model joined by ":::", and only the part after ":::" is
		// sent as the model.
		PAM_AI.addLocalLLMAIConfigDetails(selfHosted(baseUrl, "", "Acme:::llama3:8b"));
		// This reply has a top-level "response" field instead of "choices", and the module still
		// reads its text.
		reply(200, new JSONObject().put("response", "Session looked routine"));
		JSONObject result = PAM_AI.generateAIResponse(new JSONObject().put("AINAME", "Others").put("INPUTPROMPT", "Summarise the log")
				.put("USERID", 5).put("PROMPTTEMPLATE", "RECORDED_SESSION_SSH"));
		assertTrue(result.getBoolean("status"));
		assertEquals("Session looked routine", result.getString("message"));

		JSONObject body = lastRequest().getJSONObject("body");
		assertEquals("null", lastRequest().getString("auth"));
		assertEquals("llama3:8b", body.getString("model"));
		// A prompt call sends the module's system prompt first and the user's prompt second.
		assertEquals(LocalLLMAIServiceImpl.getSystemPrompt(), body.getJSONArray("messages").getJSONObject(0).getString("content"));
		assertEquals("Summarise the log", body.getJSONArray("messages").getJSONObject(1).getString("content"));
		Row usage = usageRows().get(0);
		assertEquals(PAMAIIntegrationUtil.getAIIDFromAIName("Others"), usage.get("AIID"));
		assertEquals(featureId("Recorded Legacy SSH Session Summary"), usage.get("FEATUREID"));
		assertTrue(new String((byte[]) usage.get("OUTPUT_DATA"), StandardCharsets.UTF_8).contains("Session looked routine"));
	}

	@Test
	void failsOnErrorStatusOrEmptyReply() throws Exception {
		PAM_AI.addLocalLLMAIConfigDetails(selfHosted(baseUrl, "tok", "llama3"));
		JSONObject prompt = new JSONObject().put("AINAME", "Others").put("INPUTPROMPT", "Hello");
		// A reply with no choices is a failed result, not an exception.
		reply(200, new JSONObject().put("choices", new JSONArray()));
		assertFalse(PAM_AI.generateAIResponse(prompt).getBoolean("status"));
		reply(500, new JSONObject().put("error", "model not loaded"));
		// An HTTP 500 status comes out of generateAIResponse as an IOException.
		assertThrows(IOException.class, () -> PAM_AI.generateAIResponse(prompt));
	}
}
