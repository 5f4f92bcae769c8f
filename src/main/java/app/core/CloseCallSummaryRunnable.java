/*
 * Finishes the fragment's hosting activity; the fragment must still be attached, since
 * getActivity() is used unchecked.
 */
package app.core;

/**
 * Closes the call summary screen.
 */
class CloseCallSummaryRunnable implements Runnable
{
    final CallSummaryFragment fragment;

    CloseCallSummaryRunnable(CallSummaryFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void run()
    {
        fragment.getActivity().finish();
    }
}
