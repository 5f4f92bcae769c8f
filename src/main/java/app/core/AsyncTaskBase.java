package app.core;

import android.os.AsyncTask;

import com.galvidex.textfree.call.app.TFService;

/**
 * Loads the current user's stored info (signature, first-use flags ...) off the main thread and
 * hands it to onPostExecute. Run with a Void[] (for example execute(new Void[0])).
 */
public abstract class AsyncTaskBase extends AsyncTask<Object, Void, Object> {

    protected JsonStore loadStore(Void... voids) {
        return ContactDataAccess.getUserInfo(TFService.getTFInstance().getProfile().getUserId());
    }

    @Override
    protected Object doInBackground(Object... params) {
        return loadStore((Void[]) params);
    }
}
