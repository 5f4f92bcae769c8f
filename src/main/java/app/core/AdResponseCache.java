/*
 * Process-wide cache of GetAd JSON responses per AdType, each stamped with its save time. load
 * serves an entry only while it is younger than five minutes, and clear drops everything.
 */
package app.core;

import android.util.Pair;

import com.newrelic.agent.android.instrumentation.JSONArrayInstrumentation;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;

public class AdResponseCache {
    /**
     * Created lazily by getInstance under the class lock, which both the synchronized modifier and
     * the inner block take.
     */
    private static AdResponseCache instance;
    /**
     * ConcurrentHashMap lets save, load and clear run from different threads without extra
     * locking; it rejects null keys, so adType must not be null.
     */
    private Map<AdType, Pair<Long, JSONArray>> cache = new ConcurrentHashMap();

    private AdResponseCache() {
    }

    public static synchronized AdResponseCache getInstance() {
        AdResponseCache adResponseCache;
        synchronized (AdResponseCache.class) {
            if (instance == null) {
                instance = new AdResponseCache();
            }
            adResponseCache = instance;
        }
        return adResponseCache;
    }

    public void save(AdType adType, JSONArray data) {
        // A null response is only logged; any entry already stored for this type stays in place.
        if (data != null) {
            this.cache.put(adType, new Pair(Long.valueOf(System.currentTimeMillis()), data));
            AdlibLogger.getInstance().info(adType, new StringBuilder().append("Saved GetAd response for ").append(adType.getValue()).append(".").toString());
            return;
        }
        AdlibLogger.getInstance().info(adType, new StringBuilder().append("GetAd response for ").append(adType.getValue()).append(" is empty. Response is not saved.").toString());
    }

    public JSONArray load(AdType adType) {
        Pair<Long, JSONArray> data = (Pair) this.cache.get(adType);
        JSONArray validResponse = null;
        if (data != null) {
            long ms = System.currentTimeMillis() - data.first.longValue();
            // An entry is valid only when its age is strictly between 0 and 300000 ms. An entry
            // saved in the same millisecond, or one whose timestamp is ahead of the clock, counts
            // as invalid. Invalid entries are not removed from the map.
            if (data.second == null || ms <= 0 || ms >= 300000) {
                AdlibLogger.getInstance().info(adType, new StringBuilder().append("Found invalid GetAd response for ").append(adType.getValue()).append(".").toString());
            } else {
                validResponse = data.second;
                // Remaining validity in whole seconds, truncated: an entry saved 120500 ms ago
                // gives (300000 - 120500) / 1000 = 179.
                long validityInMs = 300000 - ms;
                validityInMs /= 1000;
                AdlibLogger adLog = AdlibLogger.getInstance();
                AdType adType2 = adType;
                adLog.debug(adType2, new StringBuilder().append("Found valid GetAd response for ").append(adType.getValue()).append(". Validity = ").append(String.valueOf(validityInMs)).append(". Content = ").append(!(data.second instanceof JSONArray) ? data.second.toString() : JSONArrayInstrumentation.toString(data.second)).toString());
            }
        } else {
            AdlibLogger.getInstance().info(adType, new StringBuilder().append("GetAd response for ").append(adType.getValue()).append(" not found.").toString());
        }
        return validResponse;
    }

    public void clear() {
        AdlibLogger.getInstance().info(AdlibLogger.LogArea.BASIC, "Clearing all GetAd responses");
        this.cache.clear();
    }
}
