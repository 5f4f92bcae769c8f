/*
 * Gives the ad library what it needs from the host app by forwarding each query to an app-wide
 * singleton: login state, profile, server host and headers, session, feature flags and string
 * resources. Two inner objects are created once per config and returned by getServerInfo and
 * getProfileInfo; they read the current connection and profile on every call instead of caching
 * them. fetchAd hands VolleyImageManager a BitmapSizeCallback and an AdImageErrorListener, so the
 * caller's AdCallback gets either onAdLoaded or onAdFailed. isActionUri accepts a URI only when
 * its "action" query parameter resolves to an ActionType.
 */
package app.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import com.galvidex.common.app.PingerApplication;
import com.galvidex.common.net.S2;
import com.galvidex.common.store.Preferences;
import com.galvidex.textfree.call.activities.AdvertisementConversationActivity;
import com.galvidex.textfree.call.activities.Logs;
import com.galvidex.textfree.call.adlib.app.AdlibApplication;
import com.galvidex.textfree.call.app.TFApplication;
import com.galvidex.textfree.call.app.TFService;

import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

@S2(a = "0i4yOG6HyXF6LyK10otm7HZG")
public class AdlibPlatformConfig implements AdLoadContext {

    /**
     * Decides isAdvertisingAllowed and getNetworkName; it is fixed for the life of this config.
     */
    private AdlibPlatform platformType;
    private ApiEndpoint serverInfo = new ServerInfoImpl();
    private Info profileInfo = new ProfileInfoImpl();

    public AdlibPlatformConfig(AdlibPlatform platformType) {
        this.platformType = platformType;
    }

    @Override
    public Application getApplication() {
        return AdlibApplication.getInstance();
    }

    @Override
    public boolean isLoggedIn() {
        return TFService.getTFInstance().isLogged();
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public Context getContext() {
        return PingerApplication.getInstance().getApplicationContext();
    }

    @Override
    public Info getProfileInfo() {
        return this.profileInfo;
    }

    @Override
    public String getAccountIdentifier() {
        return Preferences.Account.Identifier.get();
    }

    @Override
    public boolean isApplicationActive() {
        return TFApplication.getTFApplication().isActive();
    }

    @Override
    public ApiEndpoint getServerInfo() {
        return this.serverInfo;
    }

    @Override
    public String getUserId() {
        return AuthManager.getInstance().getUserId();
    }

    @Override
    public Activity getCurrentActivity() {
        return PingerApplication.getInstance().getCurrentListenerActivity();
    }

    @Override
    public String getServerEnvironment() {

        // The map is rebuilt on each call and keyed by the exact current host. An unknown host
        // makes get return null, TextUtils.isEmpty(null) is true, and so the result falls back to
        // "dev".
        Map<String, String> envs = new HashMap<>();
        envs.put("dev-api.corp.service.example",         "dev");
        envs.put("api.service.example",                  "production");
        envs.put("qa1-api.corp.service.example",         "qa");
        String currentEnv = envs.get(getServerInfo().getHost());
        return TextUtils.isEmpty(currentEnv) ? "dev" : currentEnv;
    }

    @Override
    public String buildDebugInfo(int i) {

        // Each set bit of i appends one part of the debug info
        String debugInfo = "";

        // The parts are joined in bit order with no separator. For i = 5 (bits 1 and 4) the result
        // is the username followed by the environment label; i = 0 gives an empty string. A null
        // part is appended as the text "null" by Java string concatenation.
        if ((i & 1) == 1) {
            debugInfo += getProfileInfo().getValue();
        }

        if ((i & 2) == 2) {
            debugInfo += getUserId();
        }

        if ((i & 4) == 4) {
            debugInfo += getServerEnvironment();
        }

        if((i & 8) == 8){
            debugInfo += CallHashProvider.getInstance().getCallHashVariant(0);
        }

        return debugInfo;
    }

    @Override
    public List<String> getSupportedActions() {
        return DeepLinks.SCHEMES;
    }

    @Override
    public boolean isActionUri(Uri uri) {
        // getQueryParameter returns null when the URI has no "action" parameter.
        ActionType action = EnumLookup.findByText(ActionType.class, uri.getQueryParameter("action"));
        return null != action;
    }

    @Override
    public void openLogs(String s) {

        Intent i = new Intent(getContext(), Logs.class);
        // Android requires this flag when an activity is started from a non-Activity context,
        // which getContext supplies here.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("log_file_path", s);
        // Logs receives the logger instance's hashCode under "log_flags" and the name of its
        // current level under "log_level".
        i.putExtra("log_flags", AdlibLogger.getInstance().hashCode());
        i.putExtra("log_level", AdlibLogger.getInstance().getLevel().getName());
        getContext().startActivity(i);
    }

    @Override
    public void fetchAd(String url, int width, int needsScaling, AdCallback callback) {
        VolleyImageManager.getInstance().loadImageInternal(url, width, needsScaling,
                new BitmapSizeCallback(this, callback),
                new AdImageErrorListener(this, callback),
                false, true);
    }

    @Override
    public void openAdConversation(long unitId, String title, String body, String url) {
        // The ad's url is passed under the "response" key, with conversation type 1.
        // getCurrentActivity is read again for startActivity, so it must still return the same
        // non-null activity.
        Intent conversationIntent = new Intent(getCurrentActivity(), AdvertisementConversationActivity.class);
        conversationIntent.putExtra("key_conversation_type", 1);
        conversationIntent.putExtra("key_title", title);
        conversationIntent.putExtra("native_ad_id", unitId);
        conversationIntent.putExtra("response", url);
        getCurrentActivity().startActivity(conversationIntent);
    }

    @Override
    public boolean shouldHideAds() {
        // Returns the flag unchanged; the log line only records the state that was checked.
        boolean isEnabled = Preferences.Features.isEnabled(FeatureFlag.HIDE_ADS);
        AppLogger.getInstance().log(Level.INFO, "Checking for showAds state = " + isEnabled);

        return isEnabled;
    }

    @Override
    public boolean isAdvertisingAllowed() {
        /* Do not show ads for SLB and SLC users */
        return platformType != AdlibPlatform.SLB && platformType != AdlibPlatform.SLC;
    }

    @Override
    public String getAppboyApiKey() {
        // Both the key and the product id come from the app's string resources, read through the
        // application context on each call.
        return TFApplication.getTFApplication().getApplicationContext().getString(com.galvidex.ppa.R.string.appboy_api_key);
    }

    @Override
    public String getProductId() {
        return TFApplication.getTFApplication().getApplicationContext().getString(com.galvidex.ppa.R.string.product_id);
    }

    @Override
    public String getCurrentTimestamp() {
        return TimeFormatter.formatTimeByLocale(System.currentTimeMillis());
    }

    @Override
    public boolean isMinutesEnabled() {
        // Minutes are earned for outgoing (PSTN) calls, so only users who may make them earn any.
        return Preferences.Features.isEnabled(FeatureFlag.PSTN_CALLING);
    }

    @Override
    public String getTestDeviceId() {
        // Returns the MD5 hash of the stored advertising id rather than the raw id.
        return HashUtil.md5(AdPreferences.getInstance().getGoogleAdvertisingId());
    }

    @Override
    public int getTestGender() {
        // Returns the profile's gender code, or -1 when the profile has none set.
        return getProfileInfo().getCode();
    }

    @Override
    public String getSessionId() {
        return TFApplication.getTFApplication().getSessionId();
    }

    @Override
    public int getCount() {
        return getProfileInfo().getCount();
    }

    @Override
    public String getNetworkName() {
        // Uses the enum constant's declared name, so platformType must not be null here.
        return platformType.name();
    }

    /**
     * getPath returns the connection's user agent string, and getHost returns the connection's
     * host. Both are read from the default ConnectionManager on each call.
     */
    private class ServerInfoImpl implements ApiEndpoint {

        @Override
        public String getPath() {
            return ConnectionManager.getDefault().getUserAgent();
        }

        @Override
        public String getHost() {
            return ConnectionManager.getDefault().getHost();
        }

        @Override
        public List<Pair<String, String>> fetchHeaders(URL url, String httpMethod, int requestId, boolean isEnodedUploadEnabled) throws Exception {
            // The request's URL, method, id and upload flag are passed through unchanged, with 0
            // and true fixed for the remaining arguments.
            return AuthManager.getInstance().fetchList(url, httpMethod, requestId, 0, isEnodedUploadEnabled, true);
        }
    }

    /**
     * getValue and getLabel both return the username. getCode and getCount turn an unset Integer
     * into -1 instead of unboxing null, which would throw a NullPointerException.
     */
    private class ProfileInfoImpl implements Info {

        @Override
        public String getGenderName() {
            return TFService.getTFInstance().getProfile().getGenderName();
        }

        @Override
        public String getValue() {
            return TFService.getTFInstance().getProfile().getUsername();
        }

        @Override
        public int getCode() {
            Integer c = TFService.getTFInstance().getProfile().getGender();
            return c == null ? -1 : c;
        }

        @Override
        public int getCount() {
            Integer c = TFService.getTFInstance().getProfile().getAge();
            return c == null ? -1 : c;
        }

        @Override
        public String getLabel() {
            return TFService.getTFInstance().getProfile().getUsername();
        }
    }

}
