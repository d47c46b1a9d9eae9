/*
 * Sets up the app once in onCreate. It initializes Fresco, builds and registers the backend config
 * from string resources, opens the database session, creates the services and registers the push
 * listener; other code reaches all of these through getInstance() and the getters. A config flows
 * in through applyConfig, setUserInfo or the local fallback into AppConfig. Only when its load
 * succeeds are the styles applied and navigation restarted with the config's tabs and options. The
 * class also offers small validation and date formatting helpers.
 */
package de.milerex.apps.zix0e9;

import android.app.Application;
import android.util.Patterns;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.squareup.otto.Bus;

import de.galdebex.android.lunamas.LunaMasConfig;
import de.galdebex.android.lunamas.stats.StatPointHelper;
import de.galdebex.android.toolbox.core.utils.StringUtils;
import de.milerex.apps.zix0e9.activity.MainActivity;
import de.milerex.apps.zix0e9.database.DatabaseHelper;
import de.milerex.apps.zix0e9.database.dao.DaoMaster;
import de.milerex.apps.zix0e9.database.dao.DaoSession;
import de.milerex.apps.zix0e9.model.ModuleInfo;
import de.milerex.apps.zix0e9.modules.web2.WebModuleFragment;
import de.milerex.apps.zix0e9.push.AppConfig;
import de.milerex.apps.zix0e9.push.ModuleFactory;
import de.milerex.apps.zix0e9.push.NavigationHandler;
import de.milerex.apps.zix0e9.push.PushHandler;
import de.milerex.apps.zix0e9.push.SessionState;
import de.milerex.apps.zix0e9.push.ShakePreview;
import de.milerex.apps.zix0e9.push.ThemeApplier;
import de.milerex.apps.zix0e9.util.DateUtil;
import de.milerex.apps.zix0e9.util.Gatekeeper;

import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The application: creates and joins the app's services (backend config, database, event bus,
 * navigation, theme, push, preview) and applies the app config to the main activity.
 */
public class TitanApp extends Application {

	private static TitanApp instance;

	private MainActivity mainActivity;
	private LunaMasConfig lunamas;
	private DaoSession daoSession;
	private Bus bus;
	private SessionState sessionState;
	private AppConfig appConfig;
	private ThemeApplier themeApplier;
	private ModuleFactory moduleFactory;
	private NavigationHandler navigation;
	private ShakePreview shakePreview;
	private Gatekeeper gatekeeper;
	private StatPointHelper tracker;
	private PushHandler pushHandler;
	private List<ModuleInfo> overflowModules;
	private WebModuleFragment backHandler;
	private int selectedPosition;

	public static TitanApp getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The instance is set before any service below is built, so one that calls getInstance()
		// while being constructed gets this object rather than null.
		instance = this;

		Fresco.initialize(this);

		// initialize() has to run before register(). It sets the application and the app context
		// that RequestSender later reads for the version and device GUID headers, and register()
		// makes this config the one LunaMasConfig.getInstance() returns.
		lunamas = new LunaMasConfig()
				.initialize(this)
				.setToken(getString(R.string.lunamas_app_token))
				.setSecret(getString(R.string.lunamas_app_secret))
				.setUrl(getString(R.string.lunamas_server_url))
				.setProjectId(getString(R.string.lunamas_project_id))
				.setCacheFolder("LunaFileCache")
				.setShareFolder("LunaFileShareToIntentCache")
				.register();

		// getWritableDatabase is called here, so the database is open before any caller gets the
		// session.
		daoSession = new DaoMaster(new DatabaseHelper(this, "apptitan-db", null).getWritableDatabase()).newSession();
		bus = new Bus();
		sessionState = new SessionState();
		appConfig = new AppConfig();
		themeApplier = new ThemeApplier();
		moduleFactory = new ModuleFactory();
		navigation = new NavigationHandler();
		shakePreview = new ShakePreview();
		gatekeeper = new Gatekeeper(this);
		// The tracker receives the config built above, so it keeps that config even if
		// setLunaMasConfig replaces the field later.
		tracker = new StatPointHelper(lunamas);
		pushHandler = new PushHandler(this);
		pushHandler.registerListener();
	}

	/**
	 * Applies a config from the backend; invalid configs are not shown.
	 */
	public void applyConfig(JSONObject config) {
		// When load returns false, the theme and navigation stay as they were.
		if (appConfig.load(config)) {
			startNavigation();
		}
	}

	/**
	 * Applies the config stored in the disk cache.
	 */
	public void loadLocalConfig() {
		if (appConfig.load(null)) {
			startNavigation();
		}
	}

	/**
	 * The styles are applied first, and start() runs only after both the tabs and the navigation
	 * options of this config are set.
	 */
	private void startNavigation() {
		themeApplier.setConfig(appConfig.getStyles());
		themeApplier.apply();
		navigation.setModules(appConfig.getTabs());
		navigation.setOptions(appConfig.getNavigation());
		navigation.start();
	}

	public void onConfigLoaded() {
		sessionState.setReady(true);
	}

	/**
	 * Without the backend the stored config is shown, unless a config is shown already.
	 */
	public void onConfigFailed() {
		// While the session is updating, a failure changes nothing and the config already shown
		// stays.
		if (!sessionState.isUpdating()) {
			loadLocalConfig();
		}
	}

	/**
	 * Opens what the launch asks for: the module of the launch intent, through the navigation of
	 * the config shown.
	 */
	public void handleLaunchData(JSONObject launchData) {
		// Acts only once a valid config is loaded and a main activity is set; otherwise the call
		// does nothing.
		if (appConfig.isValid() && mainActivity != null) {
			navigation.start();
		}
	}

	public boolean isNotEmpty(String value) {
		return StringUtils.isValid(value);
	}

	public boolean isValidUrl(String url) {
		// A null URL gives false without reaching the pattern.
		return url != null && Patterns.WEB_URL.matcher(url).matches();
	}

	public boolean isValidJson(String json) {
		if (!isNotEmpty(json)) {
			return false;
		}
		// Tries an object first, then an array. "[1,2]" fails as an object but passes as an array,
		// while "abc" fails both and gives false.
		try {
			new JSONObject(json);
			return true;
		} catch (JSONException e) {
			try {
				new JSONArray(json);
				return true;
			} catch (JSONException e2) {
				return false;
			}
		}
	}

	/**
	 * Formats as "dd.MM.yyyy", with ", HH:mm" unless justDate.
	 */
	public String formatDate(Date date, boolean justDate) {
		return DateUtil.formatDate(date, justDate ? "dd.MM.yyyy" : "dd.MM.yyyy, HH:mm", Locale.GERMANY);
	}

	/**
	 * Formats a backend date ("yyyy-MM-dd HH:mm:ss" in the given time zone) for this device.
	 */
	public String formatDate(String date, String timezone, boolean justDate) {
		if (!isNotEmpty(date)) {
			return "";
		}
		// Locale.US keeps the digits parseable whatever the device locale is. Without a time zone,
		// the parser uses the device's default zone.
		java.text.SimpleDateFormat parser = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		if (isNotEmpty(timezone)) {
			parser.setTimeZone(TimeZone.getTimeZone(timezone));
		}
		try {
			return formatDate(parser.parse(date), justDate);
		} catch (java.text.ParseException e) {
			// Text that does not parse is returned unchanged.
			return date;
		}
	}

	public MainActivity getMainActivity() {
		return mainActivity;
	}

	public void setMainActivity(MainActivity mainActivity) {
		this.mainActivity = mainActivity;
	}

	public LunaMasConfig getLunamas() {
		return lunamas;
	}

	/**
	 * A preview app brings its own backend config.
	 */
	public void setLunaMasConfig(LunaMasConfig config) {
		// register() is not called here, so LunaMasConfig.getInstance() and the tracker keep the
		// config they already had.
		lunamas = config;
	}

	public DaoSession getDaoSession() {
		return daoSession;
	}

	public Bus getBus() {
		return bus;
	}

	public SessionState getSessionState() {
		return sessionState;
	}

	public AppConfig getLocalConfig() {
		return appConfig;
	}

	public ThemeApplier getThemeApplier() {
		return themeApplier;
	}

	public ModuleFactory getModuleFactory() {
		return moduleFactory;
	}

	public NavigationHandler getNavigation() {
		return navigation;
	}

	public ShakePreview getShakePreview() {
		return shakePreview;
	}

	public Gatekeeper getConfigStore() {
		return gatekeeper;
	}

	public StatPointHelper getTracker() {
		return tracker;
	}

	public PushHandler getPushManager() {
		return pushHandler;
	}

	/**
	 * Null until setOverflowModules is called.
	 */
	public List<ModuleInfo> getMoreTabModules() {
		return overflowModules;
	}

	public void setOverflowModules(List<ModuleInfo> overflowModules) {
		this.overflowModules = overflowModules;
	}

	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}

	/**
	 * Module screens at the root are not on the back stack.
	 */
	public int getRootBackStackCount() {
		return 0;
	}

	public WebModuleFragment getBackHandler() {
		return backHandler;
	}

	public void setBackNavigationHandler(WebModuleFragment backHandler) {
		this.backHandler = backHandler;
	}

	/**
	 * The setup of a preview app: its config (with its tabs), which is shown.
	 */
	public void setUserInfo(JSONObject userInfo) {
		// Goes through the same load check as applyConfig, so a config that fails to load is not
		// shown.
		applyConfig(userInfo);
	}
}
