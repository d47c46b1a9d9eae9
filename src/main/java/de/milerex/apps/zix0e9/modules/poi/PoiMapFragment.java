package de.milerex.apps.zix0e9.modules.poi;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import de.milerex.apps.zix0e9.R;
import de.milerex.apps.zix0e9.TitanApp;
import de.milerex.apps.zix0e9.activity.MainActivity;
import de.milerex.apps.zix0e9.modules.poi.data.PoiItem;
import de.milerex.apps.zix0e9.enums.FragmentMode;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PoiMapFragment extends Fragment implements com.google.android.gms.maps.GoogleMap.OnInfoWindowClickListener,
  OnMapReadyCallback
{

  private String title;
  private ArrayList<PoiItem> pois;
  private SupportMapFragment mapFragment;
  private com.google.android.gms.maps.GoogleMap googleMap;
  private TitanApp app;

  public PoiMapFragment() {
  }

  public static PoiMapFragment newInstance(String title, ArrayList<PoiItem> pois)
  {
    // The POI list (as JSON text with its kinds) and the title go into the arguments bundle, so a
    // fragment recreated by the system gets both back in onCreate.
    PoiMapFragment fragment = new PoiMapFragment();

    Bundle args = new Bundle();
    args.putString("title", title);
    ArrayList<String> poiJson = new ArrayList<>();
    int[] kinds = new int[pois.size()];
    for (int i = 0; i < pois.size(); i++) {
      poiJson.add(String.valueOf(pois.get(i).getJson()));
      kinds[i] = pois.get(i).getKind();
    }
    args.putStringArrayList("pois", poiJson);
    args.putIntArray("kinds", kinds);
    fragment.setArguments(args);

    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getArguments() != null) {
      title = getArguments().getString("title");
      ArrayList<String> poiJson = getArguments().getStringArrayList("pois");
      int[] kinds = getArguments().getIntArray("kinds");
      pois = new ArrayList<>();
      for (int i = 0; i < poiJson.size(); i++) {
        try {
          pois.add(new PoiItem(new JSONObject(poiJson.get(i)), kinds[i]));
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
    RelativeLayout root = (RelativeLayout) inflater.inflate(R.layout.fragment_module_poi_maps,
      container, false);
    app = TitanApp.getInstance();
    return root;
  }

  @Override
  public void onResume() {
    super.onResume();
    ((MainActivity) getActivity()).getSupportActionBar().setTitle(title);
    // setup the map if needed
    if (googleMap == null) {
      FragmentManager fragManager = getChildFragmentManager();
      mapFragment = (SupportMapFragment) fragManager.findFragmentById(R.id.map);
      if (mapFragment == null) {
        mapFragment = SupportMapFragment.newInstance();
        fragManager.beginTransaction().replace(R.id.map, mapFragment).commit();
      }
      // Registration happens only while googleMap is null, so the map is set up once per attach;
      // onPause() clears googleMap again when it removes the child map fragment.
      mapFragment.getMapAsync(this);
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager()
      .findFragmentById(R.id.map);
    if (mapFragment != null) {
      // Removing the child map fragment here means the next onResume() finds no fragment under R.id.map
      // and creates a fresh one.
      getChildFragmentManager().beginTransaction().remove(mapFragment).commit();
      googleMap = null;
    }
  }

  @Override
  public void onMapReady(com.google.android.gms.maps.GoogleMap map) {
    googleMap = map;
    if (googleMap != null) {
      map.setMyLocationEnabled(true);
      LatLngBounds.Builder bounds = new LatLngBounds.Builder();
      boolean placed = false;
      for (PoiItem poi : pois) {
        // Only items of kind 1 are placed on the map. A coordinate equal to -1 is the default from
        // PoiItem when the field is missing, so such items are skipped, and so is a real
        // coordinate of exactly -1.
        if (poi.getKind() == 1 && poi.getLat() != -1 && poi.getLng() != -1) {
          LatLng markerPosition = new LatLng(poi.getLat(), poi.getLng());
          // add poi
          com.google.android.gms.maps.model.MarkerOptions markerOptions
            = new com.google.android.gms.maps.model.MarkerOptions();
          markerOptions.title(poi.getTitle());
          markerOptions.snippet(getString(R.string.poimodule_maps_infowindow_snippet));
          markerOptions.position(markerPosition);
          map.addMarker(markerOptions);
          // Every placed marker widens the bounds. If no item qualifies, the builder stays empty
          // and the camera is left where it is, since an empty builder cannot be built.
          bounds.include(markerPosition);
          placed = true;
        }
      }
      // update the camera to show all marker
      if (placed) {
        com.google.android.gms.maps.CameraUpdate cameraUpdate = com.google.android.gms.maps.CameraUpdateFactory
          .newLatLngBounds(bounds.build(), 100);
        googleMap.moveCamera(cameraUpdate);
      }
      googleMap.setOnInfoWindowClickListener(this);
    }
  }

  @Override
  public void onInfoWindowClick(com.google.android.gms.maps.model.Marker marker) {
    for (PoiItem poi : pois) {
      // Markers are matched back to items by title; a click opens the first match's detail view.
      if (marker.getTitle().equals(poi.getTitle())) {
        PoiDetailFragment fragment = PoiDetailFragment.newInstance(poi.getTitle(), poi);
        app.getMainActivity().showFragment(fragment, FragmentMode.REPLACE_WITH_BACKSTACK);
        break;
      }
    }
  }
}
