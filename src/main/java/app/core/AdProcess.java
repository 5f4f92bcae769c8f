package app.core;

import android.os.Handler;
import android.os.Looper;

/**
 * One step of loading an ad after the network answered (checking a VAST ad, preparing a video),
 * started once and polled until it is finished.
 */
public abstract class AdProcess {

    private static Handler handler;

    public abstract DisplayableAd start();

    public abstract boolean isFinished();

    public abstract void cancel();

    /**
     * The main-thread handler the steps post their work to.
     */
    protected static synchronized Handler getHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }
}
