/*
 * Implements AdlibBridge by forwarding each call to an app-side singleton or static helper:
 * AdlibManager, RequestDispatcher, NativeAdNotifier, KeywordStore, AdPreferences, AlarmScheduler,
 * DbUtils or HashUtil. The bridge holds no state of its own, so its behavior depends on those
 * helpers. Only addMessageTexts and getStoredValue add logic, looping over texts and building a
 * URL from the configured endpoint.
 */
package app.core;

import android.content.Context;
import android.database.Cursor;
import android.view.View;

import java.util.List;

public class ServiceBridge implements AdlibBridge {

    @Override
    public boolean flushPendingConnect() {
        return AdlibManager.getInstance().flushPendingConnect();
    }

    @Override
    public void stopAds() {
        AdlibManager.getInstance().stopAds();
    }

    @Override
    public void sendWhatFlagged(int what) {
        // Always passes true as the second argument; sendWhat uses the one-argument form instead.
        RequestDispatcher.getInstance().sendWhatFlagged(what, true);
    }

    @Override
    public void sendWhat(int what) {
        RequestDispatcher.getInstance().sendWhat(what);
    }

    @Override
    public void registerNativeAdImpression(Context context, long period) {
        // The long passed as period is handed to NativeAdNotifier.registerImpression unchanged.
        NativeAdNotifier.registerImpression(context, period);
    }

    @Override
    public void registerNativeAdShown(Context activity, View adView, long unitId) {
        NativeAdNotifier.registerShown(activity, adView, unitId);
    }

    @Override
    public void registerNativeAdHidden(Context context, long unitId) {
        NativeAdNotifier.registerHidden(context, unitId);
    }

    @Override
    public void handleNativeAds(Context context, Cursor nativeAds) {
        NativeAdNotifier.handleNativeAds(context, nativeAds);
    }

    @Override
    public boolean isNativeAdAvailable(Context context, Cursor cursor, long id, String unitId) {
        return NativeAdNotifier.isNativeAdAvailable(context, cursor, id, unitId);
    }

    @Override
    public void updateNativeAds(Context context, Cursor nativeAds) {
        NativeAdNotifier.updateNativeAds(context, nativeAds);
    }

    @Override
    public void updateNativeAd(Context context, Cursor nativeAds, long unitId) {
        NativeAdNotifier.updateNativeAd(context, nativeAds, unitId);
    }

    @Override
    public void trackImpressions(Cursor cursor, NativeAdNotifier.ImpressionCallback impressionListener) {
        NativeAdNotifier.trackImpressions(cursor, impressionListener);
    }

    @Override
    public boolean isPositionUnit(String posUnit) {
        return NativeAdNotifier.isPositionUnit(posUnit);
    }

    @Override
    public void bindNativeAd(Cursor cursor, NativeAdNotifier.NativeAdView view) {
        NativeAdNotifier.bindNativeAd(cursor, view);
    }

    @Override
    public String sha1(String name) {
        return HashUtil.sha1(name);
    }

    @Override
    public void register(String messageText) {
        KeywordStore.getInstance().registerText(messageText);
    }

    @Override
    public void addMessageTexts(List<String> messageTexts) {
        // Each text is registered in list order through register. An empty list does nothing, and
        // a null list throws NullPointerException from the enhanced for loop.
        for (String messageText : messageTexts) {
            register(messageText);
        }
    }

    @Override
    public String getStoredValue() {
        ApiEndpoint endpoint = AdlibManager.getInstance().getConfig().getApiEndpoint();
        return "https://" + endpoint.getHost() + endpoint.getPath();
    }

    @Override
    public void setKeywords(List<String> keywords) {
        KeywordStore.getInstance().setKeywords(keywords);
    }

    @Override
    public void setAdManagerId(String adManagerId) {
        KeywordStore.getInstance().setAdManagerId(adManagerId);
    }

    @Override
    public String getAdServerToken() {
        return AdlibManager.getInstance().getAdServerToken();
    }

    @Override
    public boolean isReady() {
        return AdlibManager.getInstance().isReady();
    }

    @Override
    public void onActivityStopped() {
        AdlibManager.getInstance().onActivityStopped();
    }

    @Override
    public void addListenerWithPriority(int i, MessageListener messageListener, int i1) {
        // Both integers and the listener are passed through in the same order; their meaning
        // belongs to RequestDispatcher.
        RequestDispatcher.getInstance().addListenerWithPriority(i, messageListener, i1);
    }

    @Override
    public void unregisterListener(MessageListener messageListener) {
        RequestDispatcher.getInstance().unregisterListener(messageListener);
    }

    @Override
    public void scheduleAlarm(Context context, String s, long l, long l1) {
        // Forwards the context, string and both long values unchanged to AlarmScheduler.
        AlarmScheduler.scheduleAlarm(context, s, l, l1);
    }

    @Override
    public boolean isFastSupportScreen() {
        return AdPreferences.getInstance().isFastSupportScreen();
    }

    @Override
    public void setGoogleAdvertisingId(String id) {
        AdPreferences.getInstance().setGoogleAdvertisingId(id);
    }

    @Override
    public void setLimitAdTrackingEnabled(boolean limited) {
        AdPreferences.getInstance().setLimitAdTrackingEnabled(limited);
    }

    @Override
    public void setLogAreaEnabled(AdlibLogger.LogArea logArea, boolean enabled) {
        AdPreferences.getInstance().setLogAreaEnabled(logArea, enabled);
    }

    @Override
    public boolean isLogAreaEnabled(AdlibLogger.LogArea area) {
        return AdPreferences.getInstance().isLogAreaEnabled(area);
    }

    @Override
    public void releaseQuietly(ManagedDatabase<?> db) {
        DbUtils.releaseQuietly(db);
    }

    @Override
    public void refresh() {
        // Refreshing is done by treating it as the app being entered again.
        AdlibManager.getInstance().onApplicationEntered();
    }

    @Override
    public void reset() {
        // Clears every value kept in AdPreferences, including the advertising id and log-area
        // switches set through this bridge.
        AdPreferences.getInstance().clearAll();
    }

}
