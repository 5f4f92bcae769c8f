package app.core;

import android.os.Message;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

/**
 * Runs the ad fetches of each format against the app's ad server. A format loads at most once at
 * a time; a fetch cut short (stopped, or the app going away) is marked interrupted in the ad
 * preferences so that it is loaded again when ads restart. Results go on to AdManager2.
 */
public class AdLoader {

    private static final Map<AdFormat, AdFetchRequest> loading = new EnumMap<AdFormat, AdFetchRequest>(AdFormat.class);
    private static final Set<PreferenceKey> keys = EnumSet.noneOf(PreferenceKey.class);

    private static class FetchListener implements MessageListener {
        private final AdFormat format;

        FetchListener(AdFormat format) {
            this.format = format;
        }

        @Override
        public void handleMessage(BaseTask task, Message message) {
            synchronized (AdLoader.class) {
                if (loading.get(format) != task) {
                    return;
                }
                loading.remove(format);
            }
            AdPreferences.getInstance().setWaterfallInterrupted(format, false);
            AdManager2.getInstance().handleMessage(task, message);
        }
    }

    public static void load(AdFormat format) {
        AdFetchRequest request;
        synchronized (AdLoader.class) {
            if (loading.containsKey(format)) {
                return;
            }
            request = new AdFetchRequest(format.getAdType(), format.getValue());
            request.setAdId(format.getValue());
            request.setIdfa(AdPreferences.getInstance().getGoogleAdvertisingId());
            loading.put(format, request);
        }
        AdPreferences.getInstance().setWaterfallInterrupted(format, true);
        AdlibLogger.getInstance().debug(format.getAdType(), "[AdLoader] Loading " + format);
        request.submit(new FetchListener(format));
    }

    public static void loadAd(AdFormat format) {
        load(format);
    }

    public static void load(WorkItem item) {
        load(item.getType());
    }

    public static synchronized boolean isLoading(AdFormat format) {
        return loading.containsKey(format);
    }

    /**
     * Cancels the format's fetch; it stays marked interrupted.
     */
    public static void stop(AdFormat format) {
        AdFetchRequest request;
        synchronized (AdLoader.class) {
            request = loading.remove(format);
        }
        if (request != null) {
            request.cancel();
            AdlibLogger.getInstance().debug(format.getAdType(), "[AdLoader] Stopped " + format);
        }
    }

    /**
     * Cancels the format's fetch and forgets that it was interrupted.
     */
    public static void release(AdFormat format) {
        stop(format);
        AdPreferences.getInstance().setWaterfallInterrupted(format, false);
    }

    public static synchronized boolean contains(PreferenceKey key) {
        return keys.contains(key);
    }

    public static synchronized void add(PreferenceKey key) {
        keys.add(key);
    }

    public static synchronized void remove(PreferenceKey key) {
        keys.remove(key);
    }
}
