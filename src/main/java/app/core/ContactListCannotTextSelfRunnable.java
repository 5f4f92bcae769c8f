/*
 * Shows a message dialog saying the user cannot text themselves, naming the app;
 * onUnmatchedContactClicked runs it through runSafely.
 */
package app.core;

import com.galvidex.ppa.R;

class ContactListCannotTextSelfRunnable implements Runnable {

    final BaseContactListFragment fragment;

    ContactListCannotTextSelfRunnable(BaseContactListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        String dialogMessage = fragment.getString(R.string.cannot_text_yourself, fragment.getString(R.string.app_name));
        DialogHelper.showDialog(fragment.getActivity().getSupportFragmentManager(), DialogHelper.newMessageDialog(dialogMessage, null), null);
    }
}
