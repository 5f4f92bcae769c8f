package app.core;

import android.os.AsyncTask;

/**
 * Stores a contact's new place in the favorites order after a drag, off the main thread.
 */
public class ContactDropTask extends AsyncTask<Void, Void, Void> {

    private final int fromPosition;
    private final int toPosition;
    private final long contactAddressId;

    public ContactDropTask(int fromPosition, int toPosition, long contactAddressId) {
        this.fromPosition = fromPosition;
        this.toPosition = toPosition;
        this.contactAddressId = contactAddressId;
    }

    @Override
    protected Void doInBackground(Void... params) {
        ContactDataAccess.updateStatus(fromPosition, toPosition, contactAddressId);
        return null;
    }
}
