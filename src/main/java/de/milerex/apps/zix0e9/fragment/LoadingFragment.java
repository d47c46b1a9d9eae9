package de.milerex.apps.zix0e9.fragment;

import android.os.Bundle;
import android.support.v4.b.m;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.milerex.apps.zix0e9.R;

/**
 * Placeholder screen shown while no config has loaded yet.
 */
public class LoadingFragment extends m {

	public static LoadingFragment newInstance() {
		LoadingFragment fragment = new LoadingFragment();
		Bundle args = new Bundle();
		fragment.g(args);
		return fragment;
	}

	@Override
	public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout is not attached here, the fragment manager adds it to the container.
		View rootView = inflater.inflate(R.layout.fragment_loading, container, false);
		return rootView;
	}

}
