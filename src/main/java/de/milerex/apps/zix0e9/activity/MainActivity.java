/*
 * Hosts the app's single fragment container and drives startup and resume for the shared TitanApp
 * instance, which it registers itself with in onCreate. At creation it shows the loading fragment
 * when the local configuration is invalid, warns when the network is down, and starts navigation.
 * On each resume it queues a configuration sync when an update is pending or the session has
 * expired, handles launch data once per launch, and records statistics. The paused flag is set in
 * onPause and onStop and cleared in onCreate and onResume, and showFragment drops any request made
 * while it is set.
 */
package de.milerex.apps.zix0e9.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.view.View;

import com.reporting.core.Reporter;

import de.milerex.apps.zix0e9.R;
import de.milerex.apps.zix0e9.TitanApp;
import de.milerex.apps.zix0e9.enums.FragmentMode;
import de.milerex.apps.zix0e9.fragment.LoadingFragment;
import de.milerex.apps.zix0e9.fragment.NoConfigFragment;
import de.milerex.apps.zix0e9.model.ModuleInfo;
import de.milerex.apps.zix0e9.sync.ConfigSyncHandler;
import de.milerex.apps.zix0e9.uielements.ApptitanTabbar;
import de.galdebex.android.lunamas.util.NetworkUtil;

public class MainActivity extends AppCompatActivity {

	private Toolbar toolbar;
	public boolean ready = true;
	public String appTitle;
	/**
	 * True from onPause or onStop until the next onResume, unless setPaused changes it; while
	 * true, showFragment does nothing.
	 */
	private boolean paused;
	private TitanApp app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		Reporter.setString("core_version", "2.3.5");

		paused = false;

		Resources resources = getApplicationContext().getResources();

		app = TitanApp.getInstance();
		app.setMainActivity(this);

		appTitle = resources.getString(R.string.app_name_apptitan);

		// toolbar
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		// The toolbar becomes the support action bar only when the layout provides it; updateTitle
		// and the navigation start below rely on that action bar.
		if (toolbar != null) {
			setSupportActionBar(toolbar);
			getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		}

		// show loading fragment for splash screen
		if(!app.getLocalConfig().isValid()){
			// The loading fragment acts as the splash screen only when there is no valid local
			// configuration; otherwise the container stays empty for navigation to fill.
			showFragment(LoadingFragment.newInstance(), FragmentMode.REPLACE);
		}
		
		if(!NetworkUtil.isNetworkAvailable(this)) {
			showAlert(this.getApplicationContext().getResources().getString(R.string.network_unavailable_long),
					this.getApplicationContext().getResources().getString(R.string.network_unavailable_but_config));
		}
		
		// The updating flag is cleared before navigation starts.
		app.getSessionState().setUpdating(false);
		if(app.getNavigation().start()){
			getSupportActionBar().show();
			// When a tabbar was set up, the action bar is shown and the first navigation entry is
			// selected.
			TitanApp.getInstance().getNavigation().select(0);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		
		paused = false;
		
		// A sync is requested only when an update is pending or the session has expired; it is
		// queued on the shared request queue rather than run here.
		if(app.getSessionState().isConfigUpdatePending() || app.getSessionState().isExpired()) {

			//check for configuration update
			app.getLunamas().getRequestQueue().add(new ConfigSyncHandler(app));
		}

		
		updateTitle();

		// An intent carrying a moduleUuid extra clears the launched flag, so the block below
		// handles launch data again even though the app is already running. onNewIntent stores
		// such intents with setIntent.
		if(getIntent().getStringExtra("moduleUuid") != null){
			app.getSessionState().setLaunched(false);
		}

		// run only on launch
		if(app.getSessionState().isLaunched() == false){
			// Runs once per launch. The flag set right after makes later resumes skip this until a
			// moduleUuid intent or a confirmed exit clears it again.
			app.handleLaunchData(null);
			app.getSessionState().setLaunched(true);
		}

		// Statistics are recorded and flushed on every resume, not only on the first launch.
		app.getTracker().addStatPoint("log", "launch", "");

		// log for statistics
	    app.getTracker().addStatPoint("log", "luna", "new");
	    app.getTracker().flush();
	    
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Without setIntent, getIntent in the following onResume would still return the intent the
		// activity was created with and miss the new moduleUuid.
		setIntent(intent);
	}

	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

	@Override
	protected void onPause() {
		// Setting the flag first makes any later showFragment call do nothing; the shake preview
		// is stopped while the activity is not in front.
		paused = true;
		super.onPause();
		app.getShakePreview().stop();
	}
	
	@Override
	protected void onStop() {
		paused = true;
		super.onStop();
	}

	public void showNoConfig(){
		// Like any showFragment call, this does nothing while paused.
		showFragment(NoConfigFragment.newInstance(), FragmentMode.REPLACE);
	}

	/**
	 * Always re-enables the title and sets it to appTitle; it needs the support action bar that
	 * onCreate installs.
	 */
	void updateTitle() {
		androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setTitle(appTitle);
	}

	// Main Fragment Control
	public void showFragment(Fragment fragment, FragmentMode mode) {

		// While paused, the request is dropped rather than deferred. This avoids committing after
		// state may have been saved, where FragmentTransaction.commit throws
		// IllegalStateException.
		if (!paused) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			// ADD places the fragment over whatever the container holds, while REPLACE removes
			// those fragments first. The BACKSTACK variants record the transaction so that back
			// undoes it.
			switch (mode) {
				case ADD:
					ft.add(R.id.container, fragment);
					break;
				case REPLACE:
					ft.replace(R.id.container, fragment);
					break;
				case ADD_WITH_BACKSTACK:
					ft.add(R.id.container, fragment);
					ft.addToBackStack(null);
					break;
				case REPLACE_WITH_BACKSTACK:
					ft.replace(R.id.container, fragment);
					ft.addToBackStack(null);
					break;
			}

			ft.commit();
		}
	}
	
	/**
	 * The dialog cannot be cancelled by touching outside it or pressing back; only OK closes it.
	 */
	private void showAlert(String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(message)
		.setCancelable(false)
		.setPositiveButton(R.string.alert_ok,new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	public void setPaused(boolean paused) {
		this.paused = paused;
	}

	public boolean isPaused() {
		return paused;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
	}
	
	/**
	 * Uses module index 1 unless the clicked view is monkeyrunner_screen_2, which uses index 2.
	 * For example, the screen-2 view selects tab 2 and opens the module at list index 2. The
	 * module list must have that index, or get throws IndexOutOfBoundsException.
	 */
	public void showFragmentForMonkeyrunnerScreenshot(View v) {
		
		int id = 1;
		switch (v.getId()) {
		case R.id.monkeyrunner_screen_2:
			id = 2;
			break;
		}

		ApptitanTabbar tabbar = app.getNavigation().getTabbar();
		// Without a tabbar the tab selection is skipped, but the fragment is still shown.
		if (tabbar != null)
			tabbar.selectTab(id);
		ModuleInfo moduleInfo = app.getNavigation().getModules().get(id);
		Fragment fragment = app.getModuleFactory().createFragment(moduleInfo);
		showFragment(fragment, FragmentMode.REPLACE_WITH_BACKSTACK);
		
	}
	
	@Override
	public void onBackPressed() {

		// The app-level back handler is tried first; the activity handles back itself only when no
		// handler is set or goBack returns false.
		if (app.getBackHandler() == null || !app.getBackHandler().goBack()) {

			// back stack deeper than the root level -> regular back navigation
			if (getSupportFragmentManager().getBackStackEntryCount() > app.getRootBackStackCount()) { 
				super.onBackPressed();
			} else {
				// At root depth, back asks whether to exit instead of popping. For example, with a
				// root count of 1 a stack of 2 entries pops, while a stack of 1 shows this dialog.
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.alert_onbackpressed_title);
				builder.setMessage(R.string.alert_onbackpressed_text)
				.setCancelable(false)
				.setPositiveButton(R.string.alert_onbackpressed_yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Clearing the launched flag makes the next onResume handle launch data
						// again.
						app.getSessionState().setLaunched(false);
						app.getShakePreview().setActive(false);
						app.getSessionState().setExitRequested(true);
						finish();
					}
				})
				.setNegativeButton(R.string.alert_onbackpressed_no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
			}
		}
	}
	
}
