package app.core;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;

/**
 * Background loader of the app's cursors. loadInBackground runs load(), which by default runs
 * loadCursor() and then queryCursor(); subclasses override the step they need. A delivered cursor
 * is kept until the next one arrives or the loader resets, then closed.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public abstract class AsyncLoader extends AsyncTaskLoader {

    private Object result;

    public AsyncLoader(Context context) {
        super(context);
    }

    @Override
    public Object loadInBackground() {
        return load();
    }

    public Object load() {
        return loadCursor();
    }

    public Cursor loadCursor() {
        return queryCursor();
    }

    public Cursor queryCursor() {
        return null;
    }

    @Override
    public void deliverResult(Object data) {
        if (isReset()) {
            closeResult(data);
            return;
        }
        Object previous = result;
        result = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
        if (previous != null && previous != data) {
            closeResult(previous);
        }
    }

    @Override
    protected void onStartLoading() {
        if (result != null) {
            deliverResult(result);
        }
        if (takeContentChanged() || result == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    public void onCanceled(Object data) {
        closeResult(data);
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        closeResult(result);
        result = null;
    }

    private static void closeResult(Object data) {
        if (data instanceof Cursor && !((Cursor) data).isClosed()) {
            ((Cursor) data).close();
        }
    }
}
