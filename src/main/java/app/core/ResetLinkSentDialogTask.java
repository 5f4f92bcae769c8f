/*
 * Shows a dialog asking the user to check their email for the password reset link, with a title
 * and an okay button. It is tagged "send_reset_link_complete_dialog" in LoginHistoryFragment's
 * activity.
 */
package app.core;

import com.galvidex.ppa.R;

class ResetLinkSentDialogTask implements Runnable {
    final LoginHistoryFragment fragment;

    ResetLinkSentDialogTask(LoginHistoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        DialogHelper.showDialog(this.fragment.getActivity().getSupportFragmentManager(), DialogHelper.newButtonDialog(this.fragment.getString(R.string.reset_pass_check_email), this.fragment.getString(R.string.reset_pass_check_email_title), -1, this.fragment.getString(R.string.reset_pass_check_email_button_okay)), "send_reset_link_complete_dialog");
    }
}
