package app.core;

import android.content.Context;
import android.database.Cursor;
import android.view.View;

import java.util.List;

/**
 * What the application reaches of the ad library; ServiceBridge forwards each call.
 */
public interface AdlibBridge {

    boolean flushPendingConnect();

    void stopAds();

    void sendWhatFlagged(int what);

    void sendWhat(int what);

    void registerNativeAdImpression(Context context, long period);

    void registerNativeAdShown(Context activity, View adView, long unitId);

    void registerNativeAdHidden(Context context, long unitId);

    void handleNativeAds(Context context, Cursor nativeAds);

    boolean isNativeAdAvailable(Context context, Cursor cursor, long id, String unitId);

    void updateNativeAds(Context context, Cursor nativeAds);

    void updateNativeAd(Context context, Cursor nativeAds, long unitId);

    void trackImpressions(Cursor cursor, NativeAdNotifier.ImpressionCallback impressionListener);

    boolean isPositionUnit(String posUnit);

    void bindNativeAd(Cursor cursor, NativeAdNotifier.NativeAdView view);

    String sha1(String name);

    /**
     * A message the user sent: its text is matched against the targeting keywords.
     */
    void register(String messageText);

    /**
     * Messages the user received: their texts are matched against the targeting keywords.
     */
    void addMessageTexts(List<String> messageTexts);

    /**
     * The ad server's address that branded-message reports go to.
     */
    String getStoredValue();

    void setKeywords(List<String> keywords);

    void setAdManagerId(String adManagerId);

    String getAdServerToken();

    boolean isReady();

    void onActivityStopped();

    void addListenerWithPriority(int i, MessageListener messageListener, int i1);

    void unregisterListener(MessageListener messageListener);

    void scheduleAlarm(Context context, String s, long l, long l1);

    boolean isFastSupportScreen();

    void setGoogleAdvertisingId(String id);

    void setLimitAdTrackingEnabled(boolean limited);

    void setLogAreaEnabled(AdlibLogger.LogArea logArea, boolean enabled);

    boolean isLogAreaEnabled(AdlibLogger.LogArea area);

    void releaseQuietly(ManagedDatabase<?> db);

    /**
     * A user has logged in: the ad library starts over for that user.
     */
    void refresh();

    /**
     * The user has logged out: the ad library's stored values are dropped.
     */
    void reset();
}
