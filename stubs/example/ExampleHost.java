// The example start: does the host server's part and no more. It sets server.home and server.dir,
// hands in the host access (a real AES cipher with a key made at start, and HTTPS connections),
// seeds the catalogue, then runs each request given on PAMCommonAccessUtil.getInstance(): a
// PAMAIAccessInterface method name, followed by its argument (a JSON object or a string) where the
// method takes one. It prints each result.
package example;

import com.calvodex.pamai.connector.PAMAIAccessInterface;
import com.calvodex.pamai.connector.PAMAIConnector;
import com.calvodex.pamai.connector.PAMCommonAccessUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

/**
 * Implements the host callbacks with AES-GCM under a key generated for each instance and never
 * stored, so data encrypted in one run cannot be decrypted after a restart. Each ciphertext is a
 * fresh 12-byte IV followed by the sealed bytes with a 128-bit tag, and decrypt reads the IV back
 * from the front. main calls start() first, then invokes each named interface method reflectively,
 * taking the next argument when the method needs one.
 */
public class ExampleHost implements PAMAIAccessInterface {

	private static final int IV_LENGTH = 12;
	private final SecureRandom random = new SecureRandom();
	private final SecretKey key;

	public ExampleHost() throws Exception {
		KeyGenerator generator = KeyGenerator.getInstance("AES");
		generator.init(256);
		key = generator.generateKey();
	}

	public static void start() throws Exception {
		if (System.getProperty("server.home") == null) {
			System.setProperty("server.home", ".");
		}
		if (System.getProperty("server.dir") == null) {
			System.setProperty("server.dir", ".");
		}
		PAMAIConnector.pamaiaccess = new ExampleHost();
		PAMCommonAccessUtil pamAI = PAMCommonAccessUtil.getInstance();
		pamAI.populateAIDefaultModels();
		pamAI.populatePAMFeatureList();
		pamAI.populatePAMAIDefaultFeaturePrompt();
	}

	public static void main(String[] args) throws Exception {
		start();
		for (int i = 0; i < args.length; i++) {
			String name = args[i];
			Method method = Arrays.stream(PAMAIAccessInterface.class.getMethods()).filter(m -> m.getName().equals(name))
					.findFirst().orElseThrow(() -> new IllegalArgumentException("No request named " + name));
			Object result;
			if (method.getParameterCount() == 0) {
				result = method.invoke(PAMCommonAccessUtil.getInstance());
			} else {
				String arg = args[++i];
				result = method.invoke(PAMCommonAccessUtil.getInstance(), method.getParameterTypes()[0] == JSONObject.class ? new JSONObject(arg) : arg);
			}
			System.out.println(name + ": " + (result instanceof String[] ? Arrays.toString((String[]) result) : result));
		}
	}

	@Override
	public String encryptPassword(String password) throws Exception {
		return Base64.getEncoder().encodeToString(encrypt(password.getBytes(StandardCharsets.UTF_8)));
	}

	@Override
	public String decryptPassword(String password) throws Exception {
		return new String(decrypt(Base64.getDecoder().decode(password)), StandardCharsets.UTF_8);
	}

	@Override
	public ByteArrayInputStream encryptInputStream(InputStream inStream) throws Exception {
		return new ByteArrayInputStream(encrypt(inStream.readAllBytes()));
	}

	@Override
	public byte[] decryptInputStream(InputStream inStream) throws Exception {
		return decrypt(inStream.readAllBytes());
	}

	@Override
	public HttpsURLConnection getHTTPSURLConnection(URL url) throws Exception {
		return (HttpsURLConnection) url.openConnection();
	}

	private byte[] encrypt(byte[] plain) throws Exception {
		byte[] iv = new byte[IV_LENGTH];
		random.nextBytes(iv);
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, iv));
		byte[] sealed = cipher.doFinal(plain);
		return ByteBuffer.allocate(IV_LENGTH + sealed.length).put(iv).put(sealed).array();
	}

	private byte[] decrypt(byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, data, 0, IV_LENGTH));
		return cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
	}
}
