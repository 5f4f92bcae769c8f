/*
 * Shows a message dialog saying the user cannot text themselves, with the app name filled into the
 * string. It uses the fragment activity's support fragment manager, so the fragment must be
 * attached when this runs.
 */
package app.core;

import com.galvidex.ppa.R;
import com.galvidex.textfree.call.fragments.NewMessageFragment;

public class CannotTextSelfDialogTask implements Runnable {
    final NewMessageFragment fragment;

    public CannotTextSelfDialogTask(NewMessageFragment newMessageFragment) {
        this.fragment = newMessageFragment;
    }

    @Override
    public void run() {
        DialogHelper.showDialog(this.fragment.getActivity().getSupportFragmentManager(), DialogHelper.newMessageDialog(this.fragment.getString(R.string.cannot_text_yourself, this.fragment.getString(R.string.app_name)), null), null);
    }
}
