package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import java.util.logging.Level;

/**
 * The ad settings the ad support screen edits. Most are the ad preferences under the screen's
 * names: the network override, the ad server refresh period, the ip, location and country
 * overrides, the random device ids, the history limit, native ad fetching and its display time,
 * and the adlib log level. The per-format switches (inline, banner, rect, full screen) are kept
 * in their own preferences file.
 */
public class AdSettings {

    private static AdSettings instance;

    private final SharedPreferences prefs;

    private AdSettings(Context context) {
        prefs = context.getSharedPreferences("adlib_settings", Context.MODE_PRIVATE);
    }

    public static synchronized AdSettings getInstance() {
        if (instance == null) {
            instance = new AdSettings(AdlibManager.getInstance().getConfig().getContext());
        }
        return instance;
    }

    private static AdPreferences preferences() {
        return AdPreferences.getInstance();
    }

    private boolean isEnabled(String key) {
        return prefs.getBoolean(key, true);
    }

    private void setEnabled(String key, boolean enabled) {
        prefs.edit().putBoolean(key, enabled).apply();
    }

    public String getNetwork() {
        return preferences().getAdNetwork();
    }

    public void setNetwork(String network) {
        preferences().setAdNetwork(network);
    }

    public long getRefreshPeriod() {
        return preferences().getAdServerConnectTime();
    }

    public void setRefreshPeriod(long refreshPeriod) {
        preferences().setAdServerConnectTime(refreshPeriod);
    }

    public long getDefaultRefreshPeriod() {
        return preferences().getDefaultAdServerConnectTime();
    }

    public boolean isInlineEnabled() {
        return isEnabled("inline_enabled");
    }

    public void setInlineEnabled(boolean enabled) {
        setEnabled("inline_enabled", enabled);
    }

    public boolean isRectEnabled() {
        return isEnabled("rect_enabled");
    }

    public void setRectEnabled(boolean enabled) {
        setEnabled("rect_enabled", enabled);
    }

    public boolean isBannerEnabled() {
        return isEnabled("banner_enabled");
    }

    public void setBannerEnabled(boolean enabled) {
        setEnabled("banner_enabled", enabled);
    }

    public boolean isFullScreenEnabled() {
        return isEnabled("full_screen_enabled");
    }

    public void setFullScreenEnabled(boolean enabled) {
        setEnabled("full_screen_enabled", enabled);
    }

    /**
     * Logs are on when a log level other than OFF is stored.
     */
    public boolean isLogsEnabled() {
        return !Level.OFF.getName().equals(preferences().getAdLogLevel());
    }

    public void setLogsEnabled(boolean enabled) {
        preferences().setAdLogLevel(enabled ? Level.ALL.getName() : Level.OFF.getName());
    }

    public boolean isNativeAdEnabled() {
        return preferences().isEnableNativeAdFetch();
    }

    public void setNativeAdEnabled(boolean enabled) {
        preferences().setEnableNativeAdFetch(enabled);
    }

    public long getOverrideNativeAdDisplayTime() {
        return preferences().getNativeAdMinDisplayTime();
    }

    public void setOverrideNativeAdDisplayTime(long displayTime) {
        preferences().setNativeAdMinDisplayTime(displayTime);
    }

    public int getHistoryLimit() {
        return preferences().getAdHistoryLimit();
    }

    public void setHistoryLimit(int limit) {
        preferences().setAdHistoryLimit(limit);
    }

    public String[] getRandomDeviceIds() {
        return preferences().getRandomDeviceIdList();
    }

    /**
     * The id is added to the random device ids, which are then used.
     */
    public void setDeviceId(String deviceId) {
        preferences().addRandomDeviceId(deviceId);
        preferences().setUseRandomDeviceIds(true);
    }

    public void resetDeviceIds() {
        preferences().clearRandomDeviceIds();
        preferences().setUseRandomDeviceIds(false);
    }

    public boolean isIpEnabled() {
        return preferences().isUseIp();
    }

    public void setIpEnabled(boolean enabled) {
        preferences().setUseIp(enabled);
    }

    public String getIp() {
        return preferences().getIp();
    }

    public void setIp(String ip) {
        preferences().setIp(ip);
    }

    public boolean isLocationEnabled() {
        return preferences().isUseLocation();
    }

    public void setLocationEnabled(boolean enabled) {
        preferences().setUseLocation(enabled);
    }

    public Location getLocation() {
        return preferences().getLocation();
    }

    public void setLocation(String latitude, String longitude) {
        preferences().setLocation(latitude, longitude);
    }

    public boolean isCountryEnabled() {
        return preferences().isUseCountry();
    }

    public void setCountryOverride(boolean enabled) {
        preferences().setUseCountry(enabled);
    }

    /**
     * The country id, ISO2 and ISO3 codes of the override.
     */
    public void setCountryCodes(String codeId, String iso2, String iso3) {
        preferences().setCountry(codeId, iso2, iso3);
    }

    public RegionInfo getCountryInfo() {
        return preferences().getCountry();
    }
}
