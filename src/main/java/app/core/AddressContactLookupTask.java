package app.core;

import android.os.AsyncTask;
import android.text.TextUtils;

/**
 * Looks up the contact of an address in the background and hands it to onPostExecute; an address
 * with no contact is stored as a new one. The first Boolean parameter, when true, also searches the native
 * address book.
 */
public abstract class AddressContactLookupTask<Result extends ContactAddressInfo, Progress>
        extends AsyncTask<Boolean, Progress, Result> {

    private final String lookupAddress;

    protected AddressContactLookupTask(String address) {
        this.lookupAddress = address;
    }

    @Override
    protected Result doInBackground(Boolean... params) {
        return retrieveContactInfo(params);
    }

    @SuppressWarnings("unchecked")
    protected Result retrieveContactInfo(Boolean... isNAB) {
        if (TextUtils.isEmpty(lookupAddress)) {
            return null;
        }
        boolean nab = isNAB != null && isNAB.length > 0 && Boolean.TRUE.equals(isNAB[0]);
        ContactAddressInfo info = ContactDataAccess.queryContactByAddress(lookupAddress, false, nab);
        return (Result) (info != null ? info : ContactDataAccess.getOrCreateContact(lookupAddress));
    }

    @Override
    protected void onPostExecute(Result result) {
    }
}
