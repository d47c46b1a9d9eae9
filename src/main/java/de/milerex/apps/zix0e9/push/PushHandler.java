/*
 * Connects the app to the push library. The constructor moves push tags saved in shared
 * preferences into the library's property list, registerListener installs the handler that turns
 * incoming pushes into notifications, and addTag and removeTag forward tag changes. Each shown
 * push opens MainActivity with the module uuid as an extra, plus a news item uuid when the payload
 * has one.
 */
package de.milerex.apps.zix0e9.push;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.os.Build;
import androidx.core.app.NotificationCompat;
import android.util.Log;

import de.milerex.apps.zix0e9.R;
import de.milerex.apps.zix0e9.TitanApp;
import de.milerex.apps.zix0e9.activity.MainActivity;
import de.galdebex.android.lunamas.push.MessageHandler;
import de.galdebex.android.lunamas.push.PushDispatcher;
import de.galdebex.android.lunamas.push.PushManager;
import de.galdebex.android.lunamas.push.model.PushMessage;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushHandler
{
    private TitanApp app;

    public PushHandler (TitanApp titanApp)
    {
        app = titanApp;

        // Runs on every construction; after one successful parse removes the old key, later runs
        // find nothing to do.
        migrateTags( titanApp );
    }


    public void registerListener()
    {
        PushDispatcher.getInstance().setHandler(new MessageHandler()
        {
            @Override
            public int handle(PushMessage message)
            {
                Log.d("PushHandler", "Got push with pushMessage: " + message.getData().toString());

                boolean silentPush   = message.isSilent();
                boolean backupPush   = message.isHeartbeat();
                String serverMessage = message.getTitle();
                String expandedText  = message.getMessage();
                String uuid = null;
                String itemUuid = null;
                String updateInfo = "";

                JSONObject payload  = message.getPayload();
                if( payload != null )
                {
                    // optString with a null fallback leaves uuid and itemUuid null when the
                    // payload lacks them; updateInfo falls back to an empty string so the equals
                    // check below needs no null test.
                    uuid = payload.optString( "uuid", null );
                    itemUuid = payload.optString( "item", null );
                    updateInfo = payload.optString( "update", "" );
                }

                // A silent push with any other update value still falls through and raises a
                // notification.
                if( backupPush || (silentPush && updateInfo.equals( "settings" )) )
                {
                    // heartbeats and silent settings updates raise no notification
                    return 0;
                }

                NotificationCompat.Builder b = new NotificationCompat.Builder(app).setContentTitle(serverMessage).setContentText(expandedText);

                if( Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP )
                    b.setSmallIcon( R.drawable.ic_launcher_apptitan );
                else
                    b.setSmallIcon(R.drawable.ic_info_outline_white );

                Intent intent = new Intent( app, MainActivity.class );
                intent.setAction(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                // Put even when uuid is null, so the extra key is always present on the intent.
                intent.putExtra( "moduleUuid", uuid );

                if ( itemUuid != null )
                    intent.putExtra( "newsitemUuid", itemUuid );

                // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every push,
                // overwriting its extras with this push's uuids.
                PendingIntent pendingIntent = PendingIntent.getActivity( app, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT );
                b.setContentIntent( pendingIntent );

                b.setAutoCancel(true);
                b.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                // The pattern alternates wait and buzz: wait 1 s, vibrate 1 s, pause 1 s, vibrate
                // 1 s, pause 1 s.
                b.setVibrate(new long[]{1000, 1000, 1000, 1000, 1000});
                b.setLights(0xFF00FF00, 3000, 3000);

                NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
                NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
                b.setStyle( style.bigText( expandedText ) );

                b.setPriority( NotificationCompat.PRIORITY_HIGH );
                // Notification id 0 is fixed, so each new push replaces the previous notification
                // instead of adding another.
                nm.notify(0, b.build());

                return 0;
            }
        });
    }


    public void addTag( String tag )
    {
        if( tag != null )
        {
            Log.w( "PushHandler", "Will add tag " + tag );
            PushManager.addTag( app.getLunamas(), tag );
        }
    }


    public void removeTag( String tag )
    {
        if( tag != null )
        {
            Log.w( "PushHandler", "Will add tag " + tag );
            PushManager.removeTag( app.getLunamas(), tag );
        }
    }


    private void migrateTags( TitanApp titanApp )
    {
        SharedPreferences p = titanApp.getSharedPreferences( "titanium", Context.MODE_PRIVATE );
        // The old storage format is a JSON array string of tags under this key; it is null when
        // nothing was stored.
        String tagsJsonString = p.getString("lunamas.push.tags", null);

        if( tagsJsonString != null )
        {
            JSONArray tags;

            try
            {
                tags = new JSONArray(tagsJsonString);
                ArrayList<String> tagList = new ArrayList<>();
                int len = tags.length();
                for( int i = 0; i < len; i++ )
                {
                    tagList.add(tags.get(i).toString());
                }

                // An empty array writes nothing, but the old key is still removed below.
                if( !tagList.isEmpty() )
                {
                    titanApp.getLunamas().getAppContext().setPropertyList("push_tags", tagList);
                }

                SharedPreferences.Editor edit = p.edit();
                edit.remove("lunamas.push.tags");
                // commit writes synchronously, so the key is gone before the constructor returns.
                // On JSONException this step is skipped and the key stays for the next run.
                edit.commit();
            }
            catch( JSONException e )
            {
                e.printStackTrace();
            }
        }
    }

}
