/*
 * Shows the navigation modules as a grid, and on a tap opens the tapped module's fragment through
 * MainActivity with back-stack replacement. The grid is rebuilt on every onResume from the
 * navigation's current module list. The action bar title becomes the shake preview's app name
 * while that preview is active, and the activity's appTitle otherwise. The tapped position is
 * written into the fragment's arguments, so when the view is recreated after going back,
 * onCreateView reads it and the grid returns to that cell.
 */
package de.milerex.apps.zix0e9.fragment;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import de.milerex.apps.zix0e9.R;
import de.milerex.apps.zix0e9.TitanApp;
import de.milerex.apps.zix0e9.adapter.DashboardAdapter;
import de.milerex.apps.zix0e9.activity.MainActivity;
import de.milerex.apps.zix0e9.enums.FragmentMode;
import de.milerex.apps.zix0e9.model.ModuleInfo;

import java.util.ArrayList;
import java.util.List;

public class DashboardFragment extends Fragment {

	private LinearLayout rootView;
	private TitanApp app;

	private GridView gridView;
	private DashboardAdapter adapter;
	private List<ModuleInfo> modules;
	/**
	 * Set in onCreateView; the click listener uses it to save the tapped position into this
	 * fragment's arguments.
	 */
	private DashboardFragment self;

	private int scrollPosition;

	/**
	 * The empty arguments bundle is required, because onCreateView and the click listener call
	 * getArguments without a null check.
	 */
	public static DashboardFragment newInstance() {
		DashboardFragment fragment = new DashboardFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = (LinearLayout) inflater.inflate(R.layout.fragment_dashboard, container, false);
		app = TitanApp.getInstance();
		self = this;
		// Defaults to 0 on first display. After a tap on the fourth cell it reads 3, and
		// setSelection scrolls back there.
		scrollPosition = self.getArguments().getInt("current_position", 0);
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rebuilding on every resume picks up any change in the navigation's module list.
		findViews();
	}

	private void findViews() {
		gridView = (GridView) rootView.findViewById(R.id.dashboard_gridview);
		loadItems();
	}

	private void bindAdapter() {
		adapter = new DashboardAdapter(app, R.layout.item_dashboard_gridview, modules);
		gridView.setAdapter(adapter);
		MainActivity mActivity = (MainActivity) getActivity();
		// While the shake preview is active its app name takes precedence over the activity's own
		// title.
		String title = app.getShakePreview().isActive() ? app.getShakePreview().getAppName() : mActivity.appTitle;
		mActivity.getSupportActionBar().setTitle(title);
	}

	private void loadItems() {
		modules = new ArrayList<ModuleInfo>();
		modules = app.getNavigation().getModules();
		
		if(gridView != null) {
			bindAdapter();
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View itemView, int position,
						long id) {
					// The position indexes the same list that the adapter draws, so the tapped
					// cell and the opened module match.
					ModuleInfo moduleInfo = modules.get(position);
					self.getArguments().putInt("current_position", position);
					Fragment fragment = app.getModuleFactory().createFragment(moduleInfo);
					((MainActivity) getActivity()).showFragment(fragment, FragmentMode.REPLACE_WITH_BACKSTACK);
				}
			});
			modules = app.getNavigation().getModules();
			adapter = new DashboardAdapter(app, R.layout.item_dashboard_gridview, modules);
			gridView.setAdapter(adapter);
			adapter = (DashboardAdapter) gridView.getAdapter();
			adapter.notifyDataSetChanged();
			// stay on scrollposition
			gridView.setSelection(scrollPosition);
		}

	}
	
}
