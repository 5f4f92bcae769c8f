/*
 * Requests the server's contact list and matches each returned address, after normalizing it,
 * against the local contacts. All matched contacts then get their server data in one
 * updateOnnetAddresses call. If initial sync is not finished, the sync step is then set to 2.
 */
package app.core;

import android.os.Message;

import com.galvidex.common.store.Preferences;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles the GET response for all the addresses in the contacts list.
 */
public class ContactsGetHandler extends AbstractSyncOperation<Void> {

    @Override
    protected Void during(final Void input) {
        return processContactsGet(input);
    }

    @Override
    protected Void after(final Void input) {
        return logGetHandled(input);
    }

    protected Void processContactsGet(final Void input) {
        final Message m = new ContactsRequest().execute();

        // On an error response nothing is updated and the sync step is left as it was.
        if (!MessageDescriptions.isError(m)) {
            final List<ServerAddress> addresses =
                    ((ContactsRequest.ContactsResult) m.obj).getContacts();

            final int count = addresses.size();

            // An empty server list returns early, so the sync step is not advanced either.
            if (count == 0) {
                return input;
            }

            final List<Long> ids = new ArrayList<>();
            final List<ServerAddress> serverAddresses = new ArrayList<>();

            // Addresses with no local contact are dropped. ids and serverAddresses stay
            // index-aligned, pairing each contact id with its server record.
            for (final ServerAddress address : addresses) {
                final ContactAddressInfo contact =
                        ContactDataAccess.getContactByAddress(
                                AppConfig.PhoneNumberFormatter.normalize(address.getAddress()));

                if (contact != null) {
                    ids.add(contact.getId());
                    serverAddresses.add(address);
                }
            }

            if (ids.size() > 0) {
                ContactDataAccess.updateOnnetAddresses(ids, serverAddresses);
            }

            // The step is written only while initial sync is incomplete, so later runs never move
            // it back.
            if (!Preferences.ContactsSync.isSyncCompleted()) {
                Preferences.ContactsSync.setSyncStep((byte) 2);
            }
        }

        return input;
    }

    protected Void logGetHandled(final Void input) {
        timeLogger.logStepWithMessage("handled contacts get");

        return input;
    }
}
