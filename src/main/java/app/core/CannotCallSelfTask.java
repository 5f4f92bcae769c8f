/*
 * Shows a message dialog saying you cannot call yourself, with the app name filled into the text,
 * on the fragment's activity's support fragment manager.
 */
package app.core;

import com.galvidex.ppa.R;
import com.galvidex.textfree.call.fragments.ConversationFragment;

public class CannotCallSelfTask implements Runnable {
    final ConversationFragment fragment;

    public CannotCallSelfTask(ConversationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // The fragment must still be attached when this runs, because getActivity() supplies the
        // fragment manager and getString needs its resources.
        DialogHelper.showDialog(this.fragment.getActivity().getSupportFragmentManager(), DialogHelper.newMessageDialog(this.fragment.getString(R.string.cannot_call_yourself, this.fragment.getString(R.string.app_name)), null), null);
    }
}
