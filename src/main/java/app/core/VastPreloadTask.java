package app.core;

import android.os.AsyncTask;

import java.io.File;

/**
 * The VAST preload of an ad type, run off the calling thread. VAST caching is off, so the
 * preload clears what an earlier version may have cached for the type.
 */
class VastPreloadTask extends AsyncTask<Void, Void, Void> {
    private final AdType adType;

    VastPreloadTask(AdType adType) {
        this.adType = adType;
    }

    @Override
    protected Void doInBackground(Void... params) {
        File file = VastCache.getCacheFile(adType);
        if (file.exists() && !file.delete()) {
            AdlibLogger.getInstance().debug(AdlibLogger.LogArea.PRECACHEVAST, "[VASTCache] Unable to delete " + file);
        }
        VastCache.setCached(adType, false);
        return null;
    }
}
