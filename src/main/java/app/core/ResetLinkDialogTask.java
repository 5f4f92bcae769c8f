/*
 * Shows the contact-us dialog, tagged "reset_link_dialog", with the login history fragment as its
 * listener.
 */
package app.core;

class ResetLinkDialogTask implements Runnable {
    final LoginHistoryFragment fragment;

    ResetLinkDialogTask(LoginHistoryFragment loginHistoryFragment) {
        this.fragment = loginHistoryFragment;
    }

    @Override
    public void run() {
        ContactUsDialog.show(this.fragment.getActivity().getSupportFragmentManager(), this.fragment, "reset_link_dialog");
    }
}
