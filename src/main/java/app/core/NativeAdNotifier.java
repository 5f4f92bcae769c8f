package app.core;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.galvidex.adlib.net.base.exceptions.HandleException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The inbox native ads: what the app reports about the ad rows it shows (shown, hidden, an
 * impression, a click) goes into the native ad store, and the inbox is told (message 1004) when
 * the stored ads change. Every store access takes the store's reference and releases it.
 */
public class NativeAdNotifier {

    /**
     * An inbox row that shows a native ad; the ad's stored fields are set through it.
     */
    public interface NativeAdView {
        void setIconUrl(String url);

        void setTitle(String title);

        void setDescription(String description);

        void setActionButtonVisibility(int visibility);

        void setPlayButtonVisibility(int visibility);

        void setActionButtonText(String text);

        void setSponsorLabel(String label);

        void setDescriptionVisibility(int visibility);

        void setSponsorLabelVisibility(int visibility);

        void setSwipeable(boolean swipeable);

        void refreshOptions();
    }

    /**
     * Told of each stored ad whose impression is due.
     */
    public interface ImpressionCallback {
        void onImpression(long adId);
    }

    private NativeAdNotifier() {
    }

    /**
     * Ads of a network whose ad objects live only in that network's SDK cannot outlive the
     * process: the ones stored by an earlier run are dropped.
     */
    public static void register(Context context, AdNetwork network) {
        int deleted = NativeAdUtils.deleteByNetwork(context, network);
        AdlibLogger.getInstance().debug(AdlibLogger.LogArea.INA, "[NativeAdNotifier] " + network.getType() + " registered, " + deleted + " stored ads dropped");
    }

    public static void registerShown(Context context, View adView, long adId) {
        setVisible(context, adId, true);
    }

    public static void registerHidden(Context context, long adId) {
        setVisible(context, adId, false);
    }

    private static void setVisible(Context context, long adId, boolean visible) {
        NativeAdStore store = NativeAdStore.getInstance(context);
        try {
            store.acquire();
            store.setVisible(adId, visible);
        } finally {
            DbUtils.releaseQuietly(store);
        }
    }

    /**
     * Counts one more impression of the ad.
     */
    public static void registerImpression(Context context, long adId) {
        addOne(context, adId, false);
    }

    /**
     * Adds one to the ad's stored click count (click) or impression count.
     */
    private static void addOne(Context context, long adId, boolean click) {
        NativeAdStore store = NativeAdStore.getInstance(context);
        Cursor ad = null;
        try {
            store.acquire();
            ad = store.getAdById(adId);
            if (ad.moveToFirst()) {
                if (click) {
                    store.setClickCount(adId, ad.getInt(ad.getColumnIndex("click_count")) + 1);
                } else {
                    store.setImpressionCount(adId, ad.getInt(ad.getColumnIndex("impression_count")) + 1);
                }
            }
        } finally {
            DbUtils.closeQuietly(ad);
            DbUtils.releaseQuietly(store);
        }
    }

    /**
     * Counts one more click of the ad and tells the inbox. The ad object is the network's.
     */
    public static void dispatchClick(Object adObject, Long adId, boolean notify) {
        addOne(AdlibManager.getInstance().getConfig().getContext(), adId, true);
        AdlibLogger.getInstance().debug(AdlibLogger.LogArea.INA, "[NativeAdNotifier] Click on ad " + adId + " (" + adObject + ")");
        if (notify) {
            RequestDispatcher.getInstance().sendWhat(1004);
        }
    }

    /**
     * Native ads were not flagged for a reload: the activity's inbox is told to show the stored
     * ones.
     */
    public static void notifyActivity(Activity activity) {
        AdlibLogger.getInstance().debug(AdlibLogger.LogArea.INA, "[NativeAdNotifier] Native ads for " + activity.getClass().getSimpleName());
        RequestDispatcher.getInstance().sendWhat(1004);
    }

    /**
     * Reads the ads of the cursor (columns of NativeAdStore.SummaryColumns): an ad that is not
     * showing and has been up its minimum display time is deleted. When any is, the inbox is told
     * and a new native ad is loaded.
     */
    public static void handleNativeAds(Context context, Cursor nativeAds) {
        boolean deleted = false;
        NativeAdStore store = NativeAdStore.getInstance(context);
        try {
            store.acquire();
            if (nativeAds != null && nativeAds.moveToFirst()) {
                do {
                    if (isDisplayTimeOver(nativeAds) && !isVisible(nativeAds)) {
                        deleted |= store.deleteAd(nativeAds.getLong(nativeAds.getColumnIndex("_id")));
                    }
                } while (nativeAds.moveToNext());
            }
            if (deleted) {
                store.deleteOrphanMedia();
            }
        } finally {
            DbUtils.releaseQuietly(store);
        }
        if (deleted) {
            RequestDispatcher.getInstance().sendWhat(1004);
            AdLoader.load(AdFormat.NATIVE_AD);
        }
    }

    /**
     * An ad can be shown for the unit when the cursor holds it and the store still has it.
     */
    public static boolean isNativeAdAvailable(Context context, Cursor cursor, long id, String unitId) {
        if (cursor == null || cursor.getCount() == 0 || TextUtils.isEmpty(unitId)) {
            return false;
        }
        NativeAdStore store = NativeAdStore.getInstance(context);
        Cursor ad = null;
        try {
            store.acquire();
            ad = store.getAdById(id);
            return ad.getCount() > 0;
        } finally {
            DbUtils.closeQuietly(ad);
            DbUtils.releaseQuietly(store);
        }
    }

    /**
     * Stores for every ad of the cursor whether it is showing.
     */
    public static void updateNativeAds(Context context, Cursor nativeAds) {
        if (nativeAds != null && nativeAds.moveToFirst()) {
            do {
                updateNativeAd(context, nativeAds, nativeAds.getLong(nativeAds.getColumnIndex("_id")));
            } while (nativeAds.moveToNext());
        }
        RequestDispatcher.getInstance().sendWhat(1004);
    }

    /**
     * Stores whether the ad the cursor stands on is showing.
     */
    public static void updateNativeAd(Context context, Cursor nativeAds, long adId) {
        setVisible(context, adId, isVisible(nativeAds));
    }

    /**
     * Hands the callback every showing ad of the cursor that has been up its minimum display
     * time.
     */
    public static void trackImpressions(Cursor cursor, ImpressionCallback impressionListener) {
        if (cursor != null && cursor.moveToFirst()) {
            do {
                if (isVisible(cursor) && isDisplayTimeOver(cursor)) {
                    impressionListener.onImpression(cursor.getLong(cursor.getColumnIndex("_id")));
                }
            } while (cursor.moveToNext());
        }
    }

    /**
     * Fills an inbox row from the stored ad the cursor stands on (columns of
     * NativeAdStore.ListColumns). Labels the ad has none of are hidden.
     */
    public static void bindNativeAd(Cursor cursor, NativeAdView view) {
        String description = cursor.getString(cursor.getColumnIndex("description"));
        String sponsorLabel = cursor.getString(cursor.getColumnIndex("sponsor_label"));
        String buttonLabel = cursor.getString(cursor.getColumnIndex("button_label"));
        view.setIconUrl(cursor.getString(cursor.getColumnIndex("icon")));
        view.setTitle(cursor.getString(cursor.getColumnIndex("name")));
        view.setDescription(description);
        view.setDescriptionVisibility(TextUtils.isEmpty(description) ? View.GONE : View.VISIBLE);
        view.setSponsorLabel(sponsorLabel);
        view.setSponsorLabelVisibility(TextUtils.isEmpty(sponsorLabel) ? View.GONE : View.VISIBLE);
        view.setActionButtonText(buttonLabel);
        view.setActionButtonVisibility(TextUtils.isEmpty(buttonLabel) ? View.GONE : View.VISIBLE);
        view.setPlayButtonVisibility(View.GONE);
        view.setSwipeable(true);
        view.refreshOptions();
    }

    /**
     * A position unit names the list position an ad takes: its id is a number.
     */
    public static boolean isPositionUnit(String posUnit) {
        return !TextUtils.isEmpty(posUnit) && TextUtils.isDigitsOnly(posUnit);
    }

    private static boolean isVisible(Cursor cursor) {
        return cursor.getInt(cursor.getColumnIndex("visible")) != 0;
    }

    private static boolean isDisplayTimeOver(Cursor cursor) {
        long timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
        long minDisplayTime = cursor.getLong(cursor.getColumnIndex("min_display_time"));
        return System.currentTimeMillis() - timestamp >= minDisplayTime;
    }

    /**
     * A request of the native ads that runs where a Runnable is posted (AdRequestRunnable).
     */
    public abstract static class AdRequest extends ApiPathRequest {

        protected AdRequest(int what, String path) {
            super(what, path);
        }

        public void execute() {
            enqueue();
        }

        @Override
        protected String getScheme() {
            return "https";
        }

        @Override
        protected int getAuthLevel() {
            return 1;
        }
    }

    /**
     * Reports an event of a native ad to the ad server: 1 for an impression, 2 for a click, with
     * the ad's parameters.
     */
    public static class EventRequest extends AdRequest {
        private final AdType adType;
        private final String params;
        private int event;

        public EventRequest(Context context, AdType adType, String params) {
            super(2077, "/adServer/nativeEvent");
            this.adType = adType;
            this.params = params;
        }

        public void send(int event) {
            this.event = event;
            AdUtils.execute(new AdRequestRunnable(this));
        }

        @Override
        protected JSONObject buildPayload() throws JSONException {
            JSONObject payload = new JSONObject();
            payload.put("event", event);
            payload.put("adType", adType.name());
            payload.put("params", new JSONObject(params));
            return payload;
        }

        @Override
        protected void handleSuccess(JSONObject result, Message message) throws JSONException, HandleException {
            AdlibLogger.getInstance().debug(adType, "[NativeAdNotifier] Event " + event + " reported");
        }

        @Override
        protected String getRestMethod() {
            return "POST";
        }

        @Override
        public AdlibLogger.LogArea getLogArea() {
            return AdlibLogger.toLogArea(adType);
        }
    }
}
