/*
 * Displays one voucher as a list row with its title, a devalued overlay, a validity-date line and
 * an optional image. setItem stores the Voucher that bind renders and that the row's click handler
 * opens in a VoucherDetailFragment, so setItem must come before bind and before any click. The
 * devalued state is read from VoucherPrefs by the voucher's uuid, not from the Voucher itself.
 */
package de.milerex.apps.zix0e9.modules.voucher.viewholders;

import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.facebook.drawee.drawable.ScalingUtils;

import de.milerex.apps.zix0e9.R;
import de.milerex.apps.zix0e9.TitanApp;
import de.milerex.apps.zix0e9.enums.FragmentMode;
import de.milerex.apps.zix0e9.util.ImageUrlHelper;
import de.milerex.apps.zix0e9.modules.voucher.model.Voucher;
import de.milerex.apps.zix0e9.modules.voucher.storage.VoucherPrefs;
import de.milerex.apps.zix0e9.modules.voucher.ui.VoucherDetailFragment;
import de.milerex.apps.zix0e9.uielements.ApptitanTextView;
import de.milerex.apps.zix0e9.uielements.titanList.TitanImageView;
import de.galdebex.android.toolbox.media.image.scaling.ImageScale;

public class VoucherViewholder extends RecyclerView.ViewHolder
{
    TitanImageView image;
    LinearLayout devaluedScreen;
    ApptitanTextView title;
    ApptitanTextView status;

    public Voucher item;

    public VoucherViewholder(LinearLayout v)
    {
        super(v);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // item is read at click time, so a recycled row opens whichever voucher was set on
                // it most recently.
                Voucher voucher = item;
                // Vouchers without JSON ignore the click; the detail screen replaces the current
                // one with a back-stack entry, so Back returns to this list.
                if (voucher.getJson() != null) {
                    VoucherDetailFragment detail = VoucherDetailFragment.newInstance(voucher.getTitle(), voucher.getJson());
                    TitanApp.getInstance().getMainActivity().showFragment(detail, FragmentMode.REPLACE_WITH_BACKSTACK);
                }
            }
        });

        image = (TitanImageView) v.findViewById(R.id.voucher_image_view);
        devaluedScreen = (LinearLayout) v.findViewById(R.id.voucher_devalued_screen);
        title = (ApptitanTextView) v.findViewById(R.id.voucher_title);
        status = (ApptitanTextView) v.findViewById(R.id.voucher_status);
    }

    public void bind()
    {
        title.setString(item.getTitle());

        // Rows are recycled, so both branches set the overlay's visibility explicitly rather than
        // relying on its previous state.
        if (VoucherPrefs.isDevalued(item.getUuid())) {
            devaluedScreen.setVisibility(View.VISIBLE);
        } else {
            devaluedScreen.setVisibility(View.GONE);
        }

        String from = item.getValidFrom();
        String until = item.getValidUntil();

        // Dates are concatenated as given: both present gives prefix, from, a space, separator,
        // until; only until gives prefix, separator, until; only from gives prefix, from and a
        // trailing space; neither hides the status line.
        if (from == null && until == null) {
            status.setVisibility(View.GONE);
        } else {
            String finalString = TitanApp.getInstance().getString(R.string.voucher_date_prefix);
            if (from != null) {
                finalString += from + " ";
            }
            if (until != null) {
                finalString += TitanApp.getInstance().getString(R.string.voucher_date_seperator) + until;
            }
            status.setText(finalString);
            status.setVisibility(View.VISIBLE);
        }

        // A null or empty URL hides the image view, and otherwise the URL is resolved for width
        // scaling and loaded fit-centered.
        if (TextUtils.isEmpty(item.getImageUrl())) {
            image.setVisibility(View.GONE);
        } else {
            image.setVisibility(View.VISIBLE);
            String url = ImageUrlHelper.resolveImageUrl(item.getImageUrl(), ImageScale.SCALE_TO_WIDTH);
            image.setImageUrl(url).setScaleType(ScalingUtils.ScaleType.FIT_CENTER).load();
        }
    }

    public void setItem(Voucher item) {
        this.item = item;
    }
}
