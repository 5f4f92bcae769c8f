/*
 * Shows the generic error dialog, tagged "error_dialog", on the fragment's activity; -1 is passed
 * as the last argument unchanged.
 */
package app.core;

import com.galvidex.ppa.R;

class ShowGenericErrorTask implements Runnable {
    final LoginHistoryFragment fragment;

    ShowGenericErrorTask(LoginHistoryFragment loginHistoryFragment) {
        this.fragment = loginHistoryFragment;
    }

    @Override
    public void run() {
        DialogHelper.showDialog(this.fragment.getActivity().getSupportFragmentManager(), DialogHelper.newTitledDialog(this.fragment.getActivity(), R.string.generic_error, -1), "error_dialog");
    }
}
