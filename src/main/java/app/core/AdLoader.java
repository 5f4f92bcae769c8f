package app.core;

import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

/**
 * Runs the ad fetches of each format against the app's ad server. A format loads at most once at
 * a time; a fetch cut short (stopped, or the app going away) is marked interrupted in the ad
 * preferences so that it is loaded again when ads restart. A default format's result goes on to
 * AdlibManager; a banner or rect ad goes to its view, a full-screen fetch ends as none ("Full screen
 * ad fetched"); other formats' results are not used here.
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
            if (format == AdFormat.BANNER_DEFAULT || format == AdFormat.RECT_DEFAULT) {
                AdlibManager.getInstance().handleMessage(task, message);
            } else if (format == AdFormat.BANNER || format == AdFormat.RECT) {
                AdResponseItem ad = AdMessageNames.isErrorMessage(message) || message.obj == null ? null
                        : ((AdFetchRequest.AdResult) message.obj).getAd();
                if (ad == null || !ad.getImage().enqueue(new ImageListener(format, ad), 0)) {
                    sendFetched(format, null);
                }
            } else if (format == AdFormat.FULL_SCREEN || format == AdFormat.VIDEO_REWARD) {
                // No full-screen or video holder is made from the ad server's image: the fetch ends with none.
                remove(PreferenceKey.valueOf(format.name()));
                sendFetched(format, null);
            }
        }
    }

    /**
     * A fetched banner or rect ad goes to its view ("Banner/Lrec ad fetched") once its image is
     * loaded: the image, tagged with a request of the ad server's own network; null when none.
     */
    private static class ImageListener implements MessageListener {
        private final AdFormat format;
        private final AdResponseItem ad;

        ImageListener(AdFormat format, AdResponseItem ad) {
            this.format = format;
            this.ad = ad;
        }

        @Override
        public void handleMessage(BaseTask task, Message message) {
            AdlibManager.getInstance().getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (ad.getImage().getBitmap() == null) {
                        sendFetched(format, null);
                        return;
                    }
                    final AdRequest request = new AdRequest(AdNetwork.Pinger);
                    request.setRequestState(new AdRequestState(format));
                    request.setAdId(ad.getAdId());
                    request.setAdUrl(ad.getAdUrl());
                    ImageView view = new ImageView(AdlibManager.getInstance().getConfig().getContext());
                    view.setImageBitmap(ad.getImage().getBitmap());
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AdUtils.openUrl(AdlibManager.getInstance().getActivityWrapper(), request, request.getClickUrl());
                        }
                    });
                    sendFetched(format, new AdViewTag(view, request));
                }
            });
        }
    }

    private static void sendFetched(AdFormat format, AdHolder holder) {
        Message fetched = Message.obtain();
        fetched.what = format == AdFormat.BANNER ? 2105 : format == AdFormat.RECT ? 2106
                : format == AdFormat.VIDEO_REWARD ? 2086 : 2093;
        fetched.obj = holder;
        RequestDispatcher.getInstance().sendMessage(fetched);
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
        load(AdFormat.valueOf(key.name()));
    }

    public static synchronized void remove(PreferenceKey key) {
        keys.remove(key);
    }
}
