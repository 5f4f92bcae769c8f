package app.core;

import android.os.Message;
import android.widget.Toast;

import com.galvidex.ppa.R;

/**
 * What a row option of the inbox came to, or a change of the stored threads, as the first commit's conversation list
 * showed it (MessageDispatchTask): the loading dialog goes; a block that met no connection (2155) says so, a group
 * left (2161) is told in a toast; then the list is loaded again.
 */
class InboxOptionResultRunnable implements Runnable {
    final InboxFragment fragment;
    final Message message;

    InboxOptionResultRunnable(InboxFragment fragment, Message message) {
        this.fragment = fragment;
        this.message = message;
    }

    @Override
    public void run() {
        DialogHelper.removeDialog(fragment.getFragmentManager(), InboxFragment.TAG_LOADING_DIALOG);
        if (message.what == 2155 && MessageDescriptions.isIOError(message)) {
            DialogHelper.showDialog(fragment.getFragmentManager(), DialogHelper.newMessageDialog(
                    fragment.getString(R.string.error_blocking_contact_without_internet), null), null);
        } else if (message.what == 2161 && !MessageDescriptions.isError(message)) {
            Toast.makeText(fragment.getActivity(), R.string.group_leave_message, Toast.LENGTH_LONG).show();
        }
        fragment.loadData(InboxFragment.ID_LOADER_INBOX, true);
    }
}
