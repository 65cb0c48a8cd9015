/*
 * Checks that Key.createKey writes an 8-byte file that the DES SecretKeyFactory accepts and
 * reports as a DES key.
 */
package com.rallario.util.uc;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.junit.Test;

public class KeyTest {

	@Test
	public void aDesKeyFileIsWritten() throws Exception {
		new File("target/uc").mkdirs();
		new Key("target/uc/key.bin").createKey();
		byte[] key = Files.readAllBytes(new File("target/uc/key.bin").toPath());
		assertEquals(8, key.length);
		assertEquals("DES", SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key)).getAlgorithm());
	}
}
