/*
 * Checks the helpers around the AI calls: password and stream encryption through the configured
 * class, per-thread settings, endpoint names, ids and labels, and lookups of the persistence
 * beans. The crypto test clears the cached crypto objects to show that a failed first load is
 * tried again on the next call.
 */
package com.calvodex.pamai;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.calvodex.pamai.constant.PAMAICONSTANT.Endpoint;
import com.calvodex.pamai.crypto.PAMAIAPI;
import com.calvodex.pamai.crypto.PAMAIAPIUtil;
import com.calvodex.pamai.thread.PAMAIThreadLocal;
import com.calvodex.pamai.util.PAMAIClientUtil;
import com.calvodex.pamai.util.PAMAILookupUtil;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.concurrent.CompletableFuture;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UtilitiesTest extends TestSupport {

	@Test
	void encryptsAndDecryptsThroughConfiguredClass() throws Exception {
		String encrypted = PAMAIAPIUtil.encryptPassword("s3cret");
		assertNotEquals("s3cret", encrypted);
		// The encrypted form differs from the plain text and decrypts back to it.
		assertEquals("s3cret", PAMAIAPIUtil.decryptPassword(encrypted));

		byte[] plain = "session log".getBytes(StandardCharsets.UTF_8);
		byte[] sealed = PAMAIAPIUtil.encryptInputStream(new ByteArrayInputStream(plain)).readAllBytes();
		assertFalse(Arrays.equals(plain, sealed));
		// Streams round-trip as well: the sealed bytes differ from the plain bytes, and decrypting
		// gives the plain bytes back.
		assertArrayEquals(plain, PAMAIAPIUtil.decryptInputStream(new ByteArrayInputStream(sealed)));
	}

	@Test
	void retriesCryptoSetupAfterFailedFirstLoad(@TempDir Path homeWithoutConf) throws Exception {
		// Clearing both cached instances makes the next call load the crypto setup again.
		staticField(PAMAIAPI.class, "pamaiapi").set(null, null);
		staticField(PAMAIAPI.class, "pamaiEncryptDecrypt").set(null, null);
		// setProperty returns the previous value, which is put back in the finally block.
		String home = System.setProperty("server.home", homeWithoutConf.toString());
		try {
			// With server.home at an empty directory the configuration file is missing, and
			// FileNotFoundException reaches the caller.
			assertThrows(FileNotFoundException.class, () -> PAMAIAPIUtil.encryptPassword("s3cret"));
		} finally {
			System.setProperty("server.home", home);
		}
		// The failed load left nothing cached, so with the real home the round trip works.
		assertEquals("s3cret", PAMAIAPIUtil.decryptPassword(PAMAIAPIUtil.encryptPassword("s3cret")));
	}

	@Test
	void keepsSettingsPerThread() throws Exception {
		PAMAIThreadLocal.setThreadLocalMapElement("userName", "admin");
		PAMAIThreadLocal.setThreadLocalMapElement("domainName", "corp");
		assertEquals("admin", PAMAIThreadLocal.getThreadLocalMapElement("userName"));
		// Another thread from the common pool does not see this thread's value.
		assertNull(CompletableFuture.supplyAsync(() -> PAMAIThreadLocal.getThreadLocalMapElement("userName")).get());

		PAMAIThreadLocal.removeThreadLocalMapElement("userName");
		assertNull(PAMAIThreadLocal.getThreadLocalMapElement("userName"));
		assertEquals("corp", PAMAIThreadLocal.getThreadLocalMapElement("domainName"));
		PAMAIThreadLocal.clearThreadLocalMapSettings();
		// Clearing drops the whole map, not just its entries, so getThreadLocalMap returns null.
		assertNull(PAMAIThreadLocal.getThreadLocalMap());
	}

	@Test
	void mapsEndpointsToIdsAndLabels() {
		assertEquals(1, Endpoint.getEndpoint("chat"));
		assertEquals(20, Endpoint.getEndpoint("Categorize_Texts"));
		assertEquals("SHORTNOTE", Endpoint.getEndpointStr(4));
		assertEquals("Short Note", Endpoint.getEndpointLabel(4));
		// "Short Note" is a label, not a name, so looking it up as a name throws.
		assertThrows(IllegalArgumentException.class, () -> Endpoint.getEndpoint("Short Note"));
		// Id 21 is outside the label table and throws.
		assertThrows(ArrayIndexOutOfBoundsException.class, () -> Endpoint.getEndpointLabel(21));
	}

	@Test
	void looksUpPersistenceBeans() throws Exception {
		PAMAIClientUtil.getInstance();
		// getInstance stores the same persistence bean that getPersistence returns.
		assertSame(PAMAILookupUtil.getPersistence(), PAMAIClientUtil.persistence);
		assertNotNull(PAMAILookupUtil.getPersistenceNT());
		assertNotNull(PAMAILookupUtil.getCachedPersistence());
		assertNotNull(PAMAILookupUtil.getPersistenceLite());
		// A new data object starts with no tables in it.
		assertFalse(PAMAILookupUtil.getNewDO().containsTable("PAM_AI_Features"));
	}
}
