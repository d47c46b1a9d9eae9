/*
 * Posts ApiCalls over a Volley queue that it creates and starts itself, with no response cache and
 * HttpURLConnection as transport. add(ApiCall) wraps a call in an anonymous POST request to the
 * config's base URL plus the call's route, with identifying headers and either a JSON or a
 * multipart body. The response is parsed by ResponseParser on Volley's network thread and handed
 * to a LunaMasResponseListener, which is passed as the error listener too.
 */
package de.galdebex.android.lunamas.api;

import android.content.Context;
import android.content.pm.PackageManager;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;

import de.galdebex.android.lunamas.LunaMasConfig;
import de.galdebex.android.lunamas.response.JsonResult;
import de.galdebex.android.lunamas.response.LunaMasResponseListener;
import de.galdebex.android.lunamas.util.DeviceIdUtil;
import de.galdebex.android.lunamas.util.ResponseParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Posts ApiCalls to the server of its config through a Volley queue: JSON bodies, or multipart
 * form data for a FileApiCall. Parsing goes through ResponseParser, the outcome through
 * LunaMasResponseListener.
 */
public class RequestSender {
	private LunaMasConfig config;
	private RequestQueue queue;

	public RequestSender(LunaMasConfig config) {
		this.config = config;
		queue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
		queue.start();
	}

	public <T> Request<T> add(Request<T> request) {
		return queue.add(request);
	}

	public void add(final ApiCall call) {
		final LunaMasResponseListener listener = new LunaMasResponseListener(call);
		// One boundary per call is shared by getBodyContentType and getBody, so the header and the
		// body agree. The random UUID keeps the boundary from turning up in the content by chance.
		final String boundary = "lunamas-" + UUID.randomUUID();

		Request<JsonResult> request = new Request<JsonResult>(Request.Method.POST,
				config.getBaseUrl() + call.getRoute(), listener) {

			@Override
			protected Response<JsonResult> parseNetworkResponse(NetworkResponse response) {
				return ResponseParser.parseResponse(config, response);
			}

			@Override
			protected void deliverResponse(JsonResult response) {
				listener.onResponse(response);
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<>();
				headers.put("X-LunaMAS-App-Token", config.getToken());
				// Headers are rebuilt each time Volley asks for them, so token and device GUID are
				// read from the config at send time.
				headers.put("X-LunaMAS-App-Version", appVersion());
				headers.put("X-LunaMAS-Device-GUID", DeviceIdUtil.getDeviceGuid(config.getAppContext()));
				headers.put("X-LunaMAS-Device-Platform", "android");
				return headers;
			}

			@Override
			public String getBodyContentType() {
				return call instanceof FileApiCall ? "multipart/form-data; boundary=" + boundary
						: "application/json; charset=utf-8";
			}

			@Override
			public byte[] getBody() throws AuthFailureError {
				// String.valueOf turns a null params object into the text "null" instead of
				// throwing.
				String json = String.valueOf(call.getParams());
				if (!(call instanceof FileApiCall)) {
					return json.getBytes(StandardCharsets.UTF_8);
				}
				try {
					return multipart(boundary, json, ((FileApiCall) call).getFiles());
				} catch (IOException e) {
					// getBody may only throw AuthFailureError, so an unreadable file is wrapped in
					// one and the request fails through Volley's error path.
					throw new AuthFailureError("file not readable", e);
				}
			}
		};
		// A 15000 ms timeout, 0 retries and backoff multiplier 1 give each call a single attempt.
		request.setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1));
		queue.add(request);
	}

	private String appVersion() {
		try {
			Context context = config.getApplication();
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// Without package info, the version header is sent empty.
			return "";
		}
	}

	/**
	 * Builds the whole body in memory, files included. The "data" part with the JSON comes first,
	 * then one octet-stream part per file, named by its map key and carrying the file's name, then
	 * the closing "--boundary--" line. For a map with "image" pointing to photo.jpg, the parts are
	 * "data" and "image" with filename "photo.jpg".
	 */
	private static byte[] multipart(String boundary, String json, Map<String, File> files) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"data\"\r\n"
				+ "Content-Type: application/json; charset=utf-8\r\n\r\n" + json + "\r\n")
				.getBytes(StandardCharsets.UTF_8));
		if (files != null) {
			for (Map.Entry<String, File> file : files.entrySet()) {
				// Entries without a file are skipped, so their key sends no part at all.
				if (file.getValue() == null) {
					continue;
				}
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + file.getKey()
						+ "\"; filename=\"" + file.getValue().getName() + "\"\r\n"
						+ "Content-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
				out.write(Files.readAllBytes(file.getValue().toPath()));
				out.write("\r\n".getBytes(StandardCharsets.UTF_8));
			}
		}
		out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
		return out.toByteArray();
	}
}
