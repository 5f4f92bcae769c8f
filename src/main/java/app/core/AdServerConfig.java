/*
 * Parses the ad server's JSON configuration into typed settings: endpoint URLs, timeouts, refresh
 * and reporting intervals, location, supported networks and per-screen request limits. The
 * constructor keeps the raw JSON text, creates empty lists, then runs parse, which overwrites a
 * default only when its key is present and non-empty. Public setters let callers adjust a few
 * values afterwards. A malformed limits entry makes the constructor throw JSONException.
 */
package app.core;

import android.location.Location;
import android.text.TextUtils;

import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdServerConfig {
    private String bsmUrl;
    private String clickUrl;
    private String clientIp;
    /**
     * Default used when the config lacks doublePrefetch; parse sets it from an int, where any
     * value above 0 means true.
     */
    private boolean doublePrefetch = true;
    private Set<String> supportedNetworks;
    private String geminiYahooUrl;
    private String geminiYahooUrl2;
    private String impressionUrl;
    /**
     * The constructor sets both limit lists to empty lists, so they are non-null after
     * construction even when the config has no limits.
     */
    private List<RequestConfig> limits;
    private List<RequestConfig> limitsRequest;
    private List<String> iabCategories;
    /**
     * Stays 0.0 unless the config supplies latencySamplingRate.
     */
    private double latencySamplingRate;
    private Location location;
    private String rawJson;
    /**
     * Held in milliseconds; the config gives adRefreshTime in seconds.
     */
    private long refreshTime = 15000;
    /**
     * Held in milliseconds; the config gives minutes, so this default equals 1440 minutes.
     */
    private long adViewRateReportFrequency = 86400000; //default 24h
    private String target;
    private String url;
    /**
     * Held in milliseconds; the config gives adFsTimeout in seconds.
     */
    private long adFsTimeout = 5000;
    private boolean useServerLocation;
    private String latencyReportUrl;

    /**
     * rawJson is captured before parsing, so it holds the full input, including keys that parse
     * ignores.
     */
    public AdServerConfig(JSONObject config) throws JSONException {
        rawJson = !(config instanceof JSONObject) ? config.toString() : JSONObjectInstrumentation.toString(config);
        iabCategories = new ArrayList<>();
        limits = new ArrayList<>();
        limitsRequest = new ArrayList<>();
        parse(config);
    }

    public long getRefreshTime() {
        return this.refreshTime;
    }

    /**
     * Values below 1 are ignored, so an adRefreshTime of 0 or a non-numeric value (optLong yields
     * 0) keeps the previous value, 15000 by default.
     */
    private void setRefreshTime(long j) {
        if (j >= 1) {
            this.refreshTime = j;
        }
    }

    public String getClickUrl() {
        return this.clickUrl;
    }

    private void setClickUrl(String str) {
        this.clickUrl = str;
    }

    public String getClientIp() {
        return this.clientIp;
    }

    private void setClientIp(String str) {
        this.clientIp = str;
    }

    public String getUrl() {
        return this.url;
    }

    private void setUrl(String str) {
        this.url = str;
    }

    public String getImpressionUrl() {
        return this.impressionUrl;
    }

    private void setImpressionUrl(String str) {
        this.impressionUrl = str;
    }

    private void setLatencyReportUrl(String str) {
        this.latencyReportUrl = str;
    }

    public Set<String> getSupportedNetworks() {
        return this.supportedNetworks;
    }

    private void setSupportedNetworks(Set<String> set) {
        this.supportedNetworks = set;
    }

    public String getTarget() {
        return this.target;
    }

    private void setTarget(String str) {
        this.target = str;
    }

    public double getLatencySamplingRate() {
        return this.latencySamplingRate;
    }

    private void setLatencySamplingRate(double d) {
        this.latencySamplingRate = d;
    }

    public List<RequestConfig> getLimits() {
        return this.limits;
    }

    private void setLimits(List<RequestConfig> list) {
        this.limits = list;
    }

    public List<RequestConfig> getLimitsRequest() {
        return this.limitsRequest;
    }

    public void setLimitsRequest(List<RequestConfig> list) {
        this.limitsRequest = list;
    }

    public long getAdFsTimeout() {
        return this.adFsTimeout;
    }

    /**
     * Zero or negative values are ignored, so the default of 5000 ms survives a 0 or non-numeric
     * adFsTimeout.
     */
    private void setAdFsTimeout(long j) {
        if (j > 0) {
            this.adFsTimeout = j;
        }
    }

    public boolean isUseServerLocation() {
        return this.useServerLocation;
    }

    public void setUseServerLocation(boolean z) {
        this.useServerLocation = z;
    }

    public Location getLocation() {
        return this.location;
    }

    private void setLocation(Location location) {
        this.location = location;
    }

    public String getRawJson() {
        return this.rawJson;
    }

    public String getBsmUrl() {
        return this.bsmUrl;
    }

    public void setBsmUrl(String str) {
        this.bsmUrl = str;
    }

    /**
     * Falls back to a fixed default URL when none was configured or the configured one is empty,
     * and logs which one it returns.
     */
    public String getGeminiYahooUrl() {
        if (TextUtils.isEmpty(this.geminiYahooUrl)) {
            AdlibLogger.getInstance().debug(AdlibLogger.LogArea.BASIC, "Could not find valid geminiYahooURL - providing the default one: http://ads.provider.example/gemini_yahoo.php");
            return "http://ads.provider.example/gemini_yahoo.php";
        }
        AdlibLogger.getInstance().debug(AdlibLogger.LogArea.BASIC, new StringBuilder().append("Found valid geminiYahooURL: ").append(this.geminiYahooUrl).toString());
        return this.geminiYahooUrl;
    }

    public void setGeminiYahooUrl(String str) {
        this.geminiYahooUrl = str;
    }

    public String getGeminiYahooUrl2() {
        return this.geminiYahooUrl2;
    }

    public void setGeminiYahooUrl2(String str) {
        this.geminiYahooUrl2 = str;
    }

    public List<String> getIabCategories() {
        return this.iabCategories;
    }

    private void setIabCategories(List<String> list) {
        this.iabCategories = list;
    }

    public boolean isDoublePrefetch() {
        return this.doublePrefetch;
    }

    public void setDoublePrefetch(boolean z) {
        this.doublePrefetch = z;
    }

    public long getAdViewRateReportFrequency() {
        return this.adViewRateReportFrequency;
    }

    public void setAdViewRateReportFrequency(long adViewRateReportFrequency) {
        this.adViewRateReportFrequency = adViewRateReportFrequency;
    }

    /**
     * Each key is checked with optString, which returns an empty string for absent keys and the
     * string form of numbers. TextUtils.isEmpty therefore tests for presence before the typed
     * getter runs.
     */
    private void parse(JSONObject jSONObject) throws JSONException {
        if (!TextUtils.isEmpty(jSONObject.optString("target"))) {
            // The target is escaped once here and reused as a query suffix below.
            setTarget(JsonEscaper.escape(jSONObject.getString("target")));
        }
        // The suffix is "?" plus the target, or empty when no target was set; for example, url
        // "base" with target "t" becomes "base?t".
        StringBuffer stringBuffer = new StringBuffer();
        if (getTarget() != null) {
            stringBuffer.append("?");
            stringBuffer.append(getTarget());
        }
        if (!TextUtils.isEmpty(jSONObject.optString("clickURL"))) {
            // The suffix is added to clickURL, url, impressionURL and latencyReportURL, but not to
            // bsmURL or the two geminiYahoo URLs.
            setClickUrl(jSONObject.getString("clickURL") + stringBuffer);
        }
        if (!TextUtils.isEmpty(jSONObject.optString("clientIP"))) {
            setClientIp(jSONObject.getString("clientIP"));
        }
        if (!TextUtils.isEmpty(jSONObject.optString("url"))) {
            setUrl(jSONObject.getString("url") + stringBuffer);
        }
        if (!TextUtils.isEmpty(jSONObject.optString("impressionURL"))) {
            setImpressionUrl(jSONObject.getString("impressionURL") + stringBuffer);
        }
        if (!TextUtils.isEmpty(jSONObject.optString("latencyReportURL"))) {
            setLatencyReportUrl(jSONObject.getString("latencyReportURL") + stringBuffer);
        }
        if (!TextUtils.isEmpty(jSONObject.optString("bsmURL"))) {
            setBsmUrl(jSONObject.getString("bsmURL"));
        }
        if (!TextUtils.isEmpty(jSONObject.optString("geminiYahooURL"))) {
            setGeminiYahooUrl(jSONObject.getString("geminiYahooURL"));
        }
        if (!TextUtils.isEmpty(jSONObject.optString("geminiYahooURL2"))) {
            setGeminiYahooUrl2(jSONObject.getString("geminiYahooURL2"));
        }
        if (!TextUtils.isEmpty(jSONObject.optString("adFsTimeout"))) {
            // Seconds to milliseconds: an adFsTimeout of 3 gives 3000 ms.
            setAdFsTimeout(jSONObject.optLong("adFsTimeout") * 1000);
        }
        if (!TextUtils.isEmpty(jSONObject.optString("latencySamplingRate"))) {
            setLatencySamplingRate(jSONObject.optDouble("latencySamplingRate"));
        }
        if (!TextUtils.isEmpty(jSONObject.optString("adRefreshTime"))) {
            // Seconds to milliseconds: an adRefreshTime of 30 gives 30000 ms; the setter drops
            // results below 1.
            setRefreshTime(jSONObject.optLong("adRefreshTime") * 1000);
        }
        if (jSONObject.optJSONArray("IABCategories") != null) {
            setIabCategories(AdUtils.toStringList(jSONObject.optJSONArray("IABCategories")));
        }
        if (!TextUtils.isEmpty(jSONObject.optString("useServerLoc"))) {
            // Any positive int enables server location; 0, negatives and non-numeric text disable
            // it.
            setUseServerLocation(jSONObject.optInt("useServerLoc") > 0 ? true : false);
        }
        if (!TextUtils.isEmpty(jSONObject.optString("doublePrefetch"))) {
            setDoublePrefetch(jSONObject.optInt("doublePrefetch") > 0 ? true : false);
        }
        if (!TextUtils.isEmpty(jSONObject.optString("adViewRateReportFrequency"))) {
            // Minutes to milliseconds with no lower-bound check: 60 gives 3600000, and 0 is stored
            // as 0.
            setAdViewRateReportFrequency(jSONObject.optLong("adViewRateReportFrequency") * 60000);
        }
        // The location is set only when both lat and long are non-empty; the provider name is only
        // a label on the Location object.
        if (!(TextUtils.isEmpty(jSONObject.optString("lat")) || TextUtils.isEmpty(jSONObject.optString("long")))) {
            Location location = new Location("reverseGeocoded");
            location.setLatitude(jSONObject.optDouble("lat"));
            location.setLongitude(jSONObject.optDouble("long"));
            setLocation(location);
        }
        if (!TextUtils.isEmpty(jSONObject.optString("supportedNetworks"))) {
            // Splits on commas without trimming, so "a, b" stores "a" and " b"; duplicates
            // collapse in the set.
            String[] split = jSONObject.getString("supportedNetworks").split(",");
            Set hashSet = new HashSet(split.length);
            int length = split.length;
            int i = 0;
            while (i < length) {
                hashSet.add(split[i]);
                i++;
            }
            setSupportedNetworks(hashSet);
            // Limits are parsed only inside this branch, so a config without supportedNetworks
            // keeps both limit lists empty and ignores limits and limitsRequest.
            setLimits(parseLimits(jSONObject, "limits"));
            setLimitsRequest(parseLimits(jSONObject, "limitsRequest"));
        }
    }

    /**
     * Returns an empty list when the key is absent. Otherwise every array element must be an
     * object with screenNames, adn, tier, max and period, or getString or getInt throws
     * JSONException out of the constructor.
     */
    private List<RequestConfig> parseLimits(JSONObject jsonObject, String str) throws JSONException {
        List<RequestConfig> arrayList = new ArrayList();
        if (jsonObject.has(str)) {
            JSONArray jsonArray = jsonObject.getJSONArray(str);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jSONObject = jsonArray.getJSONObject(i);
                // screenNames and adn are comma-separated strings turned into fixed-size lists by
                // Arrays.asList; max and period are passed through as given.
                arrayList.add(new RequestConfig(Arrays.asList(jSONObject.getString("screenNames").split(",")), Arrays.asList(jSONObject.getString("adn").split(",")), jSONObject.getString("tier"), jSONObject.getInt("max"), jSONObject.getInt("period")));
            }
        }
        return arrayList;
    }
}
