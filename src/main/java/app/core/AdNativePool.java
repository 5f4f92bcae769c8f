/*
 * Keeps pools of Flurry native ads, one per ad type and network pair, and hands out the first
 * usable ad. getInstance creates a pool the first time a key is used and returns that same pool
 * afterwards. addAd and removeAd use the inherited locked add and remove, and takeReadyAd holds
 * the same lock for its whole scan.
 */
package app.core;

import com.flurry.android.ads.FlurryAdNative;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AdNativePool extends ObjectPool<FlurryAdNative> {
  
  /**
   * The key is the ad type value followed by the network type. The pool itself keeps only the ad
   * type, which it uses for logging.
   */
  private static Map<String, AdNativePool> pools = new ConcurrentHashMap<String, AdNativePool>();
  
  private AdType adType;
  
  private AdNativePool(AdType adType) {
    this.adType = adType;
  }
  
  public static AdNativePool getInstance(AdType adType, AdNetwork adNetwork) {
    String key = adType.getValue() + adNetwork.getType();
    if (!pools.containsKey(key)) {
      pools.put(key, new AdNativePool(adType));
    }
    return pools.get(key);
  }
  
  /**
   * Scans in insertion order and stops at the first ready ad, so only expired ads found before it
   * are removed. Ads that are neither expired nor ready stay in the pool. Returns null when no ad
   * is ready, after still pruning the expired ones it passed.
   */
  public FlurryAdNative takeReadyAd() {
    synchronized (lock) {
      FlurryAdNative ready = null;
      List<FlurryAdNative> expired = new ArrayList<FlurryAdNative>();
      Iterator<FlurryAdNative> it = items.iterator();
      while (it.hasNext()) {
        FlurryAdNative item = it.next();
        if (item.isExpired()) {
          expired.add(item);
          continue;
        } else if (item.isReady()) {
          ready = item;
          break;
        }
      }
      Iterator<FlurryAdNative> expIt = expired.iterator();
      while (expIt.hasNext()) {
        FlurryAdNative expiredItem = expIt.next();
        items.remove(expiredItem);
        AdlibLogger.getInstance().debug(adType, "Flurry Ad pool mechanism: Removing ad from pool [ad= " + expiredItem.toString() + "] [poolSize=" + items.size() + "] [reason=expired]");
      }
      if (ready != null) {
        items.remove(ready);
        AdlibLogger.getInstance().debug(adType, "Flurry Ad pool mechanism: Removing ad from pool [ad= " + ready.toString() + "] [poolSize=" + items.size() + "] [reason=used]");
      }
      return ready;
    }
  }
  
  public void addAd(FlurryAdNative ad, String poolMoment) {
    int poolSize = this.add(ad);
    AdlibLogger.getInstance().debug(adType, "Flurry Ad pool mechanism: Adding ad pool [ad= " + ad.toString() + "] [poolSize=" + poolSize + "] [moment=" + poolMoment + "]");
  }
  
  public void removeAd(FlurryAdNative ad, String removeMoment) {
    int poolSize = this.remove(ad);
    AdlibLogger.getInstance().debug(adType, "Flurry Ad pool mechanism: Removing ad from pool [ad= " + ad.toString() + "] [poolSize=" + poolSize + "] [reason=" + removeMoment + "]");
  }
  

}
