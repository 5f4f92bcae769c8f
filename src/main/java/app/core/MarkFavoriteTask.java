package app.core;

import java.util.List;

/**
 * Sets or clears the favorite flag of the contact addresses with the given native address ids.
 */
final class MarkFavoriteTask implements Task<Boolean> {
    final List<Long> nativeAddressIds;
    final boolean favorite;

    MarkFavoriteTask(List<Long> nativeAddressIds, boolean favorite) {
        this.nativeAddressIds = nativeAddressIds;
        this.favorite = favorite;
    }

    @Override
    public Boolean execute() {
        return MessagingDatabase.getInstance().markAddressesFavorite(nativeAddressIds, favorite);
    }
}
