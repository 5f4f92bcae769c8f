/*
 * Base loader callbacks that record when each loader id starts, then log the elapsed time and row
 * count when a subclass reports the finish. Start times are kept in a sparse array keyed by loader
 * id: onCreateLoader stores a time, logLoadFinished reads it and onLoaderReset drops it.
 */
package app.core;

import android.support.v4.content.Loader;
import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.util.SparseArray;

import java.util.logging.Level;

/**
 * Base loader callbacks class that adds logging for all loaded items.
 */
public abstract class TimedLoaderCallbacks<T> implements LoaderManager.LoaderCallbacks<T> {

    private SparseArray<Long> loadStartTimes = new SparseArray();

    private String screenName;

    public TimedLoaderCallbacks(Activity context) {
        // Keeps only the activity's simple class name, which becomes the prefix of each log line.
        this.screenName = context.getClass().getSimpleName();
    }

    @Override
    public Loader<T> onCreateLoader(int id, Bundle bundle) {
        AppLogger.getInstance().log(Level.INFO, screenName + " started item loading for id: " + id);
        loadStartTimes.put(id, System.currentTimeMillis());
        // Records the start time and returns null, so overriding subclasses must create the actual
        // loader.
        return null;
    }

    public void logLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Logs only for ids that have a recorded start; a null cursor counts as 0 items.
        if (loadStartTimes.get(loader.getId()) != null) {
            AppLogger.getInstance().log(Level.INFO, screenName + " finished loader with id: " + loader.getId() +
                    " after: " + (System.currentTimeMillis() - loadStartTimes.get(loader.getId())) + " ms. ItemCount: " +
                    (data != null ? data.getCount() : 0));
        }
    }

    @Override
    public void onLoaderReset(Loader<T> loader) {
        AppLogger.getInstance().log(Level.INFO, screenName + " loader reset for id: " + loader.getId() + ", changing cursor to null");
        loadStartTimes.remove(loader.getId());
    }
}
