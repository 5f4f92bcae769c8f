package app.core;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

import tv.melsadex.adserver.parser.json.JsonAdData;

/**
 * An ad whose creative is shown as it is (an image), with its own tracking.
 */
public class ExternalAdResponse extends AdInstance {

    private final Set<Integer> progressTracked = new HashSet<Integer>();

    public ExternalAdResponse(String tag, JsonAdData data, AdStatusListener listener) {
        super(tag, data, listener);
    }

    /**
     * Nothing to fetch ahead: the image is downloaded when the ad is shown.
     */
    @Override
    public void load(Context context) {
        if (getCreativeType() == CreativeType.CreativeDataVast) {
            listener.onVastDetected();
        }
        listener.onConnectionLost();
    }

    public void trackDeferredView(Context context) {
        track(context, "deferredView", null);
    }

    public void trackError(Context context, int code) {
        notifyError(context, code);
    }

    /**
     * Sends the progress events up to the given percent, each once.
     */
    public void trackProgress(Context context, int progress) {
        if (data.trackingEvents == null) {
            return;
        }
        for (String event : data.trackingEvents.keySet()) {
            if (!event.startsWith("progress-")) {
                continue;
            }
            int percent;
            try {
                percent = Integer.parseInt(event.substring("progress-".length()));
            } catch (NumberFormatException e) {
                continue;
            }
            if (percent <= progress && progressTracked.add(percent)) {
                track(context, event, null);
            }
        }
    }
}
