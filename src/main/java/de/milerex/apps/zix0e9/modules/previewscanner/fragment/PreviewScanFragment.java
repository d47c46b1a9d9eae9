/*
 * Lists stored preview scans from the PreviewScanDao under a header view that holds the new-scan
 * button and the all and favorites filter buttons. loadScans is the single refresh path: it
 * re-queries the DAO in scan-date order for mode 0 (all) or any other mode (favorites only),
 * refills the adapter, marks the matching filter button and sets the header's visibility.
 * Toggling, deleting one scan and deleting all each write to the DAO and then call loadScans with
 * the current mode. A new scan goes through a camera permission check and the zxing
 * IntentIntegrator; its result, or a stored scan the user taps, is handed to the app's shake
 * preview with saving switched on or off. onCreateView must run initViews, setUpList and
 * setUpListeners in that order, since each one uses the fields set by the one before.
 */
package de.milerex.apps.zix0e9.modules.previewscanner.fragment;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.melnykov.fab.FloatingActionButton;

import de.milerex.apps.zix0e9.R;
import de.milerex.apps.zix0e9.TitanApp;
import de.milerex.apps.zix0e9.activity.MainActivity;
import de.milerex.apps.zix0e9.database.dao.PreviewScan;
import de.milerex.apps.zix0e9.database.dao.PreviewScanDao;
import de.milerex.apps.zix0e9.modules.previewscanner.adapter.ScanListAdapter;
import de.milerex.apps.zix0e9.util.LoadingIndicator;
import de.milerex.apps.zix0e9.uielements.ApptitanButtonFlat;
import de.milerex.apps.zix0e9.uielements.ApptitanListView;

import java.util.List;

public class PreviewScanFragment extends Fragment
{

  private TitanApp app;
  /**
   * Value of the last scan sent to the preview, whether newly scanned or opened from the list.
   */
  private String scanResult;
  // db
  private PreviewScanDao scanDao;
  /**
   * Result of the latest query. Positions from the list's click listeners count the header as 0,
   * so scan i of this list sits at list position i + 1.
   */
  private List<PreviewScan> scans;
  private Handler handler;
  // ui elements
  private LinearLayout rootLayout;
  private LinearLayout buttonRow;
  private LinearLayout headerSeparator;
  private FloatingActionButton newScanButton;
  private ApptitanButtonFlat allScansButton;
  private ApptitanButtonFlat favoriteScansButton;
  private ApptitanListView listView;
  private View headerView;
  private String title;
  private ScanListAdapter adapter;
  /**
   * 0 means all scans and 1 means favorites; only loadScans changes it after onCreate, so every
   * refresh keeps the tab the user picked.
   */
  private int scanMode;

  public PreviewScanFragment() {
  }

  public static PreviewScanFragment newInstance(String title) {
    PreviewScanFragment fragment = new PreviewScanFragment();

    Bundle args = new Bundle();
    args.putString("fragTitle", title);
    // New instances always start on the all-scans list.
    args.putInt("activeScanList", 0);
    fragment.setArguments(args);

    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getArguments() != null) {
      scanMode = getArguments().getInt("activeScanList");
      title = getArguments().getString("fragTitle");
    }
    // The instance and its fields survive configuration changes, so scanMode is kept even though
    // the arguments still say 0.
    setRetainInstance(true);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
    rootLayout = (LinearLayout) inflater.inflate(R.layout.fragment_module_previewscanner,
      container, false);
    // Inflated apart from the root and added to the list as a header in setUpList, so it scrolls
    // with the rows.
    headerView = View.inflate(getActivity(), R.layout.fragment_module_previewscanner_headerview,
      null);
    app = TitanApp.getInstance();
    scanDao = app.getDaoSession().getPreviewScanDao();
    // Shown while the first query runs and dismissed at the end of setUpList.
    LoadingIndicator.show(app.getMainActivity());

    // Message 1 scrolls so the first scan row, just below the headers, is at the top; it is posted
    // to the list so it runs after pending layout work.
    handler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
        switch (msg.what) {
          case 1:
            listView.post(new Runnable() {
              @Override
              public void run() {
                listView.setSelection(listView.getHeaderViewsCount());
              }
            });
            break;
        }
      }
    };
    initViews();
    setUpList();
    setUpListeners();
    return rootLayout;
  }

  @Override
  public void onResume() {
    super.onResume();
    ((MainActivity) getActivity()).getSupportActionBar().setTitle(title);
  }

  private void initViews() {
    // Only the list lives in the root layout; the buttons, the button row and the separator are
    // looked up in the header view.
    listView = (ApptitanListView) rootLayout.findViewById(R.id.previewscanner_listview);
    // buttons
    newScanButton = (FloatingActionButton) headerView
      .findViewById(R.id.scanner_new_scan_button);
    allScansButton = (ApptitanButtonFlat) headerView
      .findViewById(R.id.previewscanner_all_scans_button);
    favoriteScansButton = (ApptitanButtonFlat) headerView
      .findViewById(R.id.previewscanner_favorite_scans_button);
    buttonRow = (LinearLayout) headerView.findViewById(R.id.scan_buttonrow);
    headerSeparator = (LinearLayout) headerView.findViewById(R.id.header_bottom_seperator);
  }

  private void setUpList() {
    // set up scan list adapter
    scans = scanDao.queryBuilder().orderAsc(PreviewScanDao.Properties.ScanDate).build().list();
    adapter = new ScanListAdapter(app, this,
      R.layout.item_module_previewscanner_scanlist, scans);
    // The header is added before setAdapter, which older platform versions require.
    listView.addHeaderView(headerView);
    listView.setAdapter(adapter);
    int accentColor = app.getThemeApplier().getFontHighlight();
    newScanButton.setColorNormal(accentColor);
    headerSeparator.setBackgroundColor(accentColor);
    // With no stored scans the filter buttons and the separator are hidden, but INVISIBLE keeps
    // their space in the header.
    if (scans.isEmpty()) {
      headerSeparator.setVisibility(View.INVISIBLE);
      buttonRow.setVisibility(View.INVISIBLE);
    } else {
      headerSeparator.setVisibility(View.VISIBLE);
      buttonRow.setVisibility(View.VISIBLE);
    }
    loadScans(scanMode);
    LoadingIndicator.dismiss();
  }

  private void setUpListeners() {

    newScanButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v) {
        // Check for permission if needed
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
          startScanner();
        } else {
          if (getActivity().checkSelfPermission(android.Manifest.permission.CAMERA)
            != PackageManager.PERMISSION_GRANTED) {
            // If the user has denied the permission before, a toast tells why; then it requests
            // the permission with code 2, which is handled at the end of the class.
            if (shouldShowRequestPermissionRationale(android.Manifest.permission.CAMERA)) {
              Toast.makeText(getActivity(), getString(R.string.apptitan_no_permission),
                Toast.LENGTH_SHORT).show();
            }
            // Request code 2 is the value checked in onRequestPermissionsResult.
            requestPermissions(new String[]{android.Manifest.permission.CAMERA},
              2);
          } else {
            startScanner();
          }
        }
      }
    });

    allScansButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v) {
        loadScans(0);
      }
    });

    favoriteScansButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v) {
        loadScans(1);
      }
    });

    listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      @Override
      public void onItemClick(AdapterView<?> parent, final View view, int position,
                              long id) {
        final PreviewScan clickedScan = (PreviewScan) parent.getItemAtPosition(position);
        if (clickedScan == null || clickedScan.getId() == -1) {
          // the header view or the empty placeholder item, nothing to open
        } else {
          // The list position, header included, is passed on; openScan removes the header offset
          // itself.
          openScan(position);
        }
      }
    });

    listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
    {
      @Override
      public boolean onItemLongClick(AdapterView<?> parent, View view, final int position,
                                     long id) {
        boolean success = false;
        PreviewScan longClickedScan = (PreviewScan) parent.getItemAtPosition(position);
        if (longClickedScan == null || longClickedScan.getId() == -1) {
          // the header view or the empty placeholder item, nothing to delete
        } else {
          // Option 0 deletes only the pressed scan and option 1 deletes every stored scan; the
          // positive button just closes the dialog.
          new MaterialDialog.Builder(getActivity())
            .title(R.string.previewitem_dialog_delete_select_title)
            .items(R.array.previewitem_dialog_delete_options)
            .itemsCallback(new MaterialDialog.ListCallback()
            {
              @Override
              public void onSelection(MaterialDialog dialog,
                                        View view, int which, CharSequence text) {
                if (which == 0)
                  deleteScan(position);
                if (which == 1)
                  deleteAllScans();
              }
            })
            .onPositive(new MaterialDialog.SingleButtonCallback()
            {
              @Override
              public void onClick(MaterialDialog dialog,
                                          DialogAction which) {
                dialog.dismiss();
              }
            }).show();
          // Returning true consumes the long press, so no item click is fired for it.
          success = true;
        }

        return success;
      }
    });
  }

  /**
   * Example: the second scan row is list position 2 and maps to scans index 1; position 0, the
   * header, is ignored.
   */
  public void openScan(int position) {
    // position 0 is the header view, the scans start at 1
    if (position > 0) {
      PreviewScan scan = scans.get(position - 1);
      // Saving is switched off because this scan already exists in the database.
      app.getShakePreview().setSaveScan(false);
      scanResult = scan.getScanValue();
      // Dismissing this indicator is left to the shake preview code, which is not called here.
      LoadingIndicator.show(getActivity());
      app.getShakePreview().requestPreviewToken(getActivity(), scanResult);
    }
  }

  /**
   * Called from the adapter's star with an adapter position, which has no header, so it indexes
   * scans with no offset, unlike openScan and deleteScan.
   */
  public void toggleFavorite(int position) {
    PreviewScan scan = scans.get(position);
    scan.setIsFavorite(!scan.getIsFavorite());
    // Writes the flipped flag back to the same database row, matched by its key.
    scanDao.insertOrReplace(scan);
    // update the view
    loadScans(scanMode);
  }

  /**
   * Takes a list position from the long-click dialog, so the header offset is removed the same way
   * as in openScan.
   */
  public void deleteScan(int position) {
    // decrement for the header view
    if (position > 0) {
      PreviewScan scan = scans.get(position - 1);
      scanDao.delete(scan);
      loadScans(scanMode);
    }
  }

  public void deleteAllScans() {
    scanDao.deleteAll();
    loadScans(scanMode);
  }

  /**
   * Any value other than 0 is treated as favorites. The fields are replaced by a new query, and
   * the adapter is cleared and refilled from that result.
   */
  void loadScans(int whichScans) {
    if (whichScans == 0) {
      scans = scanDao.queryBuilder().orderAsc(PreviewScanDao.Properties.ScanDate)
        .build().list();
      favoriteScansButton.setSelected(false);
      allScansButton.setSelected(true);
      scanMode = 0;
    } else {
      scans = scanDao.queryBuilder().where(PreviewScanDao.Properties.IsFavorite.eq(true))
        .orderAsc(PreviewScanDao.Properties.ScanDate).build().list();
      allScansButton.setSelected(false);
      favoriteScansButton.setSelected(true);
      scanMode = 1;
    }

    adapter.clear();
    for (PreviewScan scan : scans) {
      adapter.add(scan);
      // The adapter is told its data is invalid after each add, so the list rebuilds its views.
      adapter.notifyDataSetInvalidated();
    }
    // if there are no scans on favorite tab, display the empty view
    if (scanMode == 1 && adapter.getCount() == 0) {
      // An empty favorites tab gets one placeholder with id -1, which the adapter draws with the
      // empty layout and both click listeners skip.
      PreviewScan emptyScan = new PreviewScan();
      emptyScan.setId((long) -1);
      adapter.add(emptyScan);
      adapter.notifyDataSetInvalidated();
    } else if (scanMode == 0 && scans.isEmpty()) {
      // no scans at all: hide the separator and buttons
      headerSeparator.setVisibility(View.INVISIBLE);
      buttonRow.setVisibility(View.INVISIBLE);
    } else {
      headerSeparator.setVisibility(View.VISIBLE);
      buttonRow.setVisibility(View.VISIBLE);
    }
  }

  void startScanner() {
    // Dismissed in onActivityResult when the scan is cancelled.
    LoadingIndicator.show(getActivity());
    com.google.zxing.integration.android.IntentIntegrator integrator
      = com.google.zxing.integration.android.IntentIntegrator.forSupportFragment(this);
    // An empty prompt leaves the scanner screen with no text.
    integrator.setPrompt("").initiateScan();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    com.google.zxing.integration.android.IntentResult result
      = com.google.zxing.integration.android.IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
    if (result != null) {
      // No contents means the scanner was closed without reading a code.
      if (result.getContents() == null) {
        LoadingIndicator.dismiss();
        Toast.makeText(getActivity(), R.string.previewscanner_scan_aborted_manually,
          Toast.LENGTH_SHORT).show();
      } else {
        // save the result in a variable out of this
        // method's scope so it can be loaded
        scanResult = result.getContents();
        // Saving is switched on because this is a new scan, unlike openScan, which replays a
        // stored one.
        app.getShakePreview().setSaveScan(true);
        app.getShakePreview().requestPreviewToken(getActivity(), scanResult);
      }
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    switch (requestCode) {
      // Matches the request code used by the new-scan button; a grant here starts the scanner
      // without a second tap.
      case 2: {
        // An interrupted request answers with empty arrays; exactly one permission was requested.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          startScanner();
        } else {
          Toast.makeText(getActivity(), getString(R.string.apptitan_no_permission),
            Toast.LENGTH_SHORT).show();
        }
        return;
      }
    }
  }
}
