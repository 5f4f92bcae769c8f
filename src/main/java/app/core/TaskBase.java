package app.core;

import android.os.AsyncTask;
import android.text.TextUtils;

/**
 * Finds the contact of an address in the background, creating it (under the given name when there
 * is one) when it is not stored yet, and hands it to onPostExecute.
 */
public abstract class TaskBase<Result extends ContactAddressInfo> extends AsyncTask<Object, Void, Result> {

    private final String address;
    private final String name;

    protected TaskBase(String address, String name) {
        this.address = address;
        this.name = name;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected Result doInBackground(Object... params) {
        if (!TextUtils.isEmpty(name) && !TextUtils.equals(name, address)) {
            return (Result) ContactDataAccess.getOrCreateContactWithName(address, name);
        }
        return (Result) ContactDataAccess.getOrCreateContact(address);
    }

    @Override
    protected void onPostExecute(Result result) {
    }
}
