/*
 * Turns a completed request's message code into a UI change on a ConversationListFragment.
 * Depending on the code, it stops the swipe-refresh spinner, removes the "loading_dialog", shows
 * an error dialog or a toast, or selects a tab. Codes with no case leave the screen unchanged.
 */
package app.core;

import android.os.Message;
import android.widget.Toast;

import com.galvidex.ppa.R;

class MessageDispatchTask implements Runnable {
    final ConversationListFragment fragment;
    final Message message;

    MessageDispatchTask(ConversationListFragment fragment, Message message) {
        this.fragment = fragment;
        this.message = message;
    }

    @Override
    public void run() {
        switch (message.what) {
            case 1001:
                // Only an IO error stops the spinner; tab 5 is selected whatever the outcome.
                if (MessageDescriptions.isIOError(message)) {
                    this.fragment.swipeRefresh.setRefreshing(false);
                }
                // Continues with the same tab update as 3027
                this.fragment.selectTab(5, true);
                return;
            case 2089:
                this.fragment.swipeRefresh.setRefreshing(false);
                return;
            case 2155:
                DialogHelper.removeDialog(this.fragment.getFragmentManager(), "loading_dialog");
                // Success and non-IO errors do nothing beyond removing the loading dialog.
                if (MessageDescriptions.isIOError(message)) {
                    DialogHelper.showDialog(this.fragment.getFragmentManager(), DialogHelper.newMessageDialog(this.fragment.getString(R.string.error_blocking_contact_without_internet), null), null);
                    return;
                }
                return;
            case 2161:
                DialogHelper.removeDialog(this.fragment.getFragmentManager(), "loading_dialog");
                // The toast appears only on success; an error only removes the dialog.
                if (!MessageDescriptions.isError(message)) {
                    Toast.makeText(this.fragment.getActivity(), R.string.group_leave_message, Toast.LENGTH_LONG).show();
                    return;
                }
                return;
            // These three codes and 3030 fall out of the switch to the tab 2 selection below.
            case 3006:
            case 3007:
            case 3008:
                break;
            case 3009:
            case 3010:
            case 3011:
            case 3012:
            case 3013:
            case 3014:
            case 3017:
            case 3018:
            case 3021:
            case 3022:
            case 3023:
            case 3024:
            case 3025:
            case 3026:
                // All fourteen codes in this group select tab 1.
                this.fragment.selectTab(1, true);
                return;
            case 3027:
                this.fragment.selectTab(5, true);
                return;
            case 3030:
                break;
            default:
                return;
        }
        // Only 3006, 3007, 3008 and 3030 reach this line, because every other case returns.
        this.fragment.selectTab(2, true);
    }
}
