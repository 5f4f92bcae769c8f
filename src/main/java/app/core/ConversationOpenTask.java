package app.core;

import android.app.Activity;
import android.os.AsyncTask;

/**
 * Opens the conversation with an address from a deep link, or calls it: the address's contact is looked up in
 * the background (the native address book included), then the conversation or the call screen is started with
 * the contact's details, or with the bare address when no contact has it.
 */
public class ConversationOpenTask extends AsyncTask<Void, Void, ContactAddressInfo> {
    final Activity activity;
    final String address;
    final boolean makeCall;

    public ConversationOpenTask(Activity activity, String address, boolean makeCall) {
        this.activity = activity;
        this.address = address;
        this.makeCall = makeCall;
    }

    @Override
    protected ContactAddressInfo doInBackground(Void... params) {
        return ContactDataAccess.queryContactByAddress(address, false, true);
    }

    @Override
    protected void onPostExecute(ContactAddressInfo contact) {
        if (makeCall) {
            AppConfig.PurchaseLoggerLocator.dial(activity, contact != null ? contact.getAddressE164() : address,
                    contact != null ? contact.getDisplayNameOrAddress() : null, null, false);
        } else if (contact != null) {
            activity.startActivity(AppConfig.PurchaseLoggerLocator.createConversationIntent(activity, false,
                    contact.getAddress(), contact.getAddressType(), contact.getDisplayNameOrAddress(), contact.getPictureUrl(),
                    contact.getNativeContactId(), -1, null, null, false));
        } else {
            AppConfig.PurchaseLoggerLocator.openConversation(activity, address);
        }
    }
}
