/*
 * Handles the reply to the leave-group removal request: it removes the loading dialog shown in
 * onDialogButtonClick, shows a toast only when the reply is not an error, and reloads the contacts
 * either way.
 */
package app.core;

import android.os.Message;
import android.widget.Toast;

import com.galvidex.ppa.R;

class GroupLeaveResultRunnable implements Runnable{

    final BaseContactListFragment fragment;
    final Message msg;

    GroupLeaveResultRunnable(BaseContactListFragment fragment, Message msg) {
        this.fragment = fragment;
        this.msg = msg;
    }

    @Override
    public void run() {
        DialogHelper.removeDialog(fragment.getFragmentManager(), "loading_dialog");

        if (!MessageDescriptions.isError(msg)) {
            Toast.makeText(fragment.getActivity(), R.string.group_leave_message, Toast.LENGTH_LONG).show();
        }

        fragment.updateContacts(true);
    }
}
