/*
 * Shows a message dialog built from the cannot_text_yourself string, with the app name as its
 * argument, on the item's activity.
 */
package app.core;

import com.galvidex.ppa.R;

class CannotTextSelfRunnable implements Runnable
{
    final ContactAwareItem fragment;

    CannotTextSelfRunnable(ContactAwareItem n)
    {
        fragment = n;
    }

    @Override
    public void run()
    {
        // Needs the item to be attached to an activity when it runs.
        DialogHelper.showDialog(fragment.getActivity().getSupportFragmentManager(),
                DialogHelper.newMessageDialog(fragment.getString(R.string.cannot_text_yourself,
                        fragment.getString(R.string.app_name)), null), null);
    }
}
