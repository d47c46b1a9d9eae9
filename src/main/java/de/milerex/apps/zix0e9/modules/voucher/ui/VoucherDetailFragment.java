/*
 * Shows one voucher with its image, title, validity dates and description, plus a button that
 * devalues it. newInstance stores the title and the voucher JSON as a string in the arguments, and
 * onCreate parses them back. onCreateView then wraps the JSON in a Voucher, looks up the views and
 * fills them through bindViews. Pressing the button opens a confirmation dialog; confirming
 * records the UUID in VoucherPrefs and swaps the button for the devalued screen. That stored mark
 * makes the devalued screen appear again on later visits.
 */
package de.milerex.apps.zix0e9.modules.voucher.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.facebook.drawee.drawable.ScalingUtils;

import de.milerex.apps.zix0e9.R;
import de.milerex.apps.zix0e9.TitanApp;
import de.milerex.apps.zix0e9.activity.MainActivity;
import de.milerex.apps.zix0e9.modules.voucher.model.Voucher;
import de.milerex.apps.zix0e9.modules.voucher.storage.VoucherPrefs;
import de.milerex.apps.zix0e9.uielements.ApptitanButtonRaised;
import de.milerex.apps.zix0e9.uielements.ApptitanTextView;
import de.milerex.apps.zix0e9.uielements.titanList.TitanImageView;
import de.milerex.apps.zix0e9.util.ImageUrlHelper;
import de.galdebex.android.toolbox.media.image.scaling.ImageScale;

import org.json.JSONException;
import org.json.JSONObject;

public class VoucherDetailFragment extends Fragment {

    /**
     * Used only for the main activity passed as the toast's context after devaluing.
     */
    private TitanApp app;

    /**
     * Parsed in onCreate; it stays unset if the argument string fails to parse.
     */
    private JSONObject itemJson;
    private Voucher voucher;
    private String fragmentTitle;

    TitanImageView imageView;
    ApptitanTextView titleView;
    ApptitanTextView statusView;
    ApptitanTextView descriptionView;
    ApptitanButtonRaised voidButton;
    LinearLayout devaluedScreen;

    public static VoucherDetailFragment newInstance(String title, JSONObject json) {

        VoucherDetailFragment fragment = new VoucherDetailFragment();
        Bundle args = new Bundle();
        args.putString("fragTitle", title);
        // Passed as a string because a Bundle cannot hold a JSONObject directly; onCreate parses
        // it back.
        args.putString("itemJsonObject", json.toString());
        fragment.setArguments(args);
        return fragment;
    }

    public VoucherDetailFragment() {
    }

    //=========================//
    // Lifecycle               //
    //=========================//
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {

            String itemJsonString = getArguments().getString("itemJsonObject");
            try {
                // On a parse error the exception is only printed and itemJson keeps its previous
                // value.
                itemJson = new JSONObject(itemJsonString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            fragmentTitle = getArguments().getString("fragTitle");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                        Bundle savedInstanceState) {
        app = TitanApp.getInstance();
        // Built from the JSON parsed in onCreate, which the fragment lifecycle runs before
        // onCreateView; the voucher is rebuilt each time the view is recreated.
        voucher = new Voucher(itemJson);

        // Inflate the layout for this fragment
        LinearLayout view = (LinearLayout) inflater.inflate(R.layout.fragment_module_voucher_detail, container, false);

        imageView = (TitanImageView) view.findViewById(R.id.voucher_image_view);
        devaluedScreen = (LinearLayout) view.findViewById(R.id.voucher_devalued_screen);
        titleView = (ApptitanTextView) view.findViewById(R.id.voucher_title);
        statusView = (ApptitanTextView) view.findViewById(R.id.voucher_status);
        descriptionView = (ApptitanTextView) view.findViewById(R.id.voucher_description);
        voidButton = (ApptitanButtonRaised) view.findViewById(R.id.voucher_void_button);
        voidButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Devaluing needs confirmation, so the click opens the dialog instead of writing
                // the mark directly.
                showDevalueDialog();
            }
        });

        // Runs after all view lookups because it touches every view field.
        bindViews();

        return view;

    }

    @Override
    public void onResume() {
        super.onResume();
        // The cast assumes the host is MainActivity; any other host throws ClassCastException
        // here.
        MainActivity activity = (MainActivity) getActivity();
        activity.getSupportActionBar().setTitle(fragmentTitle);
    }

    //=========================//
    // User Interface          //
    //=========================//

    private void bindViews() {
        titleView.setString(voucher.getTitle());
        descriptionView.setString(voucher.getDescription());
        voidButton.setTitleText(getResources().getString(R.string.voucher_devalue_button_title));

        // A missing image key reads as an empty string, which hides the image view instead of
        // loading an empty URL.
        if (TextUtils.isEmpty(voucher.getImageUrl())) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.VISIBLE);
            // The stored URL is resolved for width scaling before it is handed to the image view.
            String imageUrl = ImageUrlHelper.resolveImageUrl(voucher.getImageUrl(), ImageScale.SCALE_TO_WIDTH);
            imageView.setImageUrl(imageUrl)
                    .setScaleType(ScalingUtils.ScaleType.FIT_CENTER)
                    .load();
        }

        String validFrom = voucher.getValidFrom();
        String validUntil = voucher.getValidUntil();

        // The line is hidden only when both dates are absent or unparsable. With just an end date
        // the text is prefix + separator + end. With just a start date it is prefix + start + a
        // trailing space. With both it is prefix + start + space + separator + end.
        if (validFrom == null && validUntil == null) {
            statusView.setVisibility(View.GONE);
        } else {
            String dateText = getString(R.string.voucher_date_prefix);
            if (validFrom != null) dateText += validFrom + " ";
            if (validUntil != null) dateText += getString(R.string.voucher_date_seperator) + validUntil;
            statusView.setText(dateText);
            statusView.setVisibility(View.VISIBLE);
        }

        // The devalued state comes from stored preferences, not from the JSON, so a voucher
        // devalued earlier opens with the button already hidden.
        if (VoucherPrefs.isDevalued(voucher.getUuid())) {
            devaluedScreen.setVisibility(View.VISIBLE);
            voidButton.setVisibility(View.GONE);
        } else {
            devaluedScreen.setVisibility(View.GONE);
            voidButton.setVisibility(View.VISIBLE);
        }
    }


    public void showDevalueDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.voucher_devalue_dialog_message)
                .setCancelable(false)
                .setPositiveButton(R.string.voucher_devalue_dialog_pos, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The mark is saved first, and then the two views are switched directly
                        // instead of calling bindViews again.
                        VoucherPrefs.markDevalued(voucher.getUuid());
                        Toast.makeText(app.getMainActivity(), R.string.voucher_devalue_toast, Toast.LENGTH_SHORT).show();
                        devaluedScreen.setVisibility(View.VISIBLE);
                        voidButton.setVisibility(View.GONE);
                    }
                })
                .setNegativeButton(R.string.voucher_devalue_dialog_neg, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Closes the dialog without touching the stored devalued set.
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

}
