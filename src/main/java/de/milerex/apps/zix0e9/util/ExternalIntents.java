/*
 * Launches other apps on behalf of a MainActivity: dialing with fallbacks, mail, the browser,
 * sharing an image, PDF or text, and adding or opening contacts. Files handed to other apps are
 * first written to the external cache directory and exposed through the app's FileProvider
 * authority. Each method builds and starts its own intent, and the instance holds no state.
 */
package de.milerex.apps.zix0e9.util;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract;
import androidx.core.content.FileProvider;
import android.util.Log;
import android.widget.Toast;

import de.milerex.apps.zix0e9.R;
import de.milerex.apps.zix0e9.TitanApp;
import de.milerex.apps.zix0e9.activity.MainActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.List;
import java.util.Map;

public class ExternalIntents
{
    public ExternalIntents() { }

    public void dial(MainActivity activity, String number)
    {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        // The query runs before the tel: data is set.
        List<ResolveInfo> resInfo = activity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

        // If any activity handles a dial intent, the number is offered in a chooser. Otherwise a
        // skype: URI is tried, and if nothing handles that either, the number is copied to the
        // clipboard with a toast so the user can still use it.
        if(resInfo.size() > 0)
        {
            try
            {
                intent.setData(Uri.parse("tel:" + number));
                activity.startActivity(Intent.createChooser(intent, activity.getResources().getString(R.string.dialog_choose_call)));
            }
            catch (ActivityNotFoundException e)
            {
                Log.d("ExternalServices", "Call to number "+ number +" failed", e);
            }
        }
        else  // fallback skype call
        {
            try
            {
                Intent skypeIntent = new Intent(Intent.ACTION_VIEW);
                skypeIntent.setData(Uri.parse("skype:" + number));
                Log.d("UTILS", "tel:"+ number);
                activity.startActivity(skypeIntent);
            }
            catch(ActivityNotFoundException e)
            {
                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(ClipData.newPlainText(activity.getResources().getString(R.string.external_service_call_clipboard_title), number));
                Toast.makeText(activity, activity.getResources().getString(R.string.external_service_call_clipboard_success), Toast.LENGTH_SHORT).show();
                Log.e("SKYPE CALL", "Skype failed", e);
            }
        }
    }

    public void sendEmail(MainActivity activity, String subject, String email, String text, File photo)
    {
        Intent mailIntent = new Intent(Intent.ACTION_SEND);
        // EXTRA_EMAIL expects an array of addresses, so the single address is wrapped in one.
        mailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { email });

        // Subject and text are optional; a null leaves the extra out, so the mail app shows an
        // empty field.
        if(subject != null)
        {
            mailIntent.putExtra(Intent.EXTRA_SUBJECT, subject );
        }

        if(text != null)
        {
            mailIntent.putExtra(Intent.EXTRA_TEXT, text);
        }

        if(photo != null)
        {
            mailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(photo));
            mailIntent.setType("image/png");
        }

        mailIntent.setType("message/rfc822");
        activity.startActivity(Intent.createChooser(mailIntent, activity.getResources().getString(R.string.dialog_choose_mail)));
    }

    public void openWeb(MainActivity activity, String link)
    {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW);

        if(!link.contains("http://") && !link.contains("https://"))
        {
            link = "http://" + link;
        }

        browserIntent.setData(Uri.parse(link));
        activity.startActivity(Intent.createChooser(browserIntent, activity.getResources().getString(R.string.dialog_choose_web)));
    }

    public void share(MainActivity activity, Bitmap bitmap, File pdf, String text)
    {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);

        // share image
        if(bitmap != null)
        {
            Uri uri = null;
            File imageFile;
            try {
                // The bitmap is always written to the same file name, so each share overwrites the
                // previous image.
                imageFile = new File(TitanApp.getInstance().getExternalCacheDir(), "share_image.png");
                FileOutputStream stream = new FileOutputStream(imageFile);
                try {
                    // PNG ignores the quality value of 100; the write must finish and the stream
                    // must close before the URI is handed out.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    stream.flush();
                    stream.close();
                    imageFile.setReadable(true, false);
                    // The authority string must match the FileProvider declared for the app, or
                    // getUriForFile throws.
                    uri = FileProvider.getUriForFile(TitanApp.getInstance(), "de.milerex.apps.zix0e9.provider", imageFile);
                } catch (IOException e) {
                    e.printStackTrace();
                }

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            // If writing failed, uri stays null and no image chooser is shown; the PDF and text
            // branches still run.
            if(uri != null)
            {
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                shareIntent.setType("image/png");

                // Started for a result with request code 1, unlike the other branches.
                activity.startActivityForResult(
                        Intent.createChooser(shareIntent, activity.getResources().getString(R.string.dialog_choose_share)),
                        1);
            }

        }

        // share pdf
        if(pdf != null)
        {
            shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(TitanApp.getInstance(), "de.milerex.apps.zix0e9.provider", pdf));
            shareIntent.setType("application/pdf");

            activity.startActivity(Intent.createChooser(shareIntent, activity.getResources().getString(R.string.dialog_choose_share)));
        }

        // share text
        if(text != null && !text.equals(""))
        {
            // Empty text counts as absent.
            shareIntent.putExtra(Intent.EXTRA_TEXT, text);
            shareIntent.setType("text/plain");

            activity.startActivity(Intent.createChooser(shareIntent, activity.getResources().getString(R.string.dialog_choose_share)));
        }
    }

    public void saveContact(MainActivity activity, Map<String, String> vcard)
    {
        Intent contactIntent = new Intent(ContactsContract.Intents.Insert.ACTION);
        contactIntent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);

        // Map keys are used directly as intent extra names, so they must be ContactsContract
        // insert keys such as NAME or PHONE; entries with a null key or value are skipped.
        for (Map.Entry<String, String> entry : vcard.entrySet())
        {
            String key = entry.getKey();
            String value = entry.getValue();

            if(key != null && value != null)
            {
                contactIntent.putExtra(key, value);
            }
        }

        activity.startActivity(contactIntent);
    }

    public void openVCard(MainActivity activity, String data)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The vCard text is written to a fixed file in the external cache, replacing any earlier
        // one, and is then opened as text/vcard.
        File file = new File(activity.getExternalCacheDir(), "vcard.vcf");

        try
        {
            FileOutputStream fos = new FileOutputStream(file);
            OutputStreamWriter writer = new OutputStreamWriter(fos);

            writer.write(data);

            writer.close();
            fos.close();

            intent.setDataAndType(FileProvider.getUriForFile(activity, "de.milerex.apps.zix0e9.provider", file), "text/vcard");
            // The read grant lets the receiving app open the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            activity.startActivity(intent);
        } catch (FileNotFoundException e)
        {
            // On a write or open failure the error is printed and nothing is started.
            e.printStackTrace();
        } catch (IOException e)
        {
            e.printStackTrace();
        }
    }
}
