package app.core;

import java.util.List;

/**
 * Unlinks the given contact addresses from the device contacts they were synced from.
 */
final class DeleteByIdsTask implements Task<Long> {
    final List<Long> ids;

    DeleteByIdsTask(List<Long> ids) {
        this.ids = ids;
    }

    @Override
    public Long execute() {
        return MessagingDatabase.getInstance().clearNativeContactLinks(ids);
    }
}
