/*
 * Each statistic is a pair of byte size and entry count. doInBackground fetches both on a worker
 * thread through the activity's static helper, and onPostExecute then writes them into the two
 * text views on the main thread.
 */
package app.core;

import android.os.AsyncTask;
import android.util.Pair;

import com.galvidex.textfree.call.activities.CacheHelperActivity;

/**
 * Reads the client and ad cache sizes off the main thread and shows them on the cache screen as
 * "size (entries)".
 */
public class CacheSizeTask extends AsyncTask<Void, Void, Pair<Pair<Long, Integer>, Pair<Long, Integer>>> {
    final CacheHelperActivity activity;

    public CacheSizeTask(CacheHelperActivity activity) {
        this.activity = activity;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected Pair<Pair<Long, Integer>, Pair<Long, Integer>> doInBackground(Void... params) {
        // The boolean picks the cache: false for the client cache, true for the ad cache, matching
        // the views each result is later written to.
        Pair<Long, Integer> client = (Pair<Long, Integer>) CacheHelperActivity.queryCacheStatsFor(activity, false);
        Pair<Long, Integer> adlib = (Pair<Long, Integer>) CacheHelperActivity.queryCacheStatsFor(activity, true);
        return new Pair<>(client, adlib);
    }

    @Override
    protected void onPostExecute(Pair<Pair<Long, Integer>, Pair<Long, Integer>> stats) {
        // first.first is the byte size, formatted by the activity, and first.second is the entry
        // count, so 5 entries put the formatted size followed by " (5)".
        CacheHelperActivity.getClientCacheSizeView(activity).setText(
                CacheHelperActivity.formatCacheSize(activity, stats.first.first) + " (" + stats.first.second + ")");
        CacheHelperActivity.getAdlibCacheSizeView(activity).setText(
                CacheHelperActivity.formatCacheSize(activity, stats.second.first) + " (" + stats.second.second + ")");
    }
}
