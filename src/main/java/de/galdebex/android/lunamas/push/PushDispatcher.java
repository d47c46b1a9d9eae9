package de.galdebex.android.lunamas.push;

import de.galdebex.android.lunamas.push.model.PushMessage;
import de.galdebex.android.lunamas.push.model.PushStatus;

public class PushDispatcher {
    /**
     * Public and non-final, so code outside getInstance() can replace or clear the singleton.
     */
    public static PushDispatcher instance;
    private MessageHandler handler;

    private PushDispatcher() {
        // Redundant with getInstance(), which assigns the same reference.
        instance = this;
    }

    /**
     * Singleton implementation for dispatcher
     * @return PushDispatcher singleton
     */
    public static synchronized PushDispatcher getInstance() {
        if(instance == null) {
            instance = new PushDispatcher();
        }

        return instance;
    }

    /**
     * Allows you to set your own handler for incoming push notifications. A null handler is ignored.
     *
     * @param  h   A MessageHandler that implements your push message handling
     */
    public void setHandler(MessageHandler h) {
        if(h != null) {
            handler = h;
        }
    }

    /**
     * Dispatches the PushMessage to the handler method.
     *
     * @param m The PushMessage to dispatch to the handler
     * @return An int indicating if the message shall be processed further {@code PushStatus.CONTINUE} or not {@code PushStatus.ABORT}
     *
     */
    public int dispatch(PushMessage m) {

        // Without a handler every message reports NOT_REGISTERED; setHandler cannot clear one once
        // set.
        if(handler == null) {
            return PushStatus.NOT_REGISTERED.ordinal();
        } else {
            return handler.handle(m);
        }

    }

}
