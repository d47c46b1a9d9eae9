/*
 * Builds fileproxy URLs under the configured base URL. Each carries an auth_token that is the
 * lowercase hex SHA-256 of the shared secret followed by the file name. The display name in
 * buildFileUrlWithName is not part of the token.
 */
package de.galdebex.android.lunamas.util;

import de.galdebex.android.lunamas.LunaMasConfig;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;

public class FileUrlBuilder {
	public static String buildFileUrl(LunaMasConfig client, String fileName) {
		return String.format("%s/fileproxy/%s?auth_token=%s",
				client.getBaseUrl(), fileName,
				buildAuthToken(client, fileName));
	}

	public static String buildFileUrlWithName(LunaMasConfig client,
			String fileName, String name) {
		return String.format("%s/fileproxy/%s/%s?auth_token=%s",
				client.getBaseUrl(), fileName, name,
				buildAuthToken(client, fileName));
	}

	private static String buildAuthToken(LunaMasConfig client, String fileName) {
		return sha256Hex(client.getSecret() + fileName);
	}

	private static String sha256Hex(String str) {
		return new String(Hex.encodeHex(DigestUtils.sha256(str)));
	}
}
