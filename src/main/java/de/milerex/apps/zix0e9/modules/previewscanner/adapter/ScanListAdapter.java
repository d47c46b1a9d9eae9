/*
 * Binds stored preview scans to list rows: each real scan shows its app name, a formatted scan
 * date and a filled or outlined star. A scan whose id is -1 is a placeholder and is drawn with the
 * empty-view layout. Real rows cache their child views in a ViewHolder stored as the row's tag, so
 * recycled rows skip the lookups. A tap on the star calls back into the owning fragment's
 * toggleFavorite with the row's position.
 */
package de.milerex.apps.zix0e9.modules.previewscanner.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import de.milerex.apps.zix0e9.R;
import de.milerex.apps.zix0e9.database.dao.PreviewScan;
import de.milerex.apps.zix0e9.modules.previewscanner.fragment.PreviewScanFragment;
import de.milerex.apps.zix0e9.uielements.ApptitanTextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ScanListAdapter extends ArrayAdapter<PreviewScan>
{

  private PreviewScanFragment fragment;
  private List<PreviewScan> scans;
  /**
   * Layout for rows built from scratch; the path that rebuilds a holderless recycled row inflates
   * the scan-list item layout by name.
   */
  private int layoutResId;

  public ScanListAdapter(Context context, PreviewScanFragment fragment, int layoutResId,
                          List<PreviewScan> scans) {
    super(context, layoutResId, scans);
    this.fragment = fragment;
    this.scans = scans;
    this.layoutResId = layoutResId;
  }

  @SuppressLint("NewApi")
  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    View row = convertView;
    PreviewScan scan = scans.get(position);
    LayoutInflater inflater = LayoutInflater.from(getContext());
    // check if this is an empty view
    if (scan.getId() == -1) {
      // The placeholder view carries no ViewHolder tag, so if it is recycled later, getTag()
      // returns null and the branch below rebuilds the row.
      row = inflater.inflate(R.layout.viewholder_titan_empty_view, null);
    } else {
      ViewHolder holder = null;
      // No row to reuse: inflate a new one and attach a fresh holder so later recycles can take
      // the else branch.
      if (row == null) {
        row = inflater.inflate(layoutResId, null);
        holder = new ViewHolder();
        holder.nameView = (ApptitanTextView) row.findViewById(R.id.scan_app_name);
        holder.dateView = (ApptitanTextView) row.findViewById(R.id.scan_date);
        holder.favoriteContainer = (LinearLayout) row.findViewById(R.id.scan_is_favorite_container);
        holder.favoriteIcon = (ImageView) row.findViewById(R.id.scan_is_favorite_icon);
        row.setTag(holder);
      } else {
        holder = (ViewHolder) row.getTag();
      }
      // A recycled row can lack a holder when it was a placeholder row; it gets a holder built
      // here before any binding.
      if (holder == null) {
        // The recycled row's id is compared with the id of a newly inflated empty view; on a match
        // the scan-row layout is inflated instead, because the placeholder layout lacks the scan
        // views looked up next.
        if (row.getId() == inflater.inflate(R.layout.viewholder_titan_empty_view, null).getId()) {
          row = inflater.inflate(R.layout.item_module_previewscanner_scanlist, null);
        }
        holder = new ViewHolder();
        holder.nameView = (ApptitanTextView) row.findViewById(R.id.scan_app_name);
        holder.dateView = (ApptitanTextView) row.findViewById(R.id.scan_date);
        holder.favoriteContainer = (LinearLayout) row.findViewById(R.id.scan_is_favorite_container);
        holder.favoriteIcon = (ImageView) row.findViewById(R.id.scan_is_favorite_icon);
        row.setTag(holder);
      }

      holder.nameView.setString(scan.getAppName());

      // A new formatter per bound row, in the default locale, giving day.month.year and 24-hour
      // time.
      DateFormat formatter = new SimpleDateFormat("dd.MM.yyyy HH:mm");
      Date date = new Date(scan.getScanDate());
      String datePrefix = getContext().getString(R.string.previewitem_date_prefix);
      String dateSuffix = "Uhr";
      // The text is prefix, one space, the formatted date, then the suffix with no space between
      // them.
      holder.dateView.setString(datePrefix + " " + formatter.format(date) + dateSuffix);

      if (scan.getIsFavorite()) {
        holder.favoriteIcon.setImageResource(R.drawable.ic_star);
      } else {
        holder.favoriteIcon.setImageResource(R.drawable.ic_star_outline);
      }

      // The listener is set again on every bind so the captured position always matches the row as
      // currently shown, including after recycling.
      holder.favoriteContainer.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          fragment.toggleFavorite(position);
        }
      });
    }
    return row;
  }

  /**
   * Holds the four child views of one scan row so they are looked up only when a row gets a new
   * holder.
   */
  private class ViewHolder
  {
    ApptitanTextView nameView;
    ApptitanTextView dateView;
    LinearLayout favoriteContainer;
    ImageView favoriteIcon;
  }
}
