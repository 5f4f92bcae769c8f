/*
 * Shows the message's payload as text in an untagged message dialog on the fragment's activity.
 */
package app.core;

import android.os.Message;

class ShowMessageErrorTask implements Runnable {
    final CreateUserNameAccountFragment fragment;
    final Message message;

    ShowMessageErrorTask(CreateUserNameAccountFragment createUserNameAccountFragment, Message message) {
        this.fragment = createUserNameAccountFragment;
        this.message = message;
    }

    @Override
    public void run() {
        // message.obj must be a String, or the cast throws ClassCastException.
        DialogHelper.showDialog(this.fragment.getActivity().getSupportFragmentManager(), DialogHelper.newMessageDialog((String) this.message.obj, null), null);
    }
}
