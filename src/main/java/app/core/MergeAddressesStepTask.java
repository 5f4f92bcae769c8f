package app.core;

import android.database.Cursor;

import java.util.List;

/**
 * Adds the device addresses at the given positions of the device cursor (columns as in
 * ContactProjections.PROJECTION_DATA_FULL / PROJECTION_DATA: 0 native address id, 1 native contact
 * id, 3 address, 4 label, 5 custom label, 6 starred) as contact addresses of the given type. An
 * address already stored before this merge (id up to latestAddressId) is linked to the device
 * address instead of being added twice. Returns the highest contact address id after the step.
 */
final class MergeAddressesStepTask implements Task<Long> {
    final long latestAddressId;
    final List<Integer> positions;
    final Cursor contacts;
    final byte addressType;
    final MessagingDatabase db;

    MergeAddressesStepTask(long latestAddressId, List<Integer> positions, Cursor contacts, byte addressType,
            MessagingDatabase db) {
        this.latestAddressId = latestAddressId;
        this.positions = positions;
        this.contacts = contacts;
        this.addressType = addressType;
        this.db = db;
    }

    @Override
    public Long execute() {
        long highestId = latestAddressId;
        for (Integer position : positions) {
            if (!contacts.moveToPosition(position)) {
                continue;
            }
            final long nativeAddressId = contacts.getLong(0);
            final long nativeContactId = contacts.getLong(1);
            final String address = contacts.getString(3);
            final int label = contacts.getInt(4);
            final String customLabel = contacts.getString(5);

            if (!linkExisting(address, nativeAddressId, nativeContactId, label, customLabel)) {
                final long id = db.insertContactAddressFull(address, nativeContactId, nativeAddressId, addressType, label,
                        (byte) 2, customLabel, contacts.getInt(6));
                if (id > highestId) {
                    highestId = id;
                }
            }
        }
        return highestId;
    }

    private boolean linkExisting(String address, long nativeAddressId, long nativeContactId, int label, String customLabel) {
        Cursor existing = null;
        try {
            existing = db.getContactAddressesByAddress(AppConfig.PhoneNumberFormatter.format(address));
            while (existing != null && existing.moveToNext()) {
                final long id = existing.getLong(0);
                if (id <= latestAddressId
                        && db.updateNativeContactLink(id, nativeAddressId, nativeContactId, label, customLabel)) {
                    return true;
                }
            }
            return false;
        } finally {
            SqliteUtils.closeQuietly(existing);
        }
    }
}
