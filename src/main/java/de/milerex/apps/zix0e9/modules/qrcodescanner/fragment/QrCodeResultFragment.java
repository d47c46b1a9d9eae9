/*
 * Shows one scanned text, works out what kind of content it holds and offers a single action
 * button for that kind. The scan text and screen title arrive in the argument bundle built by
 * newInstance and are read in onCreate. onCreateView then binds the views, classifies the text and
 * wires the button, in that order, because classification fills resultType and displayText, which
 * the click handler reads. The permission callback reopens a vCard through the same helper the
 * button uses.
 */
package de.milerex.apps.zix0e9.modules.qrcodescanner.fragment;

import android.content.pm.PackageManager;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import de.milerex.apps.zix0e9.R;
import de.milerex.apps.zix0e9.TitanApp;
import de.milerex.apps.zix0e9.activity.MainActivity;
import de.milerex.apps.zix0e9.uielements.ApptitanButtonFlat;
import de.milerex.apps.zix0e9.uielements.ApptitanTextView;
import de.milerex.apps.zix0e9.util.ExternalIntents;

public class QrCodeResultFragment extends Fragment {

    private String scanResult;
    private String title;
    private LinearLayout rootView;
    private ApptitanTextView resultText;
    private ApptitanButtonFlat actionButton;
    private ResultType resultType = ResultType.TEXT;

    private ExternalIntents actionHelper = new ExternalIntents();

    /**
     * Text shown on screen and passed to the email, phone, web and share actions; applyResult
     * derives it from the raw scan.
     */
    private String displayText;
    private String normalizedResult;

    public static QrCodeResultFragment newInstance(String fragTitle,String scanResult) {
        QrCodeResultFragment f = new QrCodeResultFragment();

        Bundle args = new Bundle();
        args.putString("fragTitle", fragTitle);
        args.putString("scanresult", scanResult);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            scanResult = getArguments().getString("scanresult");
            title = getArguments().getString("fragTitle");
        }

        // Keeps this instance, and with it the fields read from the arguments, across
        // configuration changes.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = (LinearLayout) inflater.inflate(R.layout.fragment_module_qrcodescanner_result, container, false);
        bindViews();
        applyResult();
        setupActionButton();
        return rootView;
    }

    /**
     * Sets the bar title each time the fragment comes back to the foreground, for example when the
     * back stack returns to it.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(title);
    }

    private void bindViews() {

        resultText = (ApptitanTextView) rootView.findViewById(R.id.qrcode_scanner_result);
        actionButton = (ApptitanButtonFlat) rootView.findViewById(R.id.qrcode_scanner_result_button);
    }

    private void applyResult(){

        // Line breaks are removed only for classification; the pattern tests below run on this
        // copy, while the displayed text keeps them.
        normalizedResult = scanResult.replaceAll("\\n", "");

        String matchingType;
        // Branches are tried in order and the first match wins. A text that matches a web URL is
        // never tested as email, and one containing mailto: becomes EMAIL even if it also holds
        // vCard markers.
        if(Patterns.WEB_URL.matcher(normalizedResult).matches()){
            resultType = ResultType.WEB;
            matchingType = getString(R.string.qrcode_module_scan_result_button_title_web);
        }else if(Patterns.EMAIL_ADDRESS.matcher(normalizedResult).matches() || normalizedResult.contains("mailto:")){
            resultType = ResultType.EMAIL;
            matchingType = getString(R.string.qrcode_module_scan_result_button_title_mail);
        }else if((Patterns.PHONE.matcher(normalizedResult).matches() || normalizedResult.contains("tel:")) && !normalizedResult.contains("BEGIN:VCARD")){
            resultType = ResultType.PHONE;
            matchingType = getString(R.string.qrcode_module_scan_result_button_title_phone);
        }else if(normalizedResult.contains("BEGIN:VCARD") && normalizedResult.contains("END:VCARD")){
            resultType = ResultType.VCARD;
            matchingType = getString(R.string.qrcode_module_scan_result_button_title_vcard);
        }
        else
        {
            resultType = ResultType.TEXT;
            matchingType = getString(R.string.qrcode_module_scan_result_button_title_text);
        }

        actionButton.setText(matchingType);

        // Built from the raw scan, not the normalized one; WEB and TEXT keep it unchanged. For a
        // vCard, "BEGIN:VCARD\nN:Doe;Jane\nEND:VCARD" becomes "\nN:Doe\nJane\n" once the markers
        // are stripped and each semicolon becomes a line break.
        displayText = scanResult;
        switch (resultType){
            case EMAIL:
                displayText = displayText.replace("mailto:","");
                break;
            case PHONE:
                displayText = displayText.replace("tel:","");
                break;
            case VCARD:
                displayText = displayText.replace("BEGIN:VCARD","");
                displayText = displayText.replace("END:VCARD","");
                displayText = displayText.replaceAll(";","\n");
                break;
        }

        resultText.setString(displayText);

    }

    private void setupActionButton(){
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A fresh helper is made on each click. The VCARD case passes the unmodified scan
                // rather than the display text, so the vCard markers stay intact.
                actionHelper = new ExternalIntents();

                switch (resultType){
                    case EMAIL:
                        actionHelper.sendEmail((MainActivity)getActivity(),"",displayText,"",null);
                        break;
                    case PHONE:
                        actionHelper.dial((MainActivity)getActivity(),displayText);
                        break;
                    case VCARD:
                        actionHelper.openVCard((MainActivity) getActivity(),scanResult);
                        break;
                    case WEB:
                        actionHelper.openWeb((MainActivity) getActivity(),displayText);
                        break;
                    case TEXT:
                        actionHelper.share((MainActivity)getActivity(),null,null,displayText);
                        break;
                }

            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch (requestCode)
        {
            // Request code 7 reopens the vCard once permission is granted; actionHelper is set
            // from the start, so a recreated fragment has one before any button click.
            case 7:

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    actionHelper.openVCard((MainActivity) getActivity(),scanResult);
                }
                else
                {
                    // Uses the app-wide main activity and string lookup instead of this fragment's
                    // own context.
                    Toast.makeText(TitanApp.getInstance().getMainActivity(), TitanApp.getInstance().getString(R.string.apptitan_no_permission), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * The kinds of content applyResult can detect; TEXT is both the initial value and the
     * fallback.
     */
    private enum ResultType {
        WEB, TEXT, EMAIL, VCARD, PHONE
    }



}
