/*
 * A Handler on a given Looper that catches any Exception thrown while handling a message and
 * reports it instead of letting it escape to the looper thread.
 */
package app.core;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

@Keep
public class SafeHandler
        extends Handler {


    public SafeHandler(Looper looper) {
        super(looper);
    }


    @Override
    public void handleMessage(Message message) {
        try {
            super.handleMessage(message);
        } catch (Exception caught) {
            AdGlobals.getReporter().reportException(caught, "AdMobHandler.handleMessage");
        }
    }
}
