package app.core;

import java.util.List;

/**
 * Stores what the server answered for each contact address id (names, picture, on-net status) and
 * marks it as having nothing left to post (sync state 1). The lists are index-aligned.
 */
final class UpdateOnnetAddressesTask implements Task<Void> {
    final List<Long> ids;
    final List<ServerAddress> serverAddresses;

    UpdateOnnetAddressesTask(List<Long> ids, List<ServerAddress> serverAddresses) {
        this.ids = ids;
        this.serverAddresses = serverAddresses;
    }

    @Override
    public Void execute() {
        final MessagingDatabase db = MessagingDatabase.getInstance();
        for (int i = 0; i < ids.size(); i++) {
            final ServerAddress address = serverAddresses.get(i);
            db.updateServerContact(ids.get(i), address.getFirstName(), address.getLastName(), address.getPictureUrl(),
                    address.getStatus(), (byte) 1);
        }
        return null;
    }
}
