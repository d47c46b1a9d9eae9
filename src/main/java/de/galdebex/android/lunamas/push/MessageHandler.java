package de.galdebex.android.lunamas.push;

import de.galdebex.android.lunamas.push.model.PushMessage;

/**
 * Interface your push listener must implement to be notified about incoming push
 * notifications.
 * <p>
 *     After writing your own listener implementation, you can activate it like this:
 * </p>
 * <code>
 *     PushDispatcher.getInstance().setHandler(<b>new MyPushHandler()</b>);<br>
 * </code>
 * <p>
 *     Set the handler <b>before</b> your application gets pushed notifications,
 *     otherwise they are reported as not registered.
 * </p>
 */
public interface MessageHandler {
    /**
     * Dispatches the PushMessage to the handler method.
     *
     * @param message The PushMessage to dispatch to the handler
     * @return An int indicating if the message shall be processed further {@code PushStatus.CONTINUE} or not {@code PushStatus.ABORT}
     *
     */
    public int handle(PushMessage message);
}
