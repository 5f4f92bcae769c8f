/*
 * Moves one pinned contact address from one list index to another by rewriting pinned positions.
 */
package app.core;

import java.util.List;

final class MoveContactAddressTask implements Task<Void> {
    final int fromIndex;
    final int toIndex;
    final long addressId;

    MoveContactAddressTask(int fromIndex, int toIndex, long addressId) {
        this.fromIndex = fromIndex;
        this.toIndex = toIndex;
        this.addressId = addressId;
    }

    @Override
    public Void execute() {
        MessagingDatabase db = MessagingDatabase.getInstance();
        List<ContactAddressInfo> nonNative = ContactDataAccess.getAllContacts();
        // Nothing changes unless both indexes fall inside the contact list; with 3 entries, moving
        // to index 3 is ignored.
        if (nonNative != null && nonNative.size() > Math.max(fromIndex, toIndex)) {
            // shift the entries between the two positions by one, then place the moved one
            if (toIndex > fromIndex) {
                // Moving from 1 to 3 gives indexes 2 and 3 positions 1 and 2; the moved address
                // then takes 3.
                for (int i = fromIndex + 1; i <= toIndex; i++) {
                    db.updatePinnedPosition(nonNative.get(i).getId(), i - 1);
                }
            } else {
                // Moving from 3 to 1 gives indexes 1 and 2 positions 2 and 3.
                for (int i = toIndex; i < fromIndex; i++) {
                    db.updatePinnedPosition(nonNative.get(i).getId(), i + 1);
                }
            }
            // The moved entry is set by addressId rather than read from the list.
            db.updatePinnedPosition(addressId, toIndex);
        }
        return null;
    }
}
