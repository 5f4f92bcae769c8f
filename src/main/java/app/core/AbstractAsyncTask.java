package app.core;

import android.os.AsyncTask;

/**
 * Runs the given pieces of work (the Runnables among its arguments) off the main thread; subclasses act on
 * completion in onPostExecute.
 */
public abstract class AbstractAsyncTask extends AsyncTask<Object, Void, Object> {

    @Override
    protected Object doInBackground(Object... work) {
        for (Object item : work) {
            if (item instanceof Runnable) {
                ((Runnable) item).run();
            }
        }
        return null;
    }
}
