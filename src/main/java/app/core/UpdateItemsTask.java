package app.core;

import java.util.List;

/**
 * Stores the on-net check results (names, picture, status) on the contact addresses they belong to,
 * keeping each address' sync state. Results for unknown addresses are skipped.
 */
final class UpdateItemsTask implements Task<Void> {
    final List<CheckNetworkRequest.CheckedNetworkAddress> items;

    UpdateItemsTask(List<CheckNetworkRequest.CheckedNetworkAddress> items) {
        this.items = items;
    }

    @Override
    public Void execute() {
        final MessagingDatabase db = MessagingDatabase.getInstance();
        for (CheckNetworkRequest.CheckedNetworkAddress item : items) {
            final ContactAddressInfo contact =
                    ContactDataAccess.getContactByAddress(AppConfig.PhoneNumberFormatter.normalize(item.getAddress()));
            if (contact != null) {
                db.updateServerContact(contact.getId(), item.getFirstName(), item.getLastName(), item.getPictureUrl(),
                        item.getStatus(), contact.getServerSyncState());
            }
        }
        return null;
    }
}
