package app.core;

import android.util.Pair;

import java.util.List;

/**
 * Stores the device first and last names of each native contact id with its sync state. The three
 * lists are index-aligned.
 */
final class UpdateContactNamesTask implements Task<Void> {
    final List<Long> nativeContactIds;
    final List<Byte> syncStates;
    final List<Pair<String, String>> names;

    UpdateContactNamesTask(List<Long> nativeContactIds, List<Byte> syncStates, List<Pair<String, String>> names) {
        this.nativeContactIds = nativeContactIds;
        this.syncStates = syncStates;
        this.names = names;
    }

    @Override
    public Void execute() {
        final MessagingDatabase db = MessagingDatabase.getInstance();
        for (int i = 0; i < nativeContactIds.size(); i++) {
            final Pair<String, String> name = names.get(i);
            db.updateNativeContactName(nativeContactIds.get(i), name.first, name.second, syncStates.get(i));
        }
        return null;
    }
}
