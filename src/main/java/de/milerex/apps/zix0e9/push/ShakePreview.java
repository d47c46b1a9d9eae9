/*
 * Switches the app into a preview of another app's setup, fetched by token, and back again, with a
 * phone shake opening the choices. requestPreviewToken queues the request. onSetupLoaded then
 * swaps in a LunaMasConfig built from the returned server, token and secret, stores the scan and
 * sets the active flag; onServerError shows a failure dialog instead. Shaking stops detection and
 * offers two choices: reload the current token, or leave the preview. Leaving restores the config
 * captured at construction and restarts the main activity.
 */
package de.milerex.apps.zix0e9.push;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;

import de.milerex.apps.zix0e9.R;
import de.milerex.apps.zix0e9.TitanApp;
import de.milerex.apps.zix0e9.database.dao.PreviewScan;
import de.milerex.apps.zix0e9.sync.PreviewTokenRequest;
import de.milerex.apps.zix0e9.uielements.ApptitanTextView;
import de.milerex.apps.zix0e9.util.LoadingIndicator;
import de.milerex.apps.zix0e9.util.ShakeDetector;
import de.milerex.apps.zix0e9.util.ShakeHintPrefs;
import de.galdebex.android.lunamas.LunaMasConfig;
import de.galdebex.android.lunamas.response.Responses;

import org.json.JSONException;
import org.json.JSONObject;

public class ShakePreview implements PreviewTokenRequest.PreviewTokenCallback, ShakeDetector.ShakeListener
{
    /**
     * Declared before ownConfig because field initializers run in order, and ownConfig reads
     * app.getLunamas() while this object is built.
     */
    private TitanApp app = TitanApp.getInstance();
    // the app's own backend config, to go back to when the preview is left
    private final LunaMasConfig ownConfig = app.getLunamas();

    /**
     * Boxed flag for whether a preview setup is loaded. isActive and setActive expose it, and
     * onShake's reload option clears it before the new request.
     */
    private Boolean shown = false;
    private ShakeDetector shakeDetector;
    private Activity activity;
    private String token;
    private String appName;
    private boolean saveScan = true;
    
    public ShakePreview()
    {
        shakeDetector = new ShakeDetector();
        shakeDetector.setListener(this);
        shakeDetector.init(app);
    }
    
    public void start()
    {
        if (shakeDetector != null)
        {
            // Each start first calls stop on the detector, so repeated calls always begin from a
            // stopped detector.
            stop();
            shakeDetector.start();

        }
    }

    public void stop()
    {
        if (shakeDetector != null)
        {                
            shakeDetector.stop();
        }
    }
    
    @Override
    public void onShake()
    {
        shakeDetector.stop();
        
        final AlertDialog adialog = new AlertDialog.Builder(app.getMainActivity()).setTitle(R.string.dialog_preview_shakeoptions_title)
            .setItems(R.array.dialog_preview_shakeoptions_array, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {   
                    // which is the index into the string array dialog_preview_shakeoptions_array.
                    // 0 reloads the preview for the last token, 1 leaves the preview, and any
                    // other index just resumes shake detection.
                    switch (which)
                    {
                        case 0:
                            shown = false;
                            // Uses the activity and token stored by the last requestPreviewToken
                            // call. shown is cleared first, so isActive reports false until the
                            // new setup arrives.
                            LoadingIndicator.show(activity);
                            requestPreviewToken(activity, token);
                            dialog.dismiss();
                            break;
                        case 1:
                            Intent i = app.getMainActivity().getIntent();
                            appName = app.getString(R.string.app_name_apptitan);
                            // Updating and the active flag are cleared and the captured config put
                            // back before loadLocalConfig runs. The same intent then restarts the
                            // main activity after finish.
                            app.getSessionState().setUpdating(false);
                            app.getShakePreview().setActive(false);
                            app.setLunaMasConfig(ownConfig);
                            app.loadLocalConfig();
                            app.getMainActivity().finish();
                            app.getMainActivity().startActivity(i);
                            dialog.dismiss();
                            break;
                        default:
                            shakeDetector.start();
                            dialog.dismiss();
                    }
                }
            })
            .setNegativeButton(R.string.previewscanner_alertdialog_scanitem_options_abort,
            new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    shakeDetector.start();
                    dialog.dismiss();
                }
            })
            .create();
        adialog.show();

    }

    public void requestPreviewToken(Activity activity, String token)
    {
        this.activity = activity;
        this.token = token;
        
        JSONObject request = new JSONObject();
        
        JSONObject jodata = new JSONObject();
        
        try
        {
            jodata.put("token", token);
            request.put("data", jodata);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        
        // PreviewTokenRequest reports back through this object's onSetupLoaded or onServerError. A
        // JSONException from put is only printed, and the request is still sent.
        app.getLunamas().getRequestQueue().add( new PreviewTokenRequest(request, app, this) );
        
    }

    @Override
    public void onSetupLoaded(JSONObject setup, JSONObject userinfo)
    {
        shown = true;
        
        Runnable runnable = new Runnable()
        {
            @Override
            public void run()
            {
                app.getShakePreview().start();
            }
        };
        
        // new Handler() binds to the calling thread's Looper, so this must run on a thread that
        // has one. Shake detection resumes 3 seconds after the switch.
        new Handler().postDelayed(runnable, 3000);

        // The new config takes only apptoken, appsecret and server from setup, plus fixed folder
        // names. Setting it on the app replaces the config that ownConfig held, until onShake's
        // leave option puts ownConfig back.
        LunaMasConfig previewConfig = new LunaMasConfig()
            .initialize(app)
            .setToken( setup.optString("apptoken") )
            .setSecret( setup.optString("appsecret") )
            .setUrl( setup.optString("server") )
            .setProjectId("YOUR_SENDER_ID")
            .setCacheFolder("LunaFileCache")
            .setShareFolder("LunaFileShareToIntentCache")
            .register();

        app.setLunaMasConfig(previewConfig);
        
        appName = setup.optString("appname");

        // merke den Scan in einer Datenbanktabelle
        PreviewScan scan = new PreviewScan();
        scan.setScanValue(token);
        scan.setAppName(appName);
        scan.setScanDate(System.currentTimeMillis());
        scan.setIsFavorite(false);

        // SCAN_VALUE is unique: a token scanned again replaces its old row instead of failing
        if (saveScan) app.getDaoSession().getPreviewScanDao().insertOrReplace(scan);
        // gib der APP User-Daten mit
        app.setUserInfo(userinfo);

        LoadingIndicator.dismiss();
        
        // The hint shows only while the stored preference allows it and only once per session. Its
        // OK button sets the session flag and, if the box is ticked, turns the preference off.
        if (ShakeHintPrefs.isShakeHintAllowed(app) && ! app.getSessionState().isShown()) showShakeHint();
    }

    @Override
    public void onServerError(Responses.ServerErrorResponse serverErrorResponse) 
    {
        // Shake detection stays stopped until the user confirms this dialog, which cannot be
        // cancelled by back or outside taps.
        LoadingIndicator.dismiss();

        new AlertDialog.Builder(app.getMainActivity())
        .setTitle(R.string.previewscanner_previewtokenrequest_onfail_title)
        .setMessage(R.string.previewscanner_previewtokenrequest_onfail_message)
        .setCancelable(false)
        .setPositiveButton("OK", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which) 
            {
                shakeDetector.start();
                dialog.dismiss();
            }
        })
        .create()
        .show();    
    }
    
    public Boolean isActive()
    {
        return shown;
    }

    private void showShakeHint()
    {
        AlertDialog.Builder adb = new AlertDialog.Builder(app.getMainActivity());
        View view = app.getMainActivity().getLayoutInflater().inflate(R.layout.dialog_preview_shake_hint, null);
        ApptitanTextView subtitle = (ApptitanTextView) view.findViewById(R.id.dialog_preview_shakehint_subtitle);
        ApptitanTextView message = (ApptitanTextView) view.findViewById(R.id.dialog_preview_shakehint_message);
        ApptitanTextView checkboxText = (ApptitanTextView) view.findViewById(R.id.dialog_preview_shakehint_checkbox_text);
        subtitle.setString(app.getResources().getString(R.string.dialog_preview_shakehint_subtitle));
        message.setString(app.getResources().getString(R.string.dialog_preview_shakehint_message));
        checkboxText.setString(app.getResources().getString(R.string.dialog_preview_shakehint_checkbox_text));
        
        final CheckBox checkBox = (CheckBox) view.findViewById(R.id.dialog_preview_shakehint_checkbox);
        
        adb.setView(view).setTitle(R.string.dialog_preview_shakehint_title).setPositiveButton(R.string.dialog_preview_shakehint_ok, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                if (checkBox.isChecked()) ShakeHintPrefs.setShakeHintAllowed(app, false);
                app.getSessionState().setShown(true);
                dialog.dismiss();
            }
        });

        adb.create().show();
    }

    public void setActive(Boolean shown)
    {
        this.shown = shown;
    }

    public String getAppName()
    {
        return appName;
    }

    /**
     * False for a scan reloaded from the stored list, so it is not stored a second time.
     */
    public void setSaveScan(boolean saveScan)
    {
        this.saveScan = saveScan;
    }
}
