/*
 * Round-trips a short JSON string through CryptUtil.encrypt and decrypt with the same secret.
 */
package de.galdebex.android.lunamas.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Encrypted backend bodies (x-lunamas-crypt) are decrypted with CryptUtil and the app secret. */
@RunWith(RobolectricTestRunner.class)
public class CryptUtilTest {

	@Test
	public void decryptReadsWhatEncryptWroteBehindARandomIv() throws Exception {
		byte[] first = CryptUtil.encrypt("secret", "{\"a\":1}");
		byte[] second = CryptUtil.encrypt("secret", "{\"a\":1}");

		// 32 bytes in total: a 16-byte prefix, which differs between two encryptions of the same
		// text, followed by the encrypted body.
		assertEquals(32, first.length);
		assertFalse(Arrays.equals(Arrays.copyOf(first, 16), Arrays.copyOf(second, 16)));
		// The two outputs differ, yet both decrypt to the same UTF-8 bytes.
		assertArrayEquals("{\"a\":1}".getBytes("UTF-8"), CryptUtil.decrypt("secret", first));
		assertArrayEquals("{\"a\":1}".getBytes("UTF-8"), CryptUtil.decrypt("secret", second));
	}
}
