package app.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.Uri;

import java.util.List;

/**
 * What the ad library needs from the app that hosts it: its context and activity, the signed-in
 * user, the ad server it talks to, and the app's own answers about whether ads may be shown.
 */
public interface AdLoadContext {

    Application getApplication();

    boolean isLoggedIn();

    boolean isAvailable();

    Context getContext();

    Info getProfileInfo();

    String getAccountIdentifier();

    boolean isApplicationActive();

    ApiEndpoint getServerInfo();

    String getUserId();

    Activity getCurrentActivity();

    String getServerEnvironment();

    String buildDebugInfo(int i);

    List<String> getSupportedActions();

    boolean isActionUri(Uri uri);

    void openLogs(String s);

    void fetchAd(String url, int width, int needsScaling, AdCallback callback);

    void openAdConversation(long unitId, String title, String body, String url);

    boolean shouldHideAds();

    boolean isAdvertisingAllowed();

    String getAppboyApiKey();

    String getProductId();

    String getCurrentTimestamp();

    // The names below are the ones the ad library's callers use for the answers above.

    default Activity getActivity() {
        return getCurrentActivity();
    }

    default Info getInfo() {
        return getProfileInfo();
    }

    default Info getUserInfo() {
        return getProfileInfo();
    }

    default ApiEndpoint getApiEndpoint() {
        return getServerInfo();
    }

    default String getTimestamp() {
        return getCurrentTimestamp();
    }

    default String getAppId() {
        return getProductId();
    }

    default String getAppUserId() {
        return getUserId();
    }

    default boolean isHideAdsEnabled() {
        return shouldHideAds();
    }

    default boolean isAdsEnabled() {
        return isAdvertisingAllowed();
    }

    default boolean isEnabled() {
        return isAdvertisingAllowed();
    }

    default boolean isInBackground() {
        return !isApplicationActive();
    }

    default boolean isRelease() {
        return !BuildFlags.DEBUG;
    }

    default int getScreenWidth() {
        return getContext().getResources().getDisplayMetrics().widthPixels;
    }

    default int getScreenHeight() {
        return getContext().getResources().getDisplayMetrics().heightPixels;
    }

    // Answers only the host app can give; AdlibPlatformConfig has to provide them.

    boolean isMinutesEnabled();

    String getTestDeviceId();

    int getTestGender();

    String getSessionId();

    int getCount();

    String getNetworkName();
}
