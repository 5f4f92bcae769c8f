/*
 * Runnable that shows a message dialog, with the app name filled in, saying the user cannot text
 * themselves. It goes through the dialpad fragment's activity, so the fragment must be attached
 * when it runs.
 */
package app.core;

import com.galvidex.ppa.R;
import com.galvidex.textfree.call.fragments.DialpadFragment;

public class DialpadCannotTextSelfRunnable implements Runnable {
    final DialpadFragment fragment;

    public DialpadCannotTextSelfRunnable(DialpadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        DialogHelper.showDialog(fragment.getActivity().getSupportFragmentManager(),
                DialogHelper.newMessageDialog(fragment.getString(R.string.cannot_text_yourself, fragment.getString(R.string.app_name)), null), null);
    }
}
