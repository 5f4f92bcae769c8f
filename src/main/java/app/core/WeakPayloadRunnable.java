/*
 * Base runnable that holds its payload through a soft reference and passes it to onPayloadReady
 * when run. If the payload has been collected, it logs a warning and skips the call.
 */
package app.core;

import android.os.Message;

import java.lang.ref.SoftReference;
import java.util.logging.Level;

public abstract class WeakPayloadRunnable<T> implements Runnable {
    private final SoftReference<T> payloadRef;

    public WeakPayloadRunnable(T payload) {
        // The null check acts only in debug builds; otherwise a null payload makes run log the
        // collected warning and return.
        ArgumentChecks.checkArgument(BuildFlags.DEBUG && payload != null, "Payload should not be null. Please use the other runnable.");
        this.payloadRef = new SoftReference<>(payload);
        if (payload instanceof Message) {
            // The throw comes after the reference is built and applies in every build, not only in
            // debug.
            throw new IllegalArgumentException("No, really, this is the very purpose of this class, to pass the message payload instead of the object itself, because it can get purged when calling Message.obtain()");
        }
    }

    @Override
    public final void run() {
        T payload = payloadRef == null ? null : payloadRef.get();
        if (payload == null) {
            AppLogger.getInstance().log(Level.WARNING, "Payload was collected by GC");
            return;
        }
        onPayloadReady(payload);
    }

    /**
     * Called with the payload if it has not been collected yet.
     */
    protected abstract void onPayloadReady(T payload);
}
