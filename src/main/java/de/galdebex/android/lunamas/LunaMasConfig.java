package de.galdebex.android.lunamas;

import android.content.Context;

import com.google.firebase.FirebaseApp;

import de.galdebex.android.lunamas.api.RequestSender;

/**
 * Configuration of the backend client: token, secret and server URL of one app, built with the
 * setters and made the current one with register().
 */
public class LunaMasConfig {
	/**
	 * The config of the last register() call; null before the first.
	 */
	private static LunaMasConfig instance;

	private Context application;
	private LunaMasAppContext appContext;
	private RequestSender requestSender;
	private String token;
	private String secret;
	private String baseUrl;
	private String projectId;
	private String cacheFolder;
	private String shareFolder;

	public static LunaMasConfig getInstance() {
		return instance;
	}

	/**
	 * Must run before any call is sent, because the request headers read the application and the
	 * app context.
	 */
	public LunaMasConfig initialize(Context context) {
		application = context.getApplicationContext();
		appContext = new LunaMasAppContext(application);
		return this;
	}

	public LunaMasConfig setToken(String token) {
		this.token = token;
		return this;
	}

	public LunaMasConfig setSecret(String secret) {
		this.secret = secret;
		return this;
	}

	/**
	 * The server URL without a trailing slash; routes and file paths are appended to it.
	 */
	public LunaMasConfig setUrl(String url) {
		this.baseUrl = url;
		return this;
	}

	/**
	 * The sender id that push tokens are requested for.
	 */
	public LunaMasConfig setProjectId(String projectId) {
		this.projectId = projectId;
		return this;
	}

	/**
	 * The folder of the disk cache.
	 */
	public LunaMasConfig setCacheFolder(String cacheFolder) {
		this.cacheFolder = cacheFolder;
		return this;
	}

	/**
	 * The folder that cached files are exported to for sharing.
	 */
	public LunaMasConfig setShareFolder(String shareFolder) {
		this.shareFolder = shareFolder;
		return this;
	}

	/**
	 * Makes this the current config and starts its request queue.
	 */
	public LunaMasConfig register() {
		// Each register() builds a new sender with its own started queue.
		requestSender = new RequestSender(this);
		instance = this;
		return this;
	}

	public Context getApplication() {
		return application;
	}

	public LunaMasAppContext getAppContext() {
		return appContext;
	}

	public RequestSender getRequestQueue() {
		return requestSender;
	}

	/**
	 * The default FirebaseApp when the host has initialized one, else null.
	 */
	public FirebaseApp getFirebaseApp() {
		// FirebaseApp.getInstance() throws IllegalStateException when no app is initialized, so
		// the list is checked first.
		return FirebaseApp.getApps(application).isEmpty() ? null : FirebaseApp.getInstance();
	}

	public String getToken() {
		return token;
	}

	public String getSecret() {
		return secret;
	}

	public String getBaseUrl() {
		return baseUrl;
	}

	public String getProjectId() {
		return projectId;
	}

	public String getCacheFolder() {
		return cacheFolder;
	}

	public String getShareFolder() {
		return shareFolder;
	}
}
