/*
 * Inflates the static loading layout that MainActivity uses as its splash screen while no valid
 * configuration exists; newInstance only attaches an empty arguments bundle.
 */
package de.milerex.apps.zix0e9.fragment;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.milerex.apps.zix0e9.R;

public class LoadingFragment extends Fragment {

	public static LoadingFragment newInstance() {
		LoadingFragment fragment = new LoadingFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_loading, container, false);
		return rootView;
	}

}
