/*
 * Turns impression start and end events for native ads into three recorded events: shown,
 * impression and hidden. Each event is queued as a Handler message and written to the preferences
 * store from handleMessage. A start records "shown" at once and schedules the impression one
 * second later. pendingImpressions keeps, per marker id, the exact Pair object queued, so a later
 * start or end for that id can cancel that one delayed message.
 */
package app.core;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Pair;
import android.view.View;

import com.galvidex.textfree.call.app.TFApplication;

import java.util.HashMap;
import java.util.Map;

public class NativeAdTracker implements ImpressionTracker.ImpressionListener<NativeAdMarker>,
        Handler.Callback {

    /**
     * Passed to every preferences-store call in handleMessage.
     */
    private Context context;
    private Handler handler;
    private Map<Long, Pair<View, NativeAdMarker>> pendingImpressions = new HashMap<>();

    public NativeAdTracker(Context context) {

        this.context = context;
        // new Handler(this) binds to the Looper of the constructing thread, so the tracker must be
        // built on a thread that has one, and all messages are handled there.
        this.handler = new Handler(this);
    }

    @Override
    public void onImpressionStart(View adItem, NativeAdMarker adMarker) {

        Pair<View, NativeAdMarker> pair = new Pair<>(adItem, adMarker);

        /* Register that ad is showed immediately */
        Message setShown = Message.obtain();
        // Message codes: 2 means shown, 1 means impression and 3 means hidden; handleMessage
        // switches on these same values.
        setShown.what = 2;
        setShown.obj = pair;

        /* Register the impression after a delay */
        Message markImpression = Message.obtain();
        markImpression.what = 1;
        markImpression.obj = pair;

        // Only this marker's pending impression is removed, which restarts its one-second delay;
        // other ads' pending impressions stay. An impression is recorded only after an ad stays
        // shown a full second without being hidden.
        Pair<View, NativeAdMarker> pending = pendingImpressions.put(adMarker.getId(), pair);
        if (pending != null) {
            // Handler.removeMessages matches obj by identity, which is why the previously stored
            // Pair instance, not a new equal one, is passed.
            handler.removeMessages(1, pending);
        }
        // Both messages go through the same queue, so "shown" is always handled before the delayed
        // impression for the same start.
        handler.sendMessage(setShown);
        handler.sendMessageDelayed(markImpression, 1000L);
    }

    @Override
    public void onImpressionEnd(NativeAdMarker adMarker) {

        Message setHidden = Message.obtain();
        setHidden.what = 3;
        // No view is needed for a hide; handleMessage reads only the marker for code 3.
        setHidden.obj = new Pair<View, NativeAdMarker>(null, adMarker);

        // Hiding cancels the hidden marker's pending impression, so an ad hidden within one second
        // records none.
        Pair<View, NativeAdMarker> pending = pendingImpressions.remove(adMarker.getId());
        if (pending != null) {
            handler.removeMessages(1, pending);
        }
        handler.sendMessage(setHidden);
    }

    @Override
    public boolean handleMessage(Message msg) {

        @SuppressWarnings("unchecked")
        Pair<View, NativeAdMarker> pair = (Pair<View, NativeAdMarker>) msg.obj;

        // Returning true marks the message as handled; false falls back to Handler's own handling.
        switch(msg.what) {

            case 2:

                TFApplication.getTFApplication().getDataStore()
                        .info(AdlibLogger.LogArea.INA, "Register native ad show");

                // Only the shown event passes the ad's view along with its id.
                TFApplication.getTFApplication().getPreferencesStore()
                        .registerNativeAdShown(context, pair.first, pair.second.getId());

                break;
            case 1:

                TFApplication.getTFApplication().getDataStore()
                        .info(AdlibLogger.LogArea.INA, "Register native ad impression");

                TFApplication.getTFApplication().getPreferencesStore()
                        .registerNativeAdImpression(context, pair.second.getId());

                break;
            case 3:

                TFApplication.getTFApplication().getDataStore()
                        .info(AdlibLogger.LogArea.INA, "Register native ad hide");

                TFApplication.getTFApplication().getPreferencesStore()
                        .registerNativeAdHidden(context, pair.second.getId());

                break;
            default:

                // Should never happen
                Assertions.check(BuildConfig.DEBUG, "No other messages are allowed");
                return false;
        }

        return true;
    }
}
