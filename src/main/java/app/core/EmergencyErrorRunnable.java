/*
 * Shows a message dialog built from the emergency_error string, filled with the item's
 * emergencyNumber, on the item's activity.
 */
package app.core;

import com.galvidex.ppa.R;

class EmergencyErrorRunnable implements Runnable
{
    final ContactAwareItem fragment;

    EmergencyErrorRunnable(ContactAwareItem n)
    {
        fragment = n;
    }

    @Override
    public void run()
    {
        DialogHelper.showDialog(fragment.getActivity().getSupportFragmentManager(),
                DialogHelper.newMessageDialog(fragment.getString(R.string.emergency_error, fragment.emergencyNumber), null), null);
    }
}
