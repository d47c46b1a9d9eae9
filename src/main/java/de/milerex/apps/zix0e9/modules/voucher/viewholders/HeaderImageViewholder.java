/*
 * Holds a list row that shows a header image for a voucher list. setItem stores the Voucher, and
 * bind then reads the "src" of the "header_image" object in that voucher's JSON, makes the image
 * view visible and loads the resolved URL scaled to width and fit-centered.
 */
package de.milerex.apps.zix0e9.modules.voucher.viewholders;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.facebook.drawee.drawable.ScalingUtils;

import de.milerex.apps.zix0e9.R;
import de.milerex.apps.zix0e9.util.ImageUrlHelper;
import de.milerex.apps.zix0e9.modules.voucher.model.Voucher;
import de.milerex.apps.zix0e9.uielements.titanList.TitanImageView;
import de.galdebex.android.toolbox.media.image.scaling.ImageScale;

import org.json.JSONObject;

public class HeaderImageViewholder extends RecyclerView.ViewHolder
{
    TitanImageView image;

    public Voucher item;

    public HeaderImageViewholder(LinearLayout v)
    {
        super(v);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        image = (TitanImageView) v.findViewById(R.id.recycler_header_image);
    }

    /**
     * setItem must be called first; bind expects the voucher JSON to contain a "header_image"
     * object, because the result of optJSONObject is used without a null check.
     */
    public void bind()
    {
        JSONObject json = item.getJson();
        String headerImageString = json.optJSONObject("header_image").optString("src");
        if (headerImageString != null) {
            image.setVisibility(View.VISIBLE);
            String url = ImageUrlHelper.resolveImageUrl(headerImageString, ImageScale.SCALE_TO_WIDTH);
            image.setImageUrl(url).setScaleType(ScalingUtils.ScaleType.FIT_CENTER).load();
        }
    }

    public void setItem(Voucher item) {
        this.item = item;
    }
}
