/*
 * Renders each stored scan as a list row with its value, its formatted scan date and a star
 * showing the favorite flag, caching the row's child views in a holder kept in the view tag. A
 * scan whose id is -1 is drawn with a separate empty-state layout instead. Tapping a row's star
 * area calls back into the owning scanner fragment with the row's adapter position, and the
 * fragment toggles the flag and reloads the list.
 */
package de.milerex.apps.zix0e9.modules.qrcodescanner.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import de.milerex.apps.zix0e9.R;
import de.milerex.apps.zix0e9.database.dao.QrCodeScan;
import de.milerex.apps.zix0e9.modules.qrcodescanner.fragment.QrCodeScannerFragment;
import de.milerex.apps.zix0e9.uielements.ApptitanTextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class QrCodeScanListAdapter extends ArrayAdapter<QrCodeScan>
{

	/**
	 * The list handed to the ArrayAdapter constructor; getView reads each row's scan from it by
	 * position.
	 */
	private List<QrCodeScan> scans;
	private QrCodeScannerFragment		fragment;
	private int itemLayout;

	public QrCodeScanListAdapter(Context context, QrCodeScannerFragment fragment, int layout, List<QrCodeScan> scans)
	{
		super(context, layout, scans);
		this.fragment = fragment;
		this.scans = scans;
		this.itemLayout = layout;
	}

	@SuppressLint("NewApi")
    @Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		QrCodeScan scan = scans.get(position);

		View v;
		LayoutInflater inf = LayoutInflater.from(getContext());


		// Id -1 marks the placeholder the fragment adds when the favorites list is empty; this
		// branch always inflates a fresh view and ignores convertView, so that view carries no
		// holder tag.
		if(scan.getId() == -1){
			v = inf.inflate(R.layout.viewholder_titan_empty_view,null);
		}else{

			ViewHolder holder;
			if(convertView == null)
			{
				v = inf.inflate(itemLayout, null);

				holder = new ViewHolder();
				holder.value = (ApptitanTextView) v.findViewById(R.id.scan_value);
				holder.date = (ApptitanTextView) v.findViewById(R.id.scan_date);
				holder.favoriteContainer = (LinearLayout) v.findViewById(R.id.scan_is_favorite_container);
				holder.favoriteIcon = (ImageView) v.findViewById(R.id.scan_is_favorite_icon);
				v.setTag(holder);
			}
			else
			{
				v = convertView;
				holder = (ViewHolder) convertView.getTag();
			}



			// a recycled empty view carries no holder
			if(holder == null){

				// Compares the recycled view's root id with that of a freshly inflated empty view;
				// on a match a new scan row is inflated in its place, otherwise the recycled view
				// is kept and only its holder is rebuilt.
				int emptyId = inf.inflate(R.layout.viewholder_titan_empty_view,null).getId();
				if(v.getId() == emptyId){
					v = inf.inflate(R.layout.item_module_qrcodescanner_scanlist,null);
				}

				holder = new ViewHolder();
				holder.value = (ApptitanTextView) v.findViewById(R.id.scan_value);
				holder.date = (ApptitanTextView) v.findViewById(R.id.scan_date);
				holder.favoriteContainer = (LinearLayout) v.findViewById(R.id.scan_is_favorite_container);
				holder.favoriteIcon = (ImageView) v.findViewById(R.id.scan_is_favorite_icon);
				v.setTag(holder);
			}


			holder.value.setString(scan.getScanValue());

			// Scan dates are epoch milliseconds, shown as day.month.year hour:minute in the
			// device's default time zone.
			SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm");
			Date date = new Date(scan.getScanDate());
			holder.date.setString(sdf.format(date));

			if(scan.getIsFavorite())
			{
				holder.favoriteIcon.setImageResource(R.drawable.ic_star);
			}
			else
			{
				holder.favoriteIcon.setImageResource(R.drawable.ic_star_outline);
			}

			// The listener is set again on every bind so a recycled row reports its current
			// position; this adapter position has no header offset, unlike list view positions.
			holder.favoriteContainer.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					fragment.toggleFavorite(position);
				}
			});
		}



		return v;
	}

	private class ViewHolder
	{
		ApptitanTextView value;
		ApptitanTextView date;
		LinearLayout favoriteContainer;
		ImageView favoriteIcon;
	}

}
