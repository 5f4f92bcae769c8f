/*
 * Keeps ad-library settings in two private SharedPreferences files behind a lazily created
 * singleton. init must be given a Context before any getter or setter runs. Most values live in
 * the main file, which clearAll wipes. The last version code, the install, upgrade, signup and
 * login flags, the user agent, the advertising id and the tracking limit live in the second file,
 * which clearAll leaves alone. Most setters open an editor, write and hand it to
 * AdUtils.saveEditor; the view-rate and SDK-init setters call apply directly. Several values are
 * packed into comma-joined strings or into keys suffixed by an ad format, ad type, log area or SDK
 * key.
 */
package app.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.text.TextUtils;

import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is used to store simple name/value pairs.
 */
@SuppressLint("CommitPrefEdits")
public class AdPreferences {
    /**
     * Created on the first getInstance call and shared after that; null until then.
     */
    private static AdPreferences instance;

    /**
     * Main settings file. It is null until init runs, so any accessor that uses it throws
     * NullPointerException before then.
     */
    private SharedPreferences prefs;
    /**
     * Second file, for values that must survive clearAll; also null before init.
     */
    private SharedPreferences persistentPrefs;

    private AdPreferences() {
    }

    /**
     * The object returned here can't be used until init has been called once.
     */
    public static AdPreferences getInstance() {
        if (instance == null) {
            instance = new AdPreferences();
        }
        return instance;
    }

    /**
     * Both files are private to the app. Calling this again rebinds the fields to the files
     * reached through the new Context.
     */
    public void init(Context context){
        prefs = context.getSharedPreferences("com.galvidex.adlib.settings", Context.MODE_PRIVATE);
        persistentPrefs = context.getSharedPreferences("com.galvidex.adlib.settings.persistent", Context.MODE_PRIVATE);
    }

	public boolean isAdTestMode() {
		return prefs.getBoolean("ad_test_mode", false);
	}

	public void setAdTestMode(boolean value) {
		final SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("ad_test_mode", value);
        AdUtils.saveEditor(editor);
	}

	public void setAdServerConnectTime(long value) {
		final SharedPreferences.Editor editor = prefs.edit();
		editor.putLong("ad_server_connect_time", value);
        AdUtils.saveEditor(editor);
	}

	/**
     * Returns the ad connect time.
     *
     * @return the ad connect time
     */
    public long getAdServerConnectTime() {
        // The fallback equals getDefaultAdServerConnectTime, so an unset key and a stored 3600000
        // read the same.
        return prefs.getLong("ad_server_connect_time", 3600000L);
    }
    
    /**
     * Returns the same fallback getAdServerConnectTime uses, without reading storage.
     */
    public long getDefaultAdServerConnectTime() {
        return 3600000L;
    }

	/**
     * Sets the ad network.
     *
     * @param adNetwork the ad network
     */
    public void setAdNetwork(String adNetwork) {
    	final SharedPreferences.Editor editor = prefs.edit();
		editor.putString("ad_network", adNetwork);
        AdUtils.saveEditor(editor);
    }

    /**
     * Returns the ad network.
     *
     * @return the ad network
     */
    public String getAdNetwork() {
        // Returns the string "none" rather than null when nothing is stored.
        return prefs.getString("ad_network", "none");
    }
    /**
     * Clear all stored values.
     */
    public void clearAll() {
        // Clears only the main file; everything in persistentPrefs, such as the install and
        // upgrade flags, stays.
        final SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        AdUtils.saveEditor(editor);
    }
    /**
     * Sets the some user id.
     *
     * @param someUserId the some user id
     */
    public void setSomeUserId(String someUserId) {
        final SharedPreferences.Editor editor = prefs.edit();
    	editor.putString("some_user_id", someUserId);
        AdUtils.saveEditor(editor);
    }
    /**
     * Returns the some user id.
     *
     * @return the some user id
     */
    public String getSomeUserId() {
    	// Returns an empty string, not null, when unset.
    	return prefs.getString("some_user_id", "");
    }


    /**
     * Sets the IP.
     *
     * @param ip the new IP
     */
    public void setIp(String ip){
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putString("ip", ip);
        AdUtils.saveEditor(editor);
    }
    /**
     * Gets the IP.
     *
     * @return the IP
     */
    public String getIp(){
        return prefs.getString("ip", "");
    }

    public Location getLocation(){

        // setLocation stores this as "lat,long". An unset key yields "0.0", which is parsed as a
        // one-part value.
        final String textLocation = prefs.getString("location", "0.0");
        final String[] st = textLocation.split(",");
        final Location location = new Location("network");
        // These starting coordinates stay for any part the stored text lacks. For example, the
        // unset default "0.0" splits into one part, giving latitude 0.0 and longitude -91.0.
        location.setLatitude(41.0);
        location.setLongitude(-91.0);
        try {

            // Index 0 sets latitude and index 1 sets longitude; parts past the second are ignored.
            for (int i = 0; i < st.length; i++) {
                switch (i) {
                    case 0:
                        location.setLatitude(Double.valueOf(st[0]));
                        break;

                    case 1:
                        location.setLongitude(Double.valueOf(st[1]));
                        break;
                }
            }
        }catch (NumberFormatException e){
            // A part that is not a double stops parsing but keeps what was set so far, e.g.
            // "12.5,abc" returns latitude 12.5 with longitude still -91.0.
            e.printStackTrace();
            AdlibLogger.getInstance().error(AdlibLogger.LogArea.BASIC, "Wrong Location format.It should be double");
        }
        return location;
    }

    public void setLocation(String latitude, String longitude){
        final SharedPreferences.Editor editor = prefs.edit();
        // No check happens here; a non-numeric part only shows up when getLocation parses it.
        editor.putString("location", latitude + "," + longitude);
        AdUtils.saveEditor(editor);
    }

    public RegionInfo getCountry(){
        // setCountry stores this as "version,country,code3". An unset key gives "", which splits
        // into one empty part, so only the version is set, to "".
        final String textRegion = prefs.getString("country", "");
        final String[] regionSplit = textRegion.split(",");
        RegionInfo regionInfo = new RegionInfo();
        // Position picks the field: 0 is the version, 1 the country, 2 the three-letter code.
        // Extra parts are ignored, and missing ones keep RegionInfo's own values.
        for (int i = 0; i < regionSplit.length; i++){
            switch (i){
                case 0:
                    regionInfo.setVersion(regionSplit[0]);
                    break;

                case 1:
                    regionInfo.setCountry(regionSplit[1]);
                    break;

                case 2:
                    regionInfo.setCountryCode3(regionSplit[2]);
                    break;
            }
        }
        return regionInfo;

    }

    public void setCountry(String version, String country, String countryCode3){
        final SharedPreferences.Editor editor = prefs.edit();
        // Parts must not contain commas, because getCountry splits on them and assigns fields by
        // position.
        editor.putString("country", version + "," + country + "," + countryCode3);
        AdUtils.saveEditor(editor);
    }

    //Random device id
    public void addRandomDeviceId(final String deviceId) {
        // Builds on the stored comma list. The empty check avoids a leading comma, so adding "a"
        // and then "b" stores "a,b". A duplicate id is appended again.
        final StringBuffer buffer = new StringBuffer(getRandomDeviceIds());
        if (TextUtils.isEmpty(buffer)) {
            buffer.append(deviceId);
        } else {
            buffer.append(",").append(deviceId);
        }
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putString("random_device_ids", buffer.toString());
        AdUtils.saveEditor(editor);
    }

    public String getRandomDeviceIds() {
        return prefs.getString("random_device_ids", "");
    }

    public String[] getRandomDeviceIdList() {
        // With nothing stored the result is a one-element array holding an empty string, not an
        // empty array.
        return prefs.getString("random_device_ids", "").split(",");
    }

    public void clearRandomDeviceIds() {
        final SharedPreferences.Editor editor = prefs.edit();
        // Stores an empty string rather than removing the key; readers see the same result either
        // way because their default is also empty.
        editor.putString("random_device_ids", "");
        AdUtils.saveEditor(editor);
    }

    public void setUseRandomDeviceIds(final boolean isEnabled) {
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("use_random_device_ids", isEnabled);
        AdUtils.saveEditor(editor);
    }

    public boolean isUseRandomDeviceIds() {
        return prefs.getBoolean("use_random_device_ids", false);
    }

    public boolean isUseLocation(){
        return prefs.getBoolean("use_location", false);
    }

    public boolean isUseIp(){
        return prefs.getBoolean("use_ip", false);
    }

    public boolean isUseCountry(){
        return prefs.getBoolean("use_country", false);
    }

    public void setUseLocation(final boolean isEnabled){
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("use_location", isEnabled);
        AdUtils.saveEditor(editor);
    }

    public void setUseIp(final boolean isEnabled){
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("use_ip", isEnabled);
        AdUtils.saveEditor(editor);
    }

    public void setUseCountry(final boolean isEnabled){
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("use_country", isEnabled);
        AdUtils.saveEditor(editor);
    }

	public boolean isFastSupportScreen() {
		return prefs.getBoolean("fast_support_screen", false);
	}
	
    public void setFastSupportScreen(boolean isEnabled) {
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("fast_support_screen", isEnabled);
        AdUtils.saveEditor(editor);
    }

    public String getInneractiveClientId() {
        // Defaults to the string "-1" when unset.
        return prefs.getString("inneractive_client_id", "-1");
    }

    public void setInneractiveClientId(String clientId) {
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putString("inneractive_client_id", clientId);
        AdUtils.saveEditor(editor);
    }

    /**
     * Once setLastVersionCode has written the second file, any older copy in the main file is no
     * longer read. With neither file holding the key the result is 0.
     */
    public int getLastVersionCode() {
        return persistentPrefs.getInt("last_version_code", prefs.getInt("last_version_code", 0)); //Falls back to the non-persistent preferences
    }

    public void setLastVersionCode(int lastVersionCode) {
        // Writes only to the second file, so clearAll does not reset it.
        final SharedPreferences.Editor editor = persistentPrefs.edit();
        editor.putInt("last_version_code", lastVersionCode);
        AdUtils.saveEditor(editor);
    }

    public AdServerConfig getAdServerConnectParams() {
        // Returns null when nothing is stored or the text fails to parse. A JSONException raised
        // while parsing or while building AdServerConfig is caught the same way.
        final String paramsString = prefs.getString("adsever_connect_params", null);
        if(paramsString == null) {
            return null;
        }
		try {
			JSONObject params = JSONObjectInstrumentation.init(paramsString);
			return new AdServerConfig(params);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
    }

    public void setAdServerConnectParams(AdServerConfig params) {
        final SharedPreferences.Editor editor = prefs.edit();
        // Stores the config's raw JSON text so getAdServerConnectParams can rebuild it; a null
        // params throws NullPointerException here.
        editor.putString("adsever_connect_params", params.getRawJson());
        AdUtils.saveEditor(editor);
    }

    public boolean isSignupEventLogged() {
        return persistentPrefs.getBoolean("signup_event_logged", false);
    }

    public void setSignupEventLogged(boolean signupEventLogged) {
        final SharedPreferences.Editor editor = persistentPrefs.edit();
        editor.putBoolean("signup_event_logged", signupEventLogged);
        AdUtils.saveEditor(editor);
    }

    public boolean isHideAds() {
        return prefs.getBoolean("hide_ads", false);
    }

    public void setHideAds(boolean hideAds) {
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("hide_ads", hideAds);
        AdUtils.saveEditor(editor);
    }

    public boolean hasHideAdsSetting() {
        // Tells an unset flag apart from a stored false, which isHideAds cannot do.
        return prefs.contains("hide_ads");
    }

    public void setUserAgent(String userAgent) {
        final SharedPreferences.Editor editor = persistentPrefs.edit();
        editor.putString("user_agent", userAgent);
        AdUtils.saveEditor(editor);
    }

    public String getUserAgent() {
        // Returns null when no user agent has been stored.
        return persistentPrefs.getString("user_agent", null);
    }

    public void setNexageSessionDepth(int sessionDepth) {
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("nexage_session_depth", sessionDepth);
        AdUtils.saveEditor(editor);
    }

    public int getNexageSessionDepth() {
        // Defaults to 1, unlike the counters and times here that default to 0.
        return prefs.getInt("nexage_session_depth", 1);
    }

    public void setNexageLastDisplayTime(long lastDisplayTime) {
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("nexage_last_display_time", lastDisplayTime);
        AdUtils.saveEditor(editor);
    }

    public long getNexageLastDisplayTime() {
        return prefs.getLong("nexage_last_display_time", 0);
    }

    public boolean isLoginEventLogged() {
        return persistentPrefs.getBoolean("login_event_logged", false);
    }

    public void setLoginEventLogged(boolean loginEventLogged) {
        final SharedPreferences.Editor editor = persistentPrefs.edit();
        editor.putBoolean("login_event_logged", loginEventLogged);
        AdUtils.saveEditor(editor);
    }

    public boolean isFastFullscreenAd() {
        return prefs.getBoolean("fast_fullscreen_ad", false);
    }

    public void setFastFullscreenAd(boolean fastFullscreenAd) {
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("fast_fullscreen_ad", fastFullscreenAd);
        AdUtils.saveEditor(editor);
    }

    public void setAdHistoryLimit(int adLimit) {
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("ad_history_limit", adLimit);
        AdUtils.saveEditor(editor);
    }

    public int getAdHistoryLimit() {
        // Defaults to 10 when unset.
        return prefs.getInt("ad_history_limit", 10);
    }

    public boolean isInstallLogged() {
        return persistentPrefs.getBoolean("install_logged", false);
    }

    public void setInstallLogged(boolean installLogged) {
        final SharedPreferences.Editor editor = persistentPrefs.edit();
        editor.putBoolean("install_logged", installLogged);
        AdUtils.saveEditor(editor);
    }

    public boolean isUpgradeLogged() {
        return persistentPrefs.getBoolean("upgrade_logged", false);
    }

    public void setUpgradeLogged(boolean upgradeLogged) {
        final SharedPreferences.Editor editor = persistentPrefs.edit();
        editor.putBoolean("upgrade_logged", upgradeLogged);
        AdUtils.saveEditor(editor);
    }

    public boolean isSaveAdImages() {
        return prefs.getBoolean("save_ad_images", false);
    }

    public void setSaveAdImages(boolean saveAdImages) {
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("save_ad_images", saveAdImages);
        AdUtils.saveEditor(editor);
    }

    public void setShouldRefreshAd(AdFormat adFormat, boolean shouldRefresh) {
        final SharedPreferences.Editor editor = prefs.edit();
        // The key embeds adFormat's string form, so each format keeps its own flag: a format whose
        // string form is X uses "should_refresh_ad_X".
        editor.putBoolean("should_refresh_ad_"+adFormat, shouldRefresh);
        AdUtils.saveEditor(editor);
    }

    public boolean shouldRefreshAd(AdFormat adFormat) {
        return prefs.getBoolean("should_refresh_ad_" + adFormat, false);
    }

    public void setWaterfallInterrupted(AdFormat adFormat, boolean isInterrupted) {
        final SharedPreferences.Editor editor = prefs.edit();
        // Each format has its own flag here too, and unset reads as false.
        editor.putBoolean("is_waterfall_intrerupted_" + adFormat, isInterrupted);
        AdUtils.saveEditor(editor);
    }

    public boolean isWaterfallInterrupted(AdFormat adFormat) {
        return prefs.getBoolean("is_waterfall_intrerupted_" + adFormat, false);
    }

    public boolean isFirstNativeFetch() {
        return prefs.getBoolean("first_native_fetch", false);
    }

    public void setFirstNativeFetch(boolean isFirst) {
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("first_native_fetch", isFirst);
        AdUtils.saveEditor(editor);
    }

	public void setCountryCodeIso(String countryCodeIso) {
		final SharedPreferences.Editor editor = prefs.edit();
    	editor.putString("country_code_iso", countryCodeIso);
        AdUtils.saveEditor(editor);
	}

	public String getCountryCodeIso2() {
		// Defaults to "US" when nothing is stored.
		return prefs.getString("country_code_iso2", "US");
	}

	public void setCountryCodeIso2(String countryCodeIso2) {
        final SharedPreferences.Editor editor = prefs.edit();
    	editor.putString("country_code_iso2", countryCodeIso2);
        AdUtils.saveEditor(editor);
	}

	public String getCountryCodeIso3() {
		// Defaults to "USA" when nothing is stored.
		return prefs.getString("country_code_iso3", "USA");
	}

	/**
	 * Writes the "country_code_iso3" key that getCountryCodeIso3 reads.
	 */
	public void setCountryCodeIsoAlias(String countryCodeIso) {
		final SharedPreferences.Editor editor = prefs.edit();
    	editor.putString("country_code_iso3", countryCodeIso);
        AdUtils.saveEditor(editor);
	}

    public List<String> getUnfillAdList(AdFormat adFormat) {
        // Null and empty both yield a new empty list. Otherwise the comma list is copied into an
        // ArrayList, so callers may add or remove entries. split drops trailing empty parts, so
        // "a,b," reads as [a, b].
        final String networkListString = prefs.getString("unfill_ad_list_"+adFormat, null);
        if(!TextUtils.isEmpty(networkListString)) {
            List<String> networkList = new ArrayList<>(Arrays.asList(networkListString.split(",")));
            return networkList;
        } else {
            return new ArrayList<>();
        }
    }

    public void clearUnfillAdList(AdFormat adFormat) {
        final SharedPreferences.Editor editor = prefs.edit();
        // Removes the key, after which getUnfillAdList returns an empty list.
        editor.remove("unfill_ad_list_"+adFormat);
        AdUtils.saveEditor(editor);
    }

    public void setUnfillAdList(AdFormat adFormat, List<String> networkList) {
        final SharedPreferences.Editor editor = prefs.edit();
        // Entries are joined with commas, so they must not contain commas themselves. An empty
        // list stores "", which reads back as an empty list.
        editor.putString("unfill_ad_list_"+adFormat, TextUtils.join(",", networkList));
        AdUtils.saveEditor(editor);
    }

    public boolean isEnableNativeAdFetch() {
        // Defaults to true, unlike most flags here.
        return prefs.getBoolean("enable_native_ad_fetch", true);
    }

    public void setEnableNativeAdFetch(boolean isEnable) {
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("enable_native_ad_fetch", isEnable);
        AdUtils.saveEditor(editor);
    }

    public void setNativeAdMinDisplayTime(long displayTime) {
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("native_ad_min_display_time", displayTime);
        AdUtils.saveEditor(editor);
    }

    public long getNativeAdMinDisplayTime() {
        return prefs.getLong("native_ad_min_display_time", 0);
    }

    public void setGoogleAdvertisingId(String advertisingId){
        final SharedPreferences.Editor editor = persistentPrefs.edit();
        editor.putString("google_advertising_id", advertisingId);
        AdUtils.saveEditor(editor);
    }

    public String getGoogleAdvertisingId(){
        // Returns "" when unset and logs a debug line on every such call.
        String advertisingId = persistentPrefs.getString("google_advertising_id", "");
        if(TextUtils.isEmpty(advertisingId)){
            AdlibLogger.getInstance().debug(AdlibLogger.LogArea.SDK, "Google advertising id is not set.");
        }
        return advertisingId;
    }

    public void setLimitAdTrackingEnabled(boolean limitAdTrackingEnabled){
        final SharedPreferences.Editor editor = persistentPrefs.edit();
        editor.putBoolean("is_limit_ad_tracking_enabled", limitAdTrackingEnabled);
        AdUtils.saveEditor(editor);
    }

    public boolean isLimitAdTrackingEnabled(){
        return persistentPrefs.getBoolean("is_limit_ad_tracking_enabled", false);
    }

    public void setKeywordList(String keywordList) {
        // getKeywordList later splits this raw string on commas.
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putString("keyword_list", keywordList);
        AdUtils.saveEditor(editor);
    }

    public List<String> getKeywordList() {
        // Unlike getUnfillAdList, this returns null when nothing is stored. The list from
        // Arrays.asList is fixed-size, so add or remove on it throws
        // UnsupportedOperationException.
        final String keyword = prefs.getString("keyword_list", null);
        if(!TextUtils.isEmpty(keyword)) {
            List<String> keywordList = Arrays.asList(keyword.split(","));
            return keywordList;
        } else {
            return null;
        }
    }

    public void setKeywordUpdateTime(long updateTime) {
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("keyword_update_time", updateTime);
        AdUtils.saveEditor(editor);
    }

    public long getKeywordUpdateTime() {
        return prefs.getLong("keyword_update_time", 0);
    }

    public void setKeywordSinceTime(String time) {
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putString("keyword_since_time", time);
        AdUtils.saveEditor(editor);
    }

    public String getKeywordSinceTime() {
        return prefs.getString("keyword_since_time", "");
    }

    public void setVideoImpressionUrl(String url, AdType adType){
        final SharedPreferences.Editor editor = prefs.edit();
        // The key suffix comes from adType.getValue(), so each ad type keeps its own URL; unset
        // reads as "".
        editor.putString("video_impression_url_"+adType.getValue(), url);
        AdUtils.saveEditor(editor);
    }

    public String getVideoImpressionUrl(AdType adType){
        return prefs.getString("video_impression_url_"+adType.getValue(), "");
    }

    public void clearVideoImpressionUrl(AdType adType){
        final SharedPreferences.Editor editor = prefs.edit();
        editor.remove("video_impression_url_"+adType.getValue());
        AdUtils.saveEditor(editor);
    }

    //Log area tag enabling/disabling
    public void setLogAreaEnabled(AdlibLogger.LogArea logArea, boolean isEnabled){
        final SharedPreferences.Editor editor = prefs.edit();
        // The key uses logArea's toString, so each area has its own switch.
        editor.putBoolean("log_area_"+logArea.toString(), isEnabled);
        AdUtils.saveEditor(editor);
    }

    public boolean isLogAreaEnabled(AdlibLogger.LogArea logArea){
        // Areas count as enabled until they are explicitly turned off.
        return prefs.getBoolean("log_area_"+logArea.toString(), true);
    }

    public void setCachedLocation(Location location) {
        // A null location is ignored, and the previous cache stays in place.
        if(location != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            editor.putString("cached_location_provider", location.getProvider());
            // Coordinates are narrowed to float, so only about seven significant digits survive
            // and a read returns a slightly rounded value.
            editor.putFloat("cached_location_latitude", (float) location.getLatitude());
            editor.putFloat("cached_location_longitude", (float) location.getLongitude());
            AdUtils.saveEditor(editor);
        }
    }

    public Location getCachedLocation() {
        final String locationProvider = prefs.getString("cached_location_provider", null);
        // The provider key acts as the presence marker. If it is missing or empty, the method
        // returns null even when the coordinate keys exist.
        if(!TextUtils.isEmpty(locationProvider)) {
            final Location cachedLocation = new Location(locationProvider);
            // The 41.0 and -91.0 fallbacks match getLocation's starting coordinates. They apply
            // only if the provider is set but a coordinate key is missing.
            cachedLocation.setLatitude((double)prefs.getFloat("cached_location_latitude", 41.0f));
            cachedLocation.setLongitude((double) prefs.getFloat("cached_location_longitude", -91.0f));
            return cachedLocation;
        }
        return null;
    }

    public void setCachedVastInfo(AdType adType, VastData vastData) {
        final SharedPreferences.Editor editor = prefs.edit();
        // A null vastData stores a null string, which SharedPreferences treats as removing the
        // key. Otherwise the object is saved as JSON text.
        final String vastJson = vastData == null ? null : JSONObjectInstrumentation.toString(vastData.toJson());
        editor.putString("cached_vast_info_"+adType.getValue(), vastJson);
        AdUtils.saveEditor(editor);
    }

    public void setPreviousAdId(AdType adType, String previousAdId){
        // The previous-ad values are kept per ad type under keys suffixed with adType.getValue().
        // Id, network and guid default to null; the times default to 0.
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putString("previous_ad_id_"+adType.getValue(), previousAdId);
        AdUtils.saveEditor(editor);
    }

    public String getPreviousAdId(AdType adType){
        return prefs.getString("previous_ad_id_"+adType.getValue(), null);
    }

    public void setPreviousAdNetwork(AdType adType, String previousAdNetwork){
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putString("previous_ad_network_"+adType.getValue(), previousAdNetwork);
        AdUtils.saveEditor(editor);
    }

    public String getPreviousAdNetwork(AdType adType){
        return prefs.getString("previous_ad_network_"+adType.getValue(), null);
    }

    public void setPreviousAdDisplayTime(AdType adType, long previousAdDisplayTime){
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("previous_ad_display_time_"+adType.getValue(), previousAdDisplayTime);
        AdUtils.saveEditor(editor);
    }

    public long getPreviousAdDisplayTime(AdType adType){
        return prefs.getLong("previous_ad_display_time_"+adType.getValue(), 0);
    }

    public void setPreviousAdShowTime(AdType adType, long previousAdShowTime){
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("previous_ad_show_time_"+adType.getValue(), previousAdShowTime);
        AdUtils.saveEditor(editor);
    }

    public long getPreviousAdShowTime(AdType adType){
        return prefs.getLong("previous_ad_show_time_"+adType.getValue(), 0);
    }

    public void setPreviousAdGuid(AdType adType, String previousAdGuid){
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putString("previous_ad_guid_"+adType.getValue(), previousAdGuid);
        AdUtils.saveEditor(editor);
    }

    public String getPreviousAdGuid(AdType adType){
        return prefs.getString("previous_ad_guid_"+adType.getValue(), null);
    }

    public void setAdServerConnectTimestamp(long adServerConnectTimestamp){
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("ad_server_connect_timestamp", adServerConnectTimestamp);
        AdUtils.saveEditor(editor);
    }
    public long getAdServerConnectTimestamp(){
        return prefs.getLong("ad_server_connect_timestamp", 0);
    }

    public void setAdLogLevel(String adLogLevel) {
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putString("ad_log_level", adLogLevel);
        AdUtils.saveEditor(editor);
    }
    public String getAdLogLevel(){
        // Defaults to the name of java.util.logging's Level.OFF, "OFF"; hasAdLogLevel tells
        // whether a value was actually stored.
        return prefs.getString("ad_log_level", Level.OFF.getName());
    }
    public boolean hasAdLogLevel(){
        return prefs.contains("ad_log_level");
    }

    public void setAdViewRateReportTime(long adViewRateReportTime){
        // Calls apply directly instead of AdUtils.saveEditor: the in-memory value changes at once
        // and the disk write happens in the background.
        prefs.edit().putLong("ad_view_rate_report_time", adViewRateReportTime).apply();
    }
    public long getAdViewRateReportTime(){
        return prefs.getLong("ad_view_rate_report_time", 0);
    }

    public void setAdViewRateServerTime(String adViewRateServerTime) {
        // Also written with apply; an unset key reads as null.
        prefs.edit().putString("ad_view_rate_server_time", adViewRateServerTime).apply();
    }
    public String getAdViewRateServerTime(){
        return prefs.getString("ad_view_rate_server_time", null);
    }

    public void setSdkInitializationTimestamp(String sdkKey, long sdkInitTimestamp){
        // Each SDK key gets its own timestamp, and an unset one reads as 0.
        prefs.edit().putLong("sdk_initialization_timestamp_"+sdkKey, sdkInitTimestamp).apply();
    }

    public long getSdkInitializationTimestamp(String sdkKey){
        return prefs.getLong("sdk_initialization_timestamp_"+sdkKey, 0);
    }
}
