/*
 * Shows a plain message dialog through the activity's support fragment manager; the text is the
 * Message's obj converted to a string.
 */
package app.core;

import android.os.Message;

class ShowMessageDialogRunnable implements Runnable {
    final AccountCreationFragment fragment;
    final Message message;

    ShowMessageDialogRunnable(AccountCreationFragment accountCreationFragment, Message message) {
        this.fragment = accountCreationFragment;
        this.message = message;
    }

    @Override
    public void run() {
        // message.obj must be non-null, since toString is called on it directly.
        DialogHelper.showDialog(this.fragment.getActivity().getSupportFragmentManager(), DialogHelper.newMessageDialog(this.message.obj.toString(), null), null);
    }
}
