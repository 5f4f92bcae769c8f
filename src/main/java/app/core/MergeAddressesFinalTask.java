package app.core;

import android.database.Cursor;

import java.util.List;

/**
 * Writes the changed device addresses at the given positions of the device cursor (columns as in
 * MergeAddressesStepTask) onto the contact addresses linked to the same native address id.
 */
final class MergeAddressesFinalTask implements Task<Void> {
    final List<Integer> positions;
    final Cursor contacts;
    final MessagingDatabase db;
    final byte addressType;

    MergeAddressesFinalTask(List<Integer> positions, Cursor contacts, MessagingDatabase db, byte addressType) {
        this.positions = positions;
        this.contacts = contacts;
        this.db = db;
        this.addressType = addressType;
    }

    @Override
    public Void execute() {
        for (Integer position : positions) {
            if (contacts.moveToPosition(position)) {
                db.updateNativeAddress(contacts.getLong(0), contacts.getLong(1), contacts.getString(3),
                        contacts.getInt(4), contacts.getString(5));
            }
        }
        return null;
    }
}
