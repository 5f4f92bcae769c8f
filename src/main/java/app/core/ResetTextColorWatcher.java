/*
 * Sets the email field's text color back to black_87_opacity whenever its text is about to change.
 * Any color put on the field earlier is therefore replaced once the user edits it. Only
 * beforeTextChanged does any work.
 */
package app.core;

import android.text.Editable;
import android.text.TextWatcher;

import com.galvidex.ppa.R;

class ResetTextColorWatcher implements TextWatcher {
    final AccountCreationFragment fragment;

    ResetTextColorWatcher(AccountCreationFragment accountCreationFragment) {
        this.fragment = accountCreationFragment;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        // This runs on every edit, not just the first, and applying the same color again changes
        // nothing visible.
        this.fragment.emailField.getEditText().setTextColor(this.fragment.getResources().getColor(R.color.black_87_opacity));
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }
}
