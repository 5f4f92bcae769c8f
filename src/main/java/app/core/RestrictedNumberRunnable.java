/*
 * Shows a single message dialog, over the activity that holds the call summary fragment, saying
 * that a restricted number cannot be texted.
 */
package app.core;

import com.galvidex.ppa.R;

/**
 * Tells the user that a withheld number cannot be texted.
 */
class RestrictedNumberRunnable implements Runnable
{
    final CallSummaryFragment fragment;

    RestrictedNumberRunnable(CallSummaryFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void run()
    {
        // The fragment must still be attached to its activity when this runs, because the fragment
        // manager comes from getActivity().
        DialogHelper.showDialog(fragment.getActivity().getSupportFragmentManager(),
                DialogHelper.newMessageDialog(fragment.getString(R.string.cannot_text_restricted_number), null), null);
    }
}
