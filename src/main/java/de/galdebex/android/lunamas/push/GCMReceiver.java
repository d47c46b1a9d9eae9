/*
 * Receives push messages through GcmListenerService and turns the bundle into a PushMessage with
 * PushUtil. It hands that message to the shared PushDispatcher. The status int that comes back is
 * compared with PushStatus ordinals, and that comparison only chooses which line to log.
 */
package de.galdebex.android.lunamas.push;

import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;

import de.galdebex.android.lunamas.push.model.PushMessage;
import de.galdebex.android.lunamas.push.model.PushStatus;
import de.galdebex.android.lunamas.push.util.PushUtil;

public class GCMReceiver extends GcmListenerService {

    @Override
    public void onMessageReceived(String from, Bundle bundle) {

        // Both branches are empty, so topic messages and direct messages take the same path below.
        if(from.startsWith("/topics/")){
            // message received from some topic.
        }else{
            // normal downstream message.
        }

        PushMessage message = PushUtil.parseMessage(bundle);
        PushDispatcher pushDispatcher = PushDispatcher.getInstance();
        // The status is a plain int that is compared with enum ordinals; NOT_REGISTERED (0) comes
        // back when no handler has been set on the dispatcher.
        int status = pushDispatcher.dispatch(message);
        if(status == PushStatus.ABORT.ordinal()){
            Log.d("GCMReceiver", "Message is aborted");
        } else if (status == PushStatus.NOT_REGISTERED.ordinal()){
            Log.d("GCMReceiver", "Device is not registered for push");
        } else {
            // Any other value logs the raw bundle, including CONTINUE and any int a handler
            // returns that matches no ordinal.
            Log.d("GCMReceiver", "Received: " + bundle.toString());
        }
    }

}
