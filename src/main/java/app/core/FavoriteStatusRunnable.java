/*
 * Redraws the call summary's favorite icon and label from the contact that ContactRefreshRunnable
 * reloaded. It reaches the fragment through that runnable.
 */
package app.core;

class FavoriteStatusRunnable implements Runnable
{
    final ContactRefreshRunnable contactFragment;

    FavoriteStatusRunnable(ContactRefreshRunnable x)
    {
        contactFragment = x;
    }

    @Override
    public void run()
    {
        // A contact with native id 0 keeps its current views, as in bindContactInfo. The contact
        // must be non-null, which ContactRefreshRunnable checks before posting this.
        if (contactFragment.fragment.contact.getNativeContactId() != 0)
        {
            contactFragment.fragment.binding.addIcon.setImageResource(contactFragment.fragment.contact.isFavorite() ? com.galvidex.ppa.R.drawable.ic_favorited_selected : com.galvidex.ppa.R.drawable.ic_favorite_unselected);
            contactFragment.fragment.binding.callTimeText.setText(contactFragment.fragment.contact.isFavorite() ? com.galvidex.ppa.R.string.call_summary_unfavorite : com.galvidex.ppa.R.string.call_summary_favorite);
        }
    }
}
