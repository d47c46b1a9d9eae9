/*
 * Turns a Volley NetworkResponse into a Response of JsonResult, choosing a body format from the
 * headers. text/plain bodies become a built success JSON plus the raw bytes. Bodies flagged with
 * x-lunamas-crypt "1" are decrypted with the config secret and parsed. All others are decoded with
 * the response charset and parsed as JSON. Encoding, JSON and out-of-memory failures become
 * ParseError results.
 */
package de.galdebex.android.lunamas.util;

import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import de.galdebex.android.lunamas.LunaMasConfig;
import de.galdebex.android.lunamas.response.JsonResult;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseParser {
	private final static Object LOCK = new Object();

	public static Response<JsonResult> parseResponse(LunaMasConfig config,
			NetworkResponse response) {
		Response<JsonResult> result;
		// The static lock serializes every parse across threads, so this parser decodes at most
		// one response body at a time.
		synchronized (LOCK) {
			try {
				result = doParse(config, response);
			} catch (OutOfMemoryError error) {
				Log.e("ParserUtil", String.format(
						"Caught OOM for %d byte response", response.data.length));
				return Response.error(new ParseError(error));
			}
		}

		return result;
	}

	private static Response<JsonResult> doParse(LunaMasConfig config,
			NetworkResponse response) {
		Response<JsonResult> result;

		try {
			// Content-Type is checked first, so a text/plain response is never decrypted, even if
			// it also carries the crypt header.
			if (response.headers.containsKey("Content-Type")
					&& response.headers.get("Content-Type").contains(
							"text/plain")) {
				JSONObject dummyResponse = new JSONObject();
				dummyResponse.putOpt("success", true);
				result = Response.success(new JsonResult(dummyResponse,
						response.data), HttpHeaderParser
						.parseCacheHeaders(response));
			} else if (response.headers.containsKey("x-lunamas-crypt")
					&& response.headers.get("x-lunamas-crypt").equals("1")) {
				// The body is an IV-prefixed ciphertext in the format that CryptUtil.encrypt
				// produces, and the plaintext is read as UTF-8.
				String decrypted = new String(CryptUtil.decrypt(
						config.getSecret(), response.data), "UTF-8");

				JSONObject json = new JSONObject(decrypted);
				result = Response.success(new JsonResult(json),
						HttpHeaderParser.parseCacheHeaders(response));
			} else {
				String jsonString = new String(response.data,
						HttpHeaderParser.parseCharset(response.headers));
				result = Response.success(new JsonResult(new JSONObject(
						jsonString)), HttpHeaderParser
						.parseCacheHeaders(response));
			}
		} catch (UnsupportedEncodingException e) {
			Log.e("ParserUtil", "Error: " + e);
			result = Response.error(new ParseError(e));
		} catch (JSONException je) {
			Log.e("ParserUtil", "Error: " + je);
			result = Response.error(new ParseError(je));
		}

		return result;
	}
}
