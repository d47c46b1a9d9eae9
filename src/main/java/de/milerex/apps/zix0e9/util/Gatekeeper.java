/*
 * Turns a version-check JSON response into one of the gate states, then acts on that state against
 * the main activity when asked: no UI, a dismissible update dialog, or a full-screen page that
 * replaces the current content. updateFromJson must run first to move the gate off its initial
 * IGNORE, passable state. checkAccess can then be called repeatedly and returns whether the user
 * may continue. The nested fragment receives the store link and state as arguments and reads them
 * back in onCreate.
 */
package de.milerex.apps.zix0e9.util;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import de.milerex.apps.zix0e9.R;
import de.milerex.apps.zix0e9.activity.MainActivity;
import de.milerex.apps.zix0e9.enums.FragmentMode;

import org.json.JSONObject;

public class Gatekeeper {
	
	// Evaluates the version status delivered as JSON and either lets the user pass,
	// shows an update dialog or shows a blocking page (update needed, locked, beta locked).
	
	public static final int IGNORE = 0;
	/**
	 * IGNORE and LETPASS have no case in checkAccess, so neither produces any UI.
	 */
	public static final int LETPASS = 1;
	public static final int SHOWDIALOG = 2;
	public static final int SHOWPAGE_UPDATENEEDED = 3;
	public static final int SHOWPAGE_LOCKED = 4;
	public static final int SHOWPAGE_BETALOCKED = 5;

	/**
	 * Holds one of the constants above and starts at IGNORE.
	 */
	private int state;
	
	private Application application;
	
	// boolean false: user may not pass this gate
	private boolean passable;
	/**
	 * Kept so that repeated checkAccess calls do not stack a second dialog over one that is still
	 * showing.
	 */
	private AlertDialog updateDialog;
	
	private String availableVersion;
	/**
	 * Read with optString, so it is an empty string when the response has no "store_link".
	 */
	private String storeLink;
	
	public Gatekeeper(Application application)
	{
		this.application = application;
		state = IGNORE;
		passable = true;
	}
	
	public void updateFromJson(JSONObject json)
	{
		String currentVersionName = "";
		try {
			PackageManager manager = application.getPackageManager();
			PackageInfo info = manager.getPackageInfo(application.getPackageName(), 0);
			currentVersionName = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		availableVersion = json.optString("available_version");
		storeLink = json.optString("store_link");
		// A missing "result" defaults to "disabled", which lets the user pass with no UI. A value
		// matching none of the four branches leaves state and passable as the previous call set
		// them.
		String result = json.optString("result", "disabled");

		if(result.equals("disabled")) {
			state = IGNORE;
			passable = true;
		}
		else if(result.equals("uptodate")) {
			state = LETPASS;
			passable = true;
		}
		else if(result.equals("outdated")) {
			// An absent flag means a dismissible dialog; for example,
			// {"result":"outdated","force_update":true} gives SHOWPAGE_UPDATENEEDED with passable
			// false.
			boolean isForce = json.optBoolean("force_update", false);
			
			if(isForce) {
				state = SHOWPAGE_UPDATENEEDED;
				passable = false;
			} else {
				state = SHOWDIALOG;
				passable = true;
			}
		}
		else if(result.equals("locked")) {
			state = SHOWPAGE_LOCKED;
			passable = false;
		}
	}
	
	public boolean checkAccess(MainActivity activity)
	{
		// IGNORE and LETPASS fall straight through to returning passable.
		switch(state) {
			case SHOWDIALOG:
				showUpdateDialog(activity);
				Log.d("Gatekeeper", "Update yo app, pls :*");
				break;
			case SHOWPAGE_UPDATENEEDED:
				// REPLACE swaps the current content for the blocking page, and the method then
				// returns false for this state.
				activity.showFragment(GatekeeperFragment.newInstance(storeLink, SHOWPAGE_UPDATENEEDED), FragmentMode.REPLACE);
				Log.d("Gatekeeper", "Thou shall update! '-.-");
				break;
			case SHOWPAGE_LOCKED:
				activity.showFragment(GatekeeperFragment.newInstance(storeLink, SHOWPAGE_LOCKED), FragmentMode.REPLACE);
				Log.d("Gatekeeper", "Thou shall not pass! >.<");
				break;
			case SHOWPAGE_BETALOCKED:
				// For this state, passable chooses between the blocking page and a short toast
				// hint.
				if(passable == false) {
					activity.showFragment(GatekeeperFragment.newInstance(storeLink, SHOWPAGE_BETALOCKED), FragmentMode.REPLACE);
				} else {
					Toast.makeText(activity, R.string.gatekeeper_fragment_beta_hint, Toast.LENGTH_SHORT).show();
				}
				Log.d("Gatekeeper", "Your journey is over! :P");
				break;
		}	
		
		return passable;
	}
	
	private void showUpdateDialog(MainActivity activity)
	{
		// A new dialog is built only when none exists yet or the previous one is no longer
		// showing.
		if(updateDialog == null || updateDialog.isShowing() == false) {
			updateDialog = new AlertDialog.Builder(activity)
				.setTitle(R.string.gatekeeper_dialog_updatehint_title)
				.setMessage(R.string.gatekeeper_dialog_updatehint_message)
				.setNegativeButton(R.string.gatekeeper_dialog_updatehint_negative, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.setPositiveButton(R.string.gatekeeper_dialog_updatehint_positive, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						String appPackageName = application.getPackageName(); // getPackageName() from Context or Activity object
						// Falls back to the store page built from this app's package id; a
						// non-empty storeLink from the response overrides it.
						Uri uri = Uri.parse("http://play.google.com/store/apps/details?id="+appPackageName);
						
						if(storeLink != null && !storeLink.isEmpty()) {
							uri = Uri.parse(storeLink);
						}
						
						Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
						
						// required, since the activity is started from the application context
						goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						
					    application.startActivity(goToMarket);
					    dialog.dismiss();
					}
				})
				.show();
		}
	}
	
	/**
	 * Blocking page that makes exactly one of three containers visible, chosen by the type
	 * argument.
	 */
	public static class GatekeeperFragment extends androidx.fragment.app.Fragment {
		
		private String storeUrl;
		private int type;
		
		/**
		 * The type should be a SHOWPAGE constant; any other value leaves all three containers
		 * hidden.
		 */
		public static GatekeeperFragment newInstance(String storeUrl, int type)
		{
			GatekeeperFragment fragment = new GatekeeperFragment();
			
			// supply params as bundle
		    Bundle args = new Bundle();
		    args.putInt("type", type);
		    args.putString("url", storeUrl);
		    
		    fragment.setArguments(args);
			
		    return fragment;
		}
		
		@Override
		public void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			
			// Without arguments, type keeps its default of 0 (IGNORE), so no container becomes
			// visible.
			if(getArguments() != null) {
				type = getArguments().getInt("type");
				storeUrl = getArguments().getString("url");
			}
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
		{
			View view = inflater.inflate(R.layout.fragment_gatekeeper, container, false);
			
			LinearLayout forceUpdateContainer = (LinearLayout) view.findViewById(R.id.gatekeeper_forceupdate_container);
			LinearLayout lockdownContainer = (LinearLayout) view.findViewById(R.id.gatekeeper_lockdown_container);
			LinearLayout betaLockContainer = (LinearLayout) view.findViewById(R.id.gatekeeper_betalock_container);
			
			// hide all
			forceUpdateContainer.setVisibility(View.GONE);
			lockdownContainer.setVisibility(View.GONE);
			betaLockContainer.setVisibility(View.GONE);
			
			// Casts the host to MainActivity and hides its action bar; this code never shows the
			// bar again.
			if(((MainActivity)getActivity()).getSupportActionBar() != null) {
				((MainActivity)getActivity()).getSupportActionBar().hide();
			}
			
			switch(this.type)
			{
				case Gatekeeper.SHOWPAGE_UPDATENEEDED:
					
					forceUpdateContainer.setVisibility(View.VISIBLE);
					
					Button updateButton = (Button) view.findViewById(R.id.gatekeeper_forceupdate_updatebutton);
					updateButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							
							// Same rule as the dialog: a non-empty storeUrl argument overrides the
							// store page built from the package id.
							String appPackageName = getActivity().getPackageName(); // getPackageName() from Context or Activity object
							Uri uri = Uri.parse("http://play.google.com/store/apps/details?id="+appPackageName);
							
							if(storeUrl != null && !storeUrl.isEmpty()) {
								uri = Uri.parse(storeUrl);
							}
							
							Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
							
							goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							
						    getActivity().startActivity(goToMarket);
						}
					});
					
					break;
					
				case Gatekeeper.SHOWPAGE_LOCKED:
					
					lockdownContainer.setVisibility(View.VISIBLE);
					
					break;
					
				case Gatekeeper.SHOWPAGE_BETALOCKED:
					
					betaLockContainer.setVisibility(View.VISIBLE);
					
					break;
			}
			
			return view;
		}
	}
}
