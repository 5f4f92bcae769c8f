package app.core;

/**
 * Reloads the fragment's contact by id after a favorite change, then updates the favorite UI.
 */
class ContactRefreshRunnable implements Runnable
{
    final CallSummaryFragment fragment;

    ContactRefreshRunnable(CallSummaryFragment w)
    {
        fragment = w;
    }

    @Override
    public void run()
    {
        //reload the contact to pick up its changed favorite status
        fragment.contact = ContactDataAccess.getContactByAddressId(fragment.contact.getId());

        //update favorite status ui
        if(fragment.contact != null)
        {
            // If the lookup returns null, fragment.contact becomes null and later 3017 events skip
            // the refresh.
            fragment.runSafely(new FavoriteStatusRunnable(this));
        }

    }
}
