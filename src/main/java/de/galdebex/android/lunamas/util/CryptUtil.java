/*
 * Encrypts and decrypts with AES in CBC mode with PKCS7 padding, using the SHA-256 digest of a
 * secret string as the key. encrypt prepends a fresh random 16-byte IV to the ciphertext, and
 * decrypt splits the first 16 bytes off as the IV, so the two formats match. Both return null
 * instead of throwing when a crypto step fails.
 */
package de.galdebex.android.lunamas.util;

import android.util.Log;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptUtil {
	/*
	 * 16 byte IV
	 */

	private static byte[] deriveKey(String secret)
			throws NoSuchAlgorithmException {
		MessageDigest sha = MessageDigest.getInstance("SHA-256");
		// The digest is always 32 bytes, so the cipher runs as AES-256. secret.getBytes uses the
		// platform default charset.
		return sha.digest(secret.getBytes());
	}

	public static Cipher createCipher(int cipher_mode, byte[] iv, String secret)
			throws InvalidAlgorithmParameterException, InvalidKeyException,
			NoSuchAlgorithmException, NoSuchPaddingException {
		SecretKeySpec skeySpec = new SecretKeySpec(deriveKey(secret), "AES");
		IvParameterSpec ivParams = new IvParameterSpec(iv);

		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
		cipher.init(cipher_mode, skeySpec, ivParams);

		return cipher;
	}

	public static byte[] encrypt(String secret, String plainText) {
		// CBC needs an IV of one AES block, which is 16 bytes.
		byte[] iv = new byte[16];
		Random r = new SecureRandom();
		r.nextBytes(iv);

		byte[] result;

		try {
			Cipher cipher = createCipher(Cipher.ENCRYPT_MODE, iv, secret);

			byte[] encrypted = cipher.doFinal(plainText.getBytes("UTF-8"));

			// Layout is IV then ciphertext; a 20-byte UTF-8 plaintext pads to 32 bytes, giving 48
			// bytes in total.
			result = new byte[iv.length + encrypted.length];

			System.arraycopy(iv, 0, result, 0, iv.length);
			System.arraycopy(encrypted, 0, result, iv.length, encrypted.length);
		} catch (Exception e) {
			result = null;
			Log.e("CryptUtil", "encrypting error: " + e);
			e.printStackTrace();
		}

		return result;
	}

	public static byte[] decrypt(String secret, byte[] cryptData) {
		// cryptData must hold at least 16 bytes, because with a shorter array the next copyOfRange
		// throws outside the try.
		byte[] iv = Arrays.copyOfRange(cryptData, 0, 16);
		byte[] encrypted = Arrays.copyOfRange(cryptData, 16, cryptData.length);

		byte[] plain;

		try {
			Cipher cipher = createCipher(Cipher.DECRYPT_MODE, iv, secret);

			plain = cipher.doFinal(encrypted);
		} catch (Exception e) {
			plain = null;
			Log.e("CryptUtil", "encrypting error: " + e);
			e.printStackTrace();
		}

		return plain;
	}

}
