package app.core;

import android.view.View;

import com.galvidex.ppa.R;

/**
 * Our specific Runnable we use herein to perform our quick-dial placement
 */
class QuickDialRunnable implements Runnable {

    /**
     * The fragment we use herein resolve Android context resources
     */
    final InboxFragment fragment;

    /**
     * The view holding our call button
     */
    final View view;

    /**
     * Const
     *
     * @param fragment      The fragment we use herein resolve Android context resources
     * @param view    The view holding our call button
     */
    QuickDialRunnable(final InboxFragment fragment, final View view) {
        this.fragment = fragment;
        this.view = view;
    }

    @Override
    public void run() {
        // Both events are sent before the call starts, one per analytics key, so they count
        // attempts even when no call connects.
        AnalyticsEvent.createEvent("make calls")
                .withKey(AnalyticsEvent.AnalyticsEventKey.FB)
                .addParam("From", "quick dial from Inbox")
                .send();
        AnalyticsEvent.createEvent("Make Call (attempt or connected)")
                .withKey(AnalyticsKeys.TFPE)
                .addParam("Make Call (attempt or connected)", "inbox - hold to call")
                .send();
        // The in-progress flag is set before the call is started.
        fragment.quickDialInProgress = true;

        // pendingContact must be set before this runs.
        AppConfig.PurchaseLoggerLocator.startCall(fragment.getActivity(),
                AppConfig.PhoneNumberFormatter.format(fragment.pendingContact.getAddress()),
                null,
                view.findViewById(R.id.call_button_view), true);

        // Clearing the contact means a second run finds no pending contact.
        fragment.pendingContact = null;
    }
}
