/*
 * Runnable that, when run, deletes every raw contact whose account name and account type both
 * match the values given at construction, using the context's content resolver.
 */
package app.core;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.ContactsContract;

import com.galvidex.textfree.call.app.CommonUpgradeHandler;

public class ClearRawContactsTask implements Runnable {
    final CommonUpgradeHandler handler;
    final Context context;
    final String accountName;
    final String accountType;

    public ClearRawContactsTask(CommonUpgradeHandler handler, Context context, String accountName, String accountType) {
        this.handler = handler;
        this.context = context;
        this.accountName = accountName;
        this.accountType = accountType;
    }

    @Override
    public void run() {
        final ContentResolver contentResolver = context.getContentResolver();
        // Both conditions must hold, so raw contacts of another account type with the same name
        // are kept; the placeholders are bound from args in order, name then type.
        final String where = ContactsContract.RawContacts.ACCOUNT_NAME + " = ? AND " + ContactsContract.RawContacts.ACCOUNT_TYPE + " = ?";
        final String[] args = new String[] { accountName, accountType };
        // On Android this needs the WRITE_CONTACTS permission; the number of deleted rows is not
        // used.
        contentResolver.delete(ContactsContract.RawContacts.CONTENT_URI, where, args);
    }
}
