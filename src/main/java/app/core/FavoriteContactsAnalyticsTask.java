/*
 * Runnable that logs three analytics events. The favorite and total contact counts go as buckets
 * to the custom reporting target. The favorite count goes raw to the FB key, capped at a text
 * value.
 */
package app.core;

import com.galvidex.textfree.call.fragments.ContactsFragment;

/**
 * Logs analytics on the number of favorite contacts and of all contacts.
 */
public class FavoriteContactsAnalyticsTask implements Runnable {
    final ContactsFragment fragment;

    public FavoriteContactsAnalyticsTask(final ContactsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // Log the number of favorite contacts
        AnalyticsEvent.create("Number of favorite contacts")
                .to(AnalyticsTargets.CUSTOM_REPORTING_KEY)
                .param("Number of favorite contacts",
                        AnalyticsHelper.MetricsEvents.getFavoriteBucket(ContactDataAccess.countPending()))
                .log();
        // Contact Count Analytics
        AnalyticsEvent.create("Contacts Screen")
                .to(AnalyticsTargets.CUSTOM_REPORTING_KEY)
                .param("Contacts Screen",
                        AnalyticsHelper.MetricsEvents.getSizeBucket(ContactDataAccess.countAll()))
                .log();

        // Counts of 10 or more are sent as the string 10+, lower ones as an Integer; for example 7
        // stays 7 and 12 becomes 10+.
        int favoritesCount = ContactDataAccess.countPending();
        AnalyticsEvent.create("favorited numbers")
                .to(AnalyticsEvent.AnalyticsEventKey.FB)
                .param("favorites", favoritesCount >= 10 ? "10+" : Integer.valueOf(favoritesCount))
                .log();
    }
}
