/*
 * Sends local entries in state 2 for sync and in state 4 for removal to the server in batches, and
 * gathers every returned server address. It then merges the sorted entries with the sorted
 * addresses to set each entry's on-net data. Matched entries take their server record; unmatched
 * entries still marked read take ServerAddress(2). Afterwards it sets sync step 1 if initial sync
 * is incomplete and requests summaries for the state-2 entries only.
 */
package app.core;

import android.os.Message;

import com.galvidex.common.store.Preferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Posts the pending contact entries to the server and updates their on-net state. This operation is
 * complementary to {@link ContactsGetHandler}.
 */
public class ContactsPostTask extends AbstractContactLoader {

    @Override
    protected Void during(final Void input) {
        return postContacts(input);
    }

    @Override
    protected Void after(final Void input) {
        return logPostHandled(input);
    }

    protected Void postContacts(final Void input) {
        final List<ServerAddress> addresses = new ArrayList<>();

        // No id map is needed because each entry carries its own id. Per loadEntries, state 2
        // keeps invalid addresses and state 4 drops them.
        final List<NamedContactEntry> syncEntries = loadEntries((byte) 2, null);
        final List<NamedContactEntry> removeEntries =
                loadEntries((byte) 4, null);

        // if there is nothing to sync or remove
        if (syncEntries.isEmpty() && removeEntries.isEmpty()) {
            // Returning here also leaves the sync step untouched.
            return input;
        }

        // there is something to sync
        if (!syncEntries.isEmpty()) {
            // Sync entries go out in groups of at most 500 per request; removals below use 100.
            final List<List<NamedContactEntry>> syncContacts = AppConfig.CollectionUtils.
                    split(syncEntries, 500);

            for (final List<NamedContactEntry> syncContact : syncContacts) {
                sendBatch(syncContact, true, addresses);
            }
        }

        // there is something to remove
        if (!removeEntries.isEmpty()) {

            final List<List<NamedContactEntry>> removeContacts = AppConfig.CollectionUtils
                    .split(removeEntries, 100);

            for (final List<NamedContactEntry> removeContact : removeContacts) {
                sendBatch(removeContact, false, addresses);
            }
        }

		/*
		  Here we will make an update of the contacts if there is any sent contact which was removed
		  to set it to being offnet.
		  
		  We will do this by walking through both sorted lists.
		 */
        final List<NamedContactEntry> allEntries = new ArrayList<>(syncEntries.size() + removeEntries.size());
        allEntries.addAll(syncEntries);
        allEntries.addAll(removeEntries);

        // The merge walks each list once, so it relies on both sorts ordering items the same way
        // as the keys compared in the loop.
        Collections.sort(allEntries);
        Collections.sort(addresses);

        int pos1 = 0, pos2 = 0;
        int cmp;
        final List<Long> ids = new ArrayList<>();
        final List<ServerAddress> offnets = new ArrayList<>();

        while (pos1 < allEntries.size() && pos2 < addresses.size()) {
            final NamedContactEntry e1 = allEntries.get(pos1);
            final ServerAddress e2 = addresses.get(pos2);

            // The key is the nickname against the E.164 address when the entry has a nickname,
            // otherwise the name against the plain address.
            if (e1.hasNickname()) {
                cmp = e1.getNickname().compareTo(e2.getAddressE164());
            } else {
                cmp = e1.getName().compareTo(e2.getAddress());
            }

            // On a match only the entry index advances, so one server address can pair with
            // several equal entries.
            if (cmp == 0) {
                ids.add(e1.getId());
                offnets.add(e2);
                pos1++;
            } else if (cmp < 0) {
                // An entry below the current address has no server result, so it is paired with
                // ServerAddress(2) while isRead is true.
                if (e1.isRead()) {
                    ids.add(e1.getId());
                    offnets.add(new ServerAddress((byte) 2));
                }
                pos1++;
            } else {
                // A server address below the current entry has no local entry and is skipped.
                pos2++;
            }
        }

        // When the addresses run out, each remaining entry is handled like the cmp < 0 case.
        while (pos1 < allEntries.size()) {
            if (allEntries.get(pos1).isRead()) {
                ids.add(allEntries.get(pos1).getId());
                offnets.add(new ServerAddress((byte) 2));
            }

            pos1++;
        }

        if (ids.size() > 0) {
            ContactDataAccess.updateOnnetAddresses(ids, offnets);
        }

        if (!Preferences.ContactsSync.isSyncCompleted()) {
            Preferences.ContactsSync.setSyncStep((byte) 1);
        }

        if (syncEntries.size() > 0) {
            // request summaries only for the synced entries
            requestSummaries(extractAddresses(syncEntries));
        }

        return input;
    }

    protected Void logPostHandled(final Void input) {
        timeLogger.logStepWithMessage("handled contacts post");

        return input;
    }

    private static void sendBatch(final List<NamedContactEntry> batch, boolean syncBatch,
                                  final List<ServerAddress> addresses) {
        // A sync batch goes as the first constructor argument and a removal batch as the second.
        final Message result = (syncBatch ? new ContactsSyncRequest(batch, null) : new ContactsSyncRequest(null, batch)).execute();

        if (!MessageDescriptions.isError(result)) {
            addresses.addAll(((ContactsSyncRequest.ContactsSyncResult) result.obj).getContacts());
        } else {
            // Marking the batch unread keeps its entries out of the off-net updates in the merge.
            for (final NamedContactEntry entry : batch) {
                entry.setRead(false);
            }
        }
    }

    /**
     * Responses from failed batches are skipped, and the database is updated only if at least one
     * result came back.
     */
    private static void requestSummaries(final List<String> addresses) {
        final List<List<String>> sendBatches =
                AppConfig.CollectionUtils.split(addresses,
                        100);
        final List<CheckNetworkRequest.CheckedNetworkAddress> results = new ArrayList<>();

        for (final List<String> batch : sendBatches) {
            final CheckNetworkRequest request = new CheckNetworkRequest(batch);
            final Message response = request.execute();

            if (!MessageDescriptions.isError(response)) {
                results.addAll(((CheckNetworkRequest.CheckNetworkResult) response.obj)
                        .getAddresses());
            }
        }

        if (results.size() > 0) {
            ContactDataAccess.updateItems(results);
        }
    }

    /**
     * Collects each entry's getName() value; these strings are sent as the addresses to check.
     */
    private static List<String> extractAddresses(final List<NamedContactEntry> entries) {
        final List<String> names = new ArrayList<>();

        for (final NamedContactEntry entry : entries) {
            names.add(entry.getName());
        }

        return names;
    }
}
