/*
 * Shows PDF entries in a RecyclerView and, on a tap, opens or shares a PDF, downloading it first
 * when the disk cache lacks it. getItemViewType picks an empty, header or item row, and the
 * holders are filled straight from items by position. A tap calls openPdf, which writes a cache
 * key and a download URL into shared fields. A cache hit is exported and handed on at once. A miss
 * goes through downloadPdf, whose receiver caches the finished file and then opens or shares it.
 */
package de.milerex.apps.zix0e9.modules.pdf.adapter;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.drawable.ScalingUtils;

import de.milerex.apps.zix0e9.R;
import de.milerex.apps.zix0e9.TitanApp;
import de.milerex.apps.zix0e9.activity.MainActivity;
import de.milerex.apps.zix0e9.enums.RowType;
import de.milerex.apps.zix0e9.modules.pdf.data.ModuleItem;
import de.milerex.apps.zix0e9.util.ExternalIntents;
import de.milerex.apps.zix0e9.util.ImageUrlHelper;
import de.milerex.apps.zix0e9.util.LoadingIndicator;
import de.milerex.apps.zix0e9.uielements.ApptitanTextView;
import de.milerex.apps.zix0e9.uielements.titanList.TitanImageView;
import de.galdebex.android.lunamas.FileDownloader;
import de.galdebex.android.lunamas.util.DiskCache;
import de.galdebex.android.lunamas.util.FileUrlBuilder;
import de.galdebex.android.toolbox.media.image.scaling.ImageScale;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.json.JSONObject;

public class PdfListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private PdfListAdapter self = this;

    /**
     * The constructor copies the given list into a new ArrayList, so later changes to the caller's
     * list do not reach the adapter.
     */
    private ArrayList<ModuleItem> items;
    private Context context;

    /**
     * When true, position 0 is rendered as the header and items[0] itself carries the header data,
     * so positions map to items without any offset.
     */
    private boolean hasHeader;

    private MainActivity activity;
    private TitanApp app = TitanApp.getInstance();
    /**
     * Set by openPdf and read later by downloadPdf and its receiver, so openPdf must run first.
     * The receiver reads fileKey when the broadcast arrives, so it holds whatever openPdf set
     * last.
     */
    private String fileKey;
    private String downloadUrl;


    public PdfListAdapter(Context theContext, int theLayoutResourceId, List<ModuleItem> theItems, boolean hasHeader ) {
        this.items = new ArrayList<>(theItems);
        this.context = theContext;

        this.hasHeader = hasHeader;

        this.activity = app.getMainActivity();


    }



    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int typeId)
    {
        RecyclerView.ViewHolder viewHolder = null;

        // Inflate the layout according to the view type
        LinearLayout v = (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_module_pdf_list , parent, false);

        // The view type comes from getItemViewType as a RowType ordinal. The section branch uses
        // the contact list's section header layout, and the category branch uses the PDF list item
        // layout.
        if (typeId == RowType.TYPE_HEADER.ordinal()) {
            LinearLayout view = (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_header_image , parent, false);
            viewHolder = new HeaderViewHolder(view);
        }
        else if( typeId == RowType.TYPE_EMPTY.ordinal() ) {
            LinearLayout emptyView = (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.viewholder_titan_empty_view , parent, false);
            viewHolder = new EmptyViewHolder(emptyView);
        }
        else if(typeId == RowType.TYPE_SECTION.ordinal()){
            LinearLayout view = (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_module_contact_list_section_header , parent, false);
            viewHolder =  new SectionViewHolder(view);
        }
        else if(typeId == RowType.TYPE_CATEGORY.ordinal()){
            LinearLayout view = (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_module_pdf_list , parent, false);
            viewHolder =  new CategoryViewHolder(view);
        }
        else{
            // The default branch, which covers TYPE_ITEM, uses the item layout inflated above.
            viewHolder =  new ItemViewHolder(v);
        }


        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The position indexes items directly, because the header and the empty placeholder are
        // themselves entries of items.
        if(viewHolder instanceof ItemViewHolder) /** is standard ListItem */ {
            ItemViewHolder h = (ItemViewHolder)viewHolder;
            h.item = items.get(position);

            h.titleView.setString( h.item.getTitle() );
        }
        else if( viewHolder instanceof CategoryViewHolder ) {
            CategoryViewHolder h = (CategoryViewHolder) viewHolder;
            h.item = items.get(position);



        }
        else if( viewHolder instanceof SectionViewHolder ) {
            SectionViewHolder h = (SectionViewHolder)viewHolder;
            h.item = items.get(position);
        }
        else if (viewHolder instanceof HeaderViewHolder) {
            HeaderViewHolder h = (HeaderViewHolder)viewHolder;
            h.item = items.get(position);
            // For a header row the item's JSON is expected to hold a "header_image" object whose
            // "src" is resolved to a width-scaled image URL before loading.
            JSONObject headerObject = h.item.getJson().optJSONObject("header_image");

            String headerSrc = headerObject.optString("src");

            if (headerSrc != null) {
                h.headerImage.setVisibility(View.VISIBLE);
                headerSrc = ImageUrlHelper.resolveImageUrl(headerSrc, ImageScale.SCALE_TO_WIDTH);
                h.headerImage.setImageUrl(headerSrc).setScaleType(ScalingUtils.ScaleType.FIT_CENTER).load();
            }
        }
        else if( viewHolder instanceof EmptyViewHolder ) {
            EmptyViewHolder h = (EmptyViewHolder)viewHolder;
        }
    }



    @Override
    public int getItemCount() {
        return items.size();
    }




    @Override
    public int getItemViewType(int position) {

        // The empty check comes first: a single item with null JSON gives TYPE_EMPTY even when
        // hasHeader is set. Otherwise, with hasHeader and 3 items, position 0 gives TYPE_HEADER
        // and positions 1 and 2 give TYPE_ITEM.
        return items.get(position).getJson() == null && items.size() == 1 ? RowType.TYPE_EMPTY.ordinal() : ( isHeaderPosition(position) ? RowType.TYPE_HEADER.ordinal() : RowType.TYPE_ITEM.ordinal() );
    }


    private boolean isHeaderPosition(int position) {
        return this.hasHeader && position == 0;
    }


    /**
     * Provide a reference to the views for each data item
     * Complex data items may need more than one view per item, and
     * you provide access to all the views for a data item in a view holder
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {
        /**
         * Set on each bind and read by the click listener at tap time, so a recycled holder acts
         * on the item it was bound to last.
         */
        public ModuleItem item;

        ApptitanTextView titleView;

        public ItemViewHolder(LinearLayout view) {
            super(view);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ModuleItem item = ItemViewHolder.this.item;

                    // Items with null JSON, such as the empty placeholder, ignore taps. Sharing
                    // items first ask whether to open or share; the rest open directly.
                    if( item.getJson() != null ) {
                        if( !ItemViewHolder.this.item.isSharing() ) {
                            LoadingIndicator.show( activity );
                            openPdf( ItemViewHolder.this.item, true );
                        }
                        else {
                            // The negative button opens the PDF (open = true) and the positive
                            // button shares it (open = false). Both show the loading indicator
                            // before openPdf runs.
                            new AlertDialog.Builder(activity)
                                    .setTitle( item.getTitle() )
                                    .setMessage( R.string.pdfmodule_open_or_share )
                                    .setNegativeButton(R.string.pdfmodule_open, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            LoadingIndicator.show( activity );
                                            openPdf(ItemViewHolder.this.item, true);
                                        }
                                    })
                                    .setPositiveButton(R.string.pdfmodule_share, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            LoadingIndicator.show( activity );
                                            openPdf(ItemViewHolder.this.item, false);
                                        }
                                    })
                                    .show();
                        }
                    }
                }
            });

            titleView = (ApptitanTextView)view.findViewById(R.id.pdf_list_item_title);
        }
    }



    class EmptyViewHolder extends RecyclerView.ViewHolder {
        ApptitanTextView emptyView;

        public EmptyViewHolder(LinearLayout view) {
            super(view);
            emptyView = (ApptitanTextView)view.findViewById(R.id.apptitan_empty_view);
            // The text colour is taken from the theme once, when the holder is created.
            emptyView.setTextColor( TitanApp.getInstance().getThemeApplier().getFontColor() );
        }
    }




    class HeaderViewHolder extends RecyclerView.ViewHolder {
        TitanImageView headerImage;

        public ModuleItem item;


        public HeaderViewHolder(LinearLayout view) {
            super(view);
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                }
            });

            this.headerImage = (TitanImageView) view.findViewById(R.id.recycler_header_image);
        }

    }

    class SectionViewHolder extends RecyclerView.ViewHolder {
        public ModuleItem item;

        public SectionViewHolder(LinearLayout view) {
            super(view);
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ModuleItem item = SectionViewHolder.this.item;
                }
            });

            this.sectionTitle = (TextView) view.findViewById(R.id.contact_list_item_section_title);
        }

        TextView sectionTitle;

    }

    class CategoryViewHolder extends RecyclerView.ViewHolder {
        public ModuleItem item;

        ApptitanTextView titleView;

        public CategoryViewHolder(LinearLayout view) {
            super(view);
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ModuleItem item = CategoryViewHolder.this.item;

                    if( item.getJson() != null ) {
                    }
                }
            });

            titleView = (ApptitanTextView)view.findViewById(R.id.pdf_list_item_title);
        }


    }


    /**
     * Example: an item of type "url" uses the decimal string of its value's hashCode as the key
     * (it may be negative) and downloads the value itself. Any other type uses the value as both
     * key and file id, and builds the URL from it with FileUrlBuilder.
     */
    private void openPdf( ModuleItem item, boolean open) {

        // check if pdf has already been downloaded
        DiskCache cache = DiskCache.getInstance( app.getLunamas(), app );

        if( item.getType().equals("url") ) {
            fileKey = "" + item.getValue().hashCode();
            downloadUrl = item.getValue();
        }
        else {
            fileKey = item.getValue();
            downloadUrl = FileUrlBuilder.buildFileUrl( app.getLunamas(), fileKey );
        }


        // Cached PDFs are stored under the key with the "pdf" extension. A hit is exported to a
        // File and opened or shared without any download; a miss is passed to downloadPdf.
        if( cache.exists(fileKey, "pdf") ) {

            try {
                File file = cache.exportFile(fileKey, "pdf");

                // open PDF in internal or external viewer
                if( open ) {
                    openFile(file);
                }
                else {
                    new ExternalIntents().share( activity, null, file, null );
                }
            }
            catch( IOException e ) {
                // The export failed, so the indicator shown by the click handler is dismissed here
                // before the error toast.
                LoadingIndicator.dismiss();
                Toast.makeText(activity, R.string.pdfmodule_error_open_from_disk, Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
        else {
            // download pdf

            downloadPdf(item, open);
        }
    }






    public void openFile( File file ) {

        if (file != null && file.exists())
        {
            // FileProvider turns the file into a content URI. The authority string has to match
            // the provider declared in the app manifest, or getUriForFile throws.
            Uri uri = FileProvider.getUriForFile(TitanApp.getInstance(), "de.milerex.apps.zix0e9.provider", file);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/pdf");
            // This flag lets the receiving viewer read the content URI without any storage
            // permission of its own.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            PackageManager packageManager = activity.getPackageManager();
            // Only activities that accept the default category are counted, which is what
            // startActivity can resolve. The chooser is shown only if at least one viewer exists.
            List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

            if (list.size() > 0) {
                Intent chIntent = Intent.createChooser(intent, context.getResources().getString(R.string.pdfmodule_thirdpartyapp_chooser_title));
                activity.startActivity(chIntent);
            }
            else {
                // no intent found to open file

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                // With no viewer installed, a dialog offers to open a store page to install one,
                // or to dismiss.
                builder.setTitle(R.string.pdfmodule_thirdpartyapp_error_title)
                        .setMessage(R.string.pdfmodule_thirdpartyapp_error_text)
                        .setNegativeButton(R.string.pdfmodule_thirdpartyapp_error_install, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Needs an app that handles market: links; without one the tap
                                // does nothing.
                                try {
                                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.adobe.reader")));
                                } catch (ActivityNotFoundException e) {
                                    e.printStackTrace();
                                }
                            }
                        })
                        .setPositiveButton(R.string.pdfmodule_thirdpartyapp_error_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            }

            // The indicator is dismissed whether the chooser or the no-viewer dialog was shown.
            LoadingIndicator.dismiss();
        }
        else {
            // file does not exist
            Toast.makeText(app.getMainActivity(), "Es ist ein Fehler aufgetreten. Bitte versuchen Sie es später erneut!", Toast.LENGTH_SHORT).show();
        }
    }



    /**
     * Uses a new FileDownloader per call and relies on fileKey and downloadUrl having been set by
     * openPdf. The result arrives asynchronously in the receiver defined here.
     */
    public void downloadPdf( final ModuleItem item, final boolean open) {

        final FileDownloader downloader = new FileDownloader();
        String downloadTitle = item.getTitle();


        BroadcastReceiver myBroadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                downloader.getRequest().setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
                String action = intent.getAction();

                if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                    // This id from the broadcast is used to locate the downloaded file, while the
                    // status query below filters on the downloader's own id.
                    long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                    DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById(downloader.getDownloadId());
                    Cursor c = downloader.getDownloadManager().query(query);

                    // An empty cursor means the download row is gone, which is treated like a
                    // failure.
                    if (c.moveToFirst()) {
                        int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                        if (DownloadManager.STATUS_SUCCESSFUL == c.getInt(columnIndex)) {

                            // load pdf to internal or external viewer
                            File file = new File(downloader.getDownloadManager().getUriForDownloadedFile(downloadId).getPath());
                            // If the path of the returned URI does not name an existing file,
                            // downloader.getFilePath resolves a path from the same URI.
                            if( !file.exists() ) {
                                // resolve the real path of the downloaded file
                                String filePath = downloader.getFilePath( app, downloader.getDownloadManager().getUriForDownloadedFile(downloadId) );
                                file = new File(filePath);
                            }

                            // Copies the download into the disk cache under fileKey, so the next
                            // openPdf for this item is a cache hit. A failure here is only logged,
                            // and the file is still opened or shared below.
                            try {
                                DiskCache cache = DiskCache.getInstance(app.getLunamas(), app);
                                byte[] bytes = FileUtils.readFileToByteArray(file);

                                cache.store(fileKey, "pdf", bytes);
                            } catch (IOException e) {
                                e.printStackTrace();

                            }

                            // Same choice as the cache-hit branch of openPdf: open in a viewer, or
                            // hand the file to the share intent.
                            if( open ) {
                                openFile(file);
                            }
                            else {
                                new ExternalIntents().share( activity, null, file, null );
                            }
                        }

                        else if (DownloadManager.STATUS_FAILED == c.getInt(columnIndex)) {
                            // Failed, pending and any other non-success status all end in the same
                            // error toast and indicator dismissal.
                            showDownloadError();
                        }

                        else if (DownloadManager.STATUS_PENDING == c.getInt(columnIndex)) {
                            // Pending
                            showDownloadError();
                        } else {
                            // Other - error Status Codes
                            showDownloadError();
                        }

                    }
                    else {
                        // download entry not found
                        showDownloadError();
                    }
                    // Runs after any completion broadcast, whatever its status, so each receiver
                    // handles at most one completion.
                    app.unregisterReceiver(this);
                }
            }

        };



        // The builder passes the source URL, the cache key as file id, the "pdf" type and the
        // title, which also serves as description, and registers the receiver above. start()
        // reports its outcome in the returned map.
        Map<String, String> map = downloader.setConfig(app.getLunamas())
                .setContext(app)
                .setSourceUrl(downloadUrl)
                .setFileId(fileKey)
                .setFileType("pdf")
                .setTitle(downloadTitle)
                .setDescription(downloadTitle)
                .setVisibility(0)
                .setReceiver(myBroadcastReceiver)
                .start();

        // The download counts as started only when "download_started" is present and equals
        // "true"; a missing key or any other value shows the error at once.
        if( !map.containsKey("download_started") || !map.get("download_started").equals("true") ) {
            // download could not be started
            showDownloadError();
        }
    }



    /**
     * Shared by the start failure and every failed receiver outcome. Besides the toast, it
     * dismisses the loading indicator shown by the click handler.
     */
    private void showDownloadError() {
        Toast.makeText(app.getMainActivity(), "Datei konnte nicht heruntergeladen werden. Bitte versuchen Sie es später erneut!", Toast.LENGTH_SHORT).show();
        LoadingIndicator.dismiss();
    }
}
