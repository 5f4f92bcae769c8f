/*
 * Gives the support login password field input focus, then asks the input method manager to show
 * the soft keyboard for that field.
 */
package app.core;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.galvidex.textfree.call.activities.SupportLogin;

/**
 * Opens the soft keyboard on the support login screen's password field.
 */
public class ShowKeyboardRunnable implements Runnable {
    final SupportLogin activity;

    public ShowKeyboardRunnable(SupportLogin activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        EditText passwordField = SupportLogin.getPasswordField(activity);
        // Focus must come first: showSoftInput acts on the view that holds input focus and does
        // nothing for a field that is not focused.
        passwordField.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(passwordField, InputMethodManager.SHOW_IMPLICIT);
    }
}
