/*
 * Marks a contact address as favorite or not, and then sets its pinned position.
 */
package app.core;

final class ContactAddressFlagTask implements Task<Boolean> {
    final long addressId;
    final String address;
    final boolean increment;

    ContactAddressFlagTask(long addressId, String address, boolean increment) {
        this.addressId = addressId;
        this.address = address;
        this.increment = increment;
    }

    @Override
    public Boolean execute() {
        // An addressId of zero or below means the id is looked up from the address string instead.
        long contactAddressId = addressId > 0 ? addressId : ContactDataAccess.getIdByAddress(address);
        Preconditions2.check(BuildFlags.DEBUG && contactAddressId > 0, "contactAddressId is invalid " + contactAddressId);
        boolean adjusted = MessagingDatabase.getInstance().setFavorite(contactAddressId, increment);
        // Removing the favorite sets the pinned position to -1. Setting it appends the address
        // after the non-native contacts: with 3 of them, the position is 4.
        if (!increment) {
            MessagingDatabase.getInstance().updatePinnedPosition(contactAddressId, -1);
        } else {
            int countPinned = ContactDataAccess.countNonNative() + 1;
            MessagingDatabase.getInstance().updatePinnedPosition(contactAddressId, countPinned);
        }
        // Only the setFavorite result is returned; the pinned-position updates do not change it.
        return adjusted;
    }
}
