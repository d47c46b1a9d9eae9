/*
 * Lists the QR scans stored in the local database beneath a header with an optional image, an info
 * text, a scan button and two buttons that switch between all scans and favorites. The scan button
 * asks for camera permission when needed and launches the ZXing scanner, and a returned value is
 * stored as a new scan and opened in the result screen. The fragment keeps the current scans list
 * and the active mode, and every toggle or delete writes to the database and then reloads that
 * list. List view positions count the header as row 0, while adapter positions do not.
 */
package de.milerex.apps.zix0e9.modules.qrcodescanner.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.facebook.drawee.drawable.ScalingUtils;
import com.melnykov.fab.FloatingActionButton;

import de.milerex.apps.zix0e9.R;
import de.milerex.apps.zix0e9.TitanApp;
import de.milerex.apps.zix0e9.activity.MainActivity;
import de.milerex.apps.zix0e9.enums.FragmentMode;
import de.milerex.apps.zix0e9.database.dao.QrCodeScan;
import de.milerex.apps.zix0e9.database.dao.QrCodeScanDao;
import de.milerex.apps.zix0e9.modules.qrcodescanner.adapter.QrCodeScanListAdapter;
import de.milerex.apps.zix0e9.util.ImageUrlHelper;
import de.milerex.apps.zix0e9.util.JsonDownloader;
import de.milerex.apps.zix0e9.util.LoadingIndicator;
import de.milerex.apps.zix0e9.uielements.ApptitanButtonFlat;
import de.milerex.apps.zix0e9.uielements.ApptitanListView;
import de.milerex.apps.zix0e9.uielements.ApptitanTextView;
import de.milerex.apps.zix0e9.uielements.titanList.TitanImageView;
import de.galdebex.android.toolbox.media.image.scaling.ImageScale;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QrCodeScannerFragment extends Fragment implements JsonDownloader.JsonResultListener {

    private LinearLayout rootView;
    private View headerView;

    private TitanApp app;

    private String fragTitle;
    private String parameter;
    private String uuid;
    /**
     * Parsed item configuration from the arguments; refreshViews reads its meta block for the
     * header image and its parameter object for the info text.
     */
    private JSONObject itemJson;

    private TitanImageView headerImage;
    private ImageView headerImageFallback;

    private ApptitanListView listView;
    private ApptitanTextView infoText;

    private FloatingActionButton newScanButton;

    private LinearLayout buttonRow;
    private ApptitanButtonFlat allScansButton;
    private ApptitanButtonFlat favoriteScansButton;
    private LinearLayout headerSeparator;

    private QrCodeScanDao scanDao;
    private List<QrCodeScan> scans;
    private QrCodeScanListAdapter adapter;
    /**
     * 0 shows all scans and 1 only favorites; it starts from the arguments and is updated by
     * showScanList.
     */
    private int activeScanList;
    private String selectedText;

    public static QrCodeScannerFragment newInstance(String fragTitle, JSONObject json) {
        QrCodeScannerFragment f = new QrCodeScannerFragment();

        Bundle args = new Bundle();
        args.putString("fragTitle", fragTitle);
        // The JSON travels as a string because a bundle cannot hold a JSONObject; onCreate parses
        // it back.
        args.putString("itemJsonObject", json.toString());
        args.putInt("activeScanList", 0);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            String itemJsonString = getArguments().getString("itemJsonObject");
            try {
                itemJson = new JSONObject(itemJsonString);
                uuid = itemJson.optString("uuid");
                parameter = itemJson.optString("parameter");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            fragTitle = getArguments().getString("fragTitle");
            activeScanList = getArguments().getInt("activeScanList");
        }

        // Keeps the instance across configuration changes, so itemJson and activeScanList survive
        // while onCreateView rebuilds the views.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = (LinearLayout) inflater.inflate(R.layout.fragment_module_qrcodescanner, container, false);
        // The header is inflated on its own because it is added to the list as a header row rather
        // than being part of the fragment layout.
        headerView = View.inflate(getActivity(),R.layout.fragment_module_qrcodescanner_headerview,null);

        app = TitanApp.getInstance();

        scanDao = app.getDaoSession().getQrCodeScanDao();

        // Shown here and dismissed at the end of refreshViews, which runs synchronously within
        // this method.
        LoadingIndicator.show(app.getMainActivity());

        // Order matters: refreshViews and setListeners use the views that bindViews looks up.
        bindViews();
        refreshViews();
        setListeners();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(fragTitle);
    }

    private void bindViews() {


        // list view
        listView = (ApptitanListView) rootView.findViewById(R.id.qrcodescanner_listview);

        // header image
        headerImage = (TitanImageView) headerView.findViewById(R.id.qrcodescanner_apptitan_image);
        headerImageFallback = (ImageView) headerView.findViewById(R.id.qrcodescanner_apptitan_image_fallback);
        // header description text
        infoText = (ApptitanTextView) headerView.findViewById(R.id.qrcodescanner_info_textview);


        // FAB new scan button
        newScanButton = (FloatingActionButton) headerView.findViewById(R.id.qrcodescanner_new_scan_button);
        // button bar
        buttonRow = (LinearLayout) headerView.findViewById(R.id.qrcode_scan_buttonrow);
        // button all scans
        allScansButton = (ApptitanButtonFlat) headerView.findViewById(R.id.qrcodescanner_all_scans_button);
        // favorite scan button
        favoriteScansButton = (ApptitanButtonFlat) headerView.findViewById(R.id.qrcodescanner_favorite_scans_button);



        headerSeparator = (LinearLayout) headerView.findViewById(R.id.header_bottom_seperator);

    }

    private void refreshViews() {

        // The theme's bar color tints the scan button and the separator under the header.
        int color = app.getThemeApplier().getBarColor();
        newScanButton.setColorNormal(color);
        headerSeparator.setBackgroundColor(color);

        //Display imageview
        headerImage.setVisibility(View.GONE);
        // Both images start hidden. With meta but no header_image block neither image is shown;
        // with header_image but no src only the fallback is shown; without meta the fallback is
        // shown.
        headerImageFallback.setVisibility(View.GONE);
        // if meta-block exists in item-json
        JSONObject meta = itemJson.optJSONObject("meta");
        if (meta != null) {
            // check if there is a header image set for this item in the meta-block
            JSONObject headerImageJson = meta.optJSONObject("header_image");
            if (headerImageJson != null) {
                // if there is a header image: optimize it for display
                String src = headerImageJson.optString("src", null);
                // The null default passed to optString makes a missing src reach this null check
                // and take the fallback branch.
                if (src != null) {
                    String imageUrl = ImageUrlHelper.resolveImageUrl(src, ImageScale.SCALE_TO_WIDTH);
                    // show the image using the "Fit Center" scaling-type
                    headerImage
                            .setImageUrl(imageUrl)
                            .setScaleType(ScalingUtils.ScaleType.FIT_CENTER)
                            .load();
                    // change visibility from gone to visible
                    headerImage.setVisibility(View.VISIBLE);
                } else {
                    headerImageFallback.setVisibility(View.VISIBLE);
                }
            }
        }else{
            headerImageFallback.setVisibility(View.VISIBLE);
        }


        // The info text comes from a parameter object; without one the text view is hidden.
        JSONObject parameterJson = itemJson.optJSONObject("parameter");
        if(parameterJson!=null){
            String text = parameterJson.optString("text");
            infoText.setString(text);
        }else{
            infoText.setVisibility(View.GONE);
        }

        // Oldest scans come first. An empty table hides the separator and button row with
        // INVISIBLE, which keeps their space in the header.
        scans = scanDao.queryBuilder().orderAsc(QrCodeScanDao.Properties.ScanDate).build().list();
        if(scans.isEmpty()){
            headerSeparator.setVisibility(View.INVISIBLE);
            buttonRow.setVisibility(View.INVISIBLE);
        }else{
            headerSeparator.setVisibility(View.VISIBLE);
            buttonRow.setVisibility(View.VISIBLE);
        }

        // The adapter gets the application context and this fragment, which it calls back when a
        // star is tapped.
        adapter = new QrCodeScanListAdapter(app, this, R.layout.item_module_qrcodescanner_scanlist, scans);

        // The header is added before the adapter is set, which older list views require; it then
        // occupies list position 0.
        listView.addHeaderView(headerView);
        listView.setAdapter(adapter);


        // Applies the saved mode, which queries the list again and refreshes the adapter and the
        // button row.
        showScanList(activeScanList);

        LoadingIndicator.dismiss();
    }

    @Override
    public void onArrayLoaded(JSONArray jsonArray) {
        // Any non-null array result triggers a full rebuild of the header and the list.
        if (jsonArray != null) {
            refreshViews();
        }
    }

    @Override
    public void onObjectLoaded(JSONObject json) {
        // do nothing
    }

    /**
     * Start the QR scanner
     */
    void startScan()
    {
        // The scanner's result comes back through onActivityResult below.
        com.google.zxing.integration.android.IntentIntegrator.forSupportFragment(this).setPrompt("").initiateScan();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        // parseActivityResult returns null for results that belong to other requests, so those are
        // ignored here.
        com.google.zxing.integration.android.IntentResult result = com.google.zxing.integration.android.IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);

        MainActivity activity = app.getMainActivity();
        activity.setPaused(false);

        if(result != null)
        {
            // Null contents mean the user left the scanner without reading a code.
            if(result.getContents() == null)
            {
                Toast.makeText(getActivity(), R.string.previewscanner_scan_aborted_manually, Toast.LENGTH_SHORT).show();
            }
            else
            {
                QrCodeScan newScan = new QrCodeScan();
                newScan.setScanValue(result.getContents());
                // Stored with the current epoch-millisecond time, which the list sorts on and the
                // adapter formats.
                newScan.setScanDate(System.currentTimeMillis());
                newScan.setIsFavorite(false);
                scanDao.insertInTx(new QrCodeScan[]{newScan});
                // The raw contents, not a database copy, go to the result screen, which replaces
                // this fragment and is added to the back stack.
                activity.showFragment(QrCodeResultFragment.newInstance("Scan Ergebnis", result.getContents()), FragmentMode.REPLACE_WITH_BACKSTACK);
            }
        }
    }

    /**
     * To display all scans or only favorite scans, set listType to 0 or 1
     * @param listType
     */
    void showScanList(int listType){

        // Any value other than 0 selects favorites, so showScanList(2) behaves like
        // showScanList(1) and stores 1.
        if(listType == 0){
            scans = scanDao.queryBuilder().orderAsc(QrCodeScanDao.Properties.ScanDate).build().list();
            favoriteScansButton.setSelected(false);
            allScansButton.setSelected(true);
            activeScanList = 0;
        }else{
            scans = scanDao.queryBuilder().where(QrCodeScanDao.Properties.IsFavorite.eq(true)).orderAsc(QrCodeScanDao.Properties.ScanDate).build().list();
            allScansButton.setSelected(false);
            favoriteScansButton.setSelected(true);
            activeScanList = 1;
        }

        // The adapter's rows are replaced from the new query in the same order, so adapter
        // position n matches scans.get(n), apart from the placeholder.
        adapter.clear();

        for(QrCodeScan scan: scans){
            adapter.add(scan);
            adapter.notifyDataSetInvalidated();
        }

        // An empty favorites list gets a placeholder with id -1 that only the adapter holds, so
        // scans stays empty and no handler reaches it by index. The button row stays visible in
        // this case, so the all-scans button can still be tapped.
        if(activeScanList == 1 && adapter.getCount() == 0)
        {
            QrCodeScan emptyScan = new QrCodeScan();
            emptyScan.setId((long) -1);
            adapter.add(emptyScan);
            adapter.notifyDataSetInvalidated();
        }
        else if(activeScanList == 0 && scans.isEmpty()){
            headerSeparator.setVisibility(View.INVISIBLE);
            buttonRow.setVisibility(View.INVISIBLE);
        }else{
            headerSeparator.setVisibility(View.VISIBLE);
            buttonRow.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Set listener
     */
    private void setListeners()
    {

        // fab listener to start the camera view
        newScanButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Below API 23 (M) the camera permission is granted at install, so the scanner
                // starts at once.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                {
                    startScan();
                }
                else
                {
                    if (getActivity().checkSelfPermission(Manifest.permission.CAMERA)
                            != PackageManager.PERMISSION_GRANTED)
                    {
                        // When the rationale check is true, a toast tells why before the
                        // permission is requested again.
                        if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA))
                        {
                            Toast.makeText(getActivity(), getString(R.string.apptitan_no_permission), Toast.LENGTH_SHORT).show();
                        }
                        // Request code 1 is matched in onRequestPermissionsResult, which starts
                        // the scan once the permission is granted.
                        requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
                    }
                    else
                    {
                        startScan();
                    }
                }
            }
        });

        allScansButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                showScanList(0);
            }
        });

        favoriteScansButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                showScanList(1);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                QrCodeScan selectedScan = (QrCodeScan) adapterView.getItemAtPosition(i);
                // the header view has no scan
                if(selectedScan != null && selectedScan.getId() != -1)
                {
                    // i is a list view position that counts the header, so openScan shifts it by
                    // one; the id -1 check skips the empty-favorites placeholder.
                    openScan(i);
                }

            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int i, long l) {
                QrCodeScan selectedScan = (QrCodeScan) adapterView.getItemAtPosition(i);
                if(selectedScan != null && !(selectedScan.getId() == -1))
                {
                    // Option 0 deletes the pressed scan and option 1 clears the whole table; the
                    // positive button only closes the dialog.
                    new com.afollestad.materialdialogs.MaterialDialog.Builder(getActivity())
                            .title(R.string.previewitem_dialog_delete_select_title)
                            .items(R.array.previewitem_dialog_delete_options)
                            .itemsCallback(new com.afollestad.materialdialogs.MaterialDialog.ListCallback() {
                                @Override
                                public void onSelection(com.afollestad.materialdialogs.MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                    if (which == 0) {
                                        deleteScan(i);
                                    }
                                    if (which == 1) {
                                        deleteAllScans();
                                    }

                                }
                            })
                            .onPositive(new com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(com.afollestad.materialdialogs.MaterialDialog materialDialog, com.afollestad.materialdialogs.DialogAction action) {
                                    materialDialog.dismiss();
                                }
                            }).show();

                    // Returning true consumes the press so no item click follows; the header and
                    // the placeholder return false.
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Called when an entry is clicked
     * @param position
     */
    public void openScan(int position){
        // Position 0 is the header row; position 1 maps to scans.get(0), the first row of the
        // current mode.
        if(position > 0){
            selectedText = scans.get(position - 1).getScanValue();
            app.getMainActivity().showFragment(QrCodeResultFragment.newInstance("Scan Ergebnis", selectedText), FragmentMode.REPLACE_WITH_BACKSTACK);
        }
    }

    /**
     * Called when the favorite icon of an entry is clicked to switch its favorite state
     * @param position
     */
    public void toggleFavorite(int position){
        // Called from the adapter with its own position, which has no header offset, so it indexes
        // scans directly; insertOrReplace writes the flipped flag back under the same key. In
        // favorites mode the reload drops a scan that was just unfavorited.
        QrCodeScan scan = scans.get(position);
        scan.setIsFavorite(!scan.getIsFavorite());
        scanDao.insertOrReplace(scan);
        showScanList(activeScanList);
    }

    /**
     * Delete the item from database
     * @param position
     */
    public void deleteScan(int position){
        // The position comes from the long-press handler and counts the header, hence the minus
        // one.
        if(position > 0)
        {
            QrCodeScan scan = scans.get(position - 1);
            scanDao.delete(scan);
            showScanList(activeScanList);
        }
    }

    public void deleteAllScans(){
        // After the table is cleared, the reload shows the empty state of the active mode: the
        // placeholder for favorites, or a hidden button row for all scans.
        scanDao.deleteAll();
        showScanList(activeScanList);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch (requestCode)
        {
            // Matches the camera request made by the scan button; an empty result array, as on a
            // cancelled request, falls through to the toast.
            case 1:
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    startScan();
                }
                else
                {
                    Toast.makeText(getActivity(), getString(R.string.apptitan_no_permission), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}
