package de.milerex.apps.zix0e9.modules.poi;

import android.os.Bundle;
import android.support.v4.b.m;
import android.support.v4.b.r;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.e;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import de.milerex.apps.zix0e9.R;
import de.milerex.apps.zix0e9.TitanApp;
import de.milerex.apps.zix0e9.activity.MainActivity;
import de.milerex.apps.zix0e9.modules.poi.data.PoiItem;
import de.milerex.apps.zix0e9.enums.FragmentMode;

import java.util.ArrayList;

public class PoiMapFragment extends m implements com.google.android.gms.maps.c.a_2,
  e
{

  private String title;
  private ArrayList<PoiItem> pois;
  private SupportMapFragment mapFragment;
  private com.google.android.gms.maps.c googleMap;
  private TitanApp app;

  public PoiMapFragment() {
  }

  public static PoiMapFragment newInstance(String title, ArrayList<PoiItem> pois)
  {
    // The POI list and title live only in fields, not in the arguments bundle, so a fragment
    // recreated by the system comes back with both null.
    PoiMapFragment fragment = new PoiMapFragment();

    fragment.pois = pois;
    fragment.title = title;

    Bundle args = new Bundle();
    fragment.g(args);

    return fragment;
  }

  @Override
  public void a(Bundle savedInstanceState) {
    super.a(savedInstanceState);
    if (g() != null) {
    }
  }

  @Override
  public View a(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
    RelativeLayout root = (RelativeLayout) inflater.inflate(R.layout.fragment_module_poi_maps,
      container, false);
    app = TitanApp.getInstance();
    return root;
  }

  @Override
  public void p() {
    super.p();
    ((MainActivity) i()).f().a(title);
    // setup the map if needed
    if (googleMap == null) {
      r fragManager = l();
      mapFragment = (SupportMapFragment) fragManager.a(R.id.map);
      if (mapFragment == null) {
        mapFragment = SupportMapFragment.a();
        fragManager.a().b(R.id.map, mapFragment).b();
      }
      // Registration happens only while googleMap is null, so the map is set up once per attach;
      // q() clears googleMap again when it removes the child map fragment.
      mapFragment.a((e) this);
    }
  }

  @Override
  public void q() {
    super.q();
    SupportMapFragment mapFragment = (SupportMapFragment) l()
      .a(R.id.map);
    if (mapFragment != null) {
      // Removing the child map fragment here means the next p() finds no fragment under R.id.map
      // and creates a fresh one.
      l().a().a(mapFragment).b();
      googleMap = null;
    }
  }

  @Override
  public void a(com.google.android.gms.maps.c map) {
    googleMap = map;
    if (googleMap != null) {
      map.a(true);
      LatLngBounds.a_2 bounds = new LatLngBounds.a_2();
      for (PoiItem poi : pois) {
        // Only items of kind 1 are placed on the map. A coordinate equal to -1 is the default from
        // PoiItem when the field is missing, so such items are skipped, and so is a real
        // coordinate of exactly -1.
        if (poi.getKind() == 1 && poi.getLat() != -1 && poi.getLng() != -1) {
          LatLng markerPosition = new LatLng(poi.getLat(), poi.getLng());
          // add poi
          com.google.android.gms.maps.model.d markerOptions
            = new com.google.android.gms.maps.model.d();
          markerOptions.a(poi.getTitle());
          markerOptions.b(a(R.string.poimodule_maps_infowindow_snippet));
          markerOptions.a(markerPosition);
          map.a(markerOptions);
          // Every placed marker widens the bounds. If no item qualifies, the builder stays empty
          // and building it at the camera step can fail.
          bounds.a(markerPosition);
        }
      }
      // update the camera to show all marker
      com.google.android.gms.maps.a_2 cameraUpdate = com.google.android.gms.maps.b_2
        .a(bounds.a(), 100);
      googleMap.a(cameraUpdate);
      googleMap.a(this);
    }
  }

  @Override
  public void a(com.google.android.gms.maps.model.c marker) {
    for (PoiItem poi : pois) {
      // Markers are matched back to items by title. Items that share a title each open a detail
      // view for a single click.
      if (marker.a().equals(poi.getTitle())) {
        PoiDetailFragment fragment = PoiDetailFragment.newInstance(poi.getTitle(), poi);
        app.getMainActivity().showFragment(fragment, FragmentMode.REPLACE_WITH_BACKSTACK);
      }
    }
  }
}
