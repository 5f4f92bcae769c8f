package app.core;

import android.content.Context;
import android.util.Pair;

import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class VastCache {

  /**
   * One flag per type, kept apart from the cache files. It is a plain HashSet with no lock.
   */
  private static Set<AdType> cachedTypes = new HashSet<AdType>();

  public static boolean isCached(AdType adType) {
    return cachedTypes.contains(adType);
  }

  public static void setCached(AdType adType, boolean cached) {
    if (cached) {
      cachedTypes.add(adType);
    } else {
      cachedTypes.remove(adType);
    }
  }

  public static File getCacheFile(AdType adType) {
    Context context = AdlibManager.getInstance().getConfig().getContext();
    // The path is filesDir/adlib/vast_cache/<type value>.
    return new File(context.getFilesDir() + "/adlib/vast_cache/", adType.getValue());
  }

  /**
   * Always false, since getCachedVast always returns null.
   */
  public static boolean isVastCached(AdType adType) {
	    Pair<File, VastData> cachedVast = getCachedVast(adType);

	    boolean isCached = cachedVast != null;

	    AdlibLogger.getInstance().debug(AdlibLogger.LogArea.PRECACHEVAST, "[VASTCache] Checking if vast is cached -> " + isCached);

	    return isCached;
	  }

  /**
   * VAST caching is disabled; this only logs that fact.
   *
   * @param adFormat the current ad format to be displayed
   */
  public static void cacheVastIfNeeded(AdFormat adFormat) {
	   AdlibLogger.getInstance().debug(adFormat.getAdType(), "[VASTCache] cacheVASTIfNeeded(): VAST cache disabled");
  }

  /**
   * VAST caching is disabled, so there is never any cached content.
   *
   * @param adType the ad type whose cache we are looking for
   * @return always null
   */
  public static Pair<File, VastData> getCachedVast(AdType adType) {
    AdlibLogger.getInstance().debug(adType, "[VASTCache] getCachedVAST(): VAST cache disabled: returns null");
    return null;
  }

  /**
   * Performs caching on a separate thread
   *
   * @param adType the ad type whose cache we are looking for
   */
  public static void preloadVast(AdType adType) {

    // A null type is ignored. Otherwise the preload runs off the calling thread.
    if (adType == null) {
      return;
    }

    AsyncTaskInstrumentation.execute(new VastPreloadTask(adType));
  }
}
