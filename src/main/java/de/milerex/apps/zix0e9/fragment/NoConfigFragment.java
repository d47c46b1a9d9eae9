/*
 * Shows the no-configuration screen with a reload button. When a tap finds the network available,
 * it shows the loading indicator and queues a ConfigSyncHandler on the shared request queue.
 * Without a network it shows an alert that only OK closes, and nothing is queued.
 */
package de.milerex.apps.zix0e9.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.milerex.apps.zix0e9.R;
import de.milerex.apps.zix0e9.TitanApp;
import de.milerex.apps.zix0e9.sync.ConfigSyncHandler;
import de.milerex.apps.zix0e9.uielements.ApptitanButton;
import de.milerex.apps.zix0e9.util.LoadingIndicator;
import de.galdebex.android.lunamas.util.NetworkUtil;

public class NoConfigFragment extends Fragment {

	public static NoConfigFragment newInstance() {
		NoConfigFragment fragment = new NoConfigFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_no_config, container, false);
		ApptitanButton reloadButton = ((ApptitanButton) rootView.findViewById(R.id.no_config_reload_button));
		reloadButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				TitanApp app = TitanApp.getInstance();
				// The network is checked at tap time, so a connection restored after this screen
				// appeared is detected.
				if(NetworkUtil.isNetworkAvailable(app)) {
					// The indicator appears before the request is queued, so feedback starts at
					// the moment of the tap.
					LoadingIndicator.show(getActivity());
					app.getLunamas().getRequestQueue().add(new ConfigSyncHandler(app));
				} else {
					// Nothing is retried after this alert; the user must tap reload again once
					// connected.
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setTitle(R.string.network_unavailable_long);
					builder.setMessage(R.string.network_unavailable_no_config)
					.setCancelable(false)
					.setPositiveButton(R.string.alert_ok,new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
					AlertDialog alert = builder.create();
					alert.show();
				}
			}
		});
		return rootView;
	}

}
