package app.core;

import android.os.AsyncTask;

/**
 * Runs the given pieces of work off the main thread; subclasses act on completion in
 * onPostExecute.
 */
public abstract class AbstractAsyncTask extends AsyncTask<Runnable, Void, Object> {

    @Override
    protected Object doInBackground(Runnable... work) {
        for (Runnable runnable : work) {
            runnable.run();
        }
        return null;
    }
}
