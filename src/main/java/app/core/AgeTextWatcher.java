package app.core;

import android.text.Editable;
import android.text.TextWatcher;

import com.galvidex.ppa.R;

/**
 * Puts the age field's text back to the normal colour as soon as the user starts an edit. The
 * other two callbacks do nothing.
 */
class AgeTextWatcher implements TextWatcher {
    final AccountCreationFragment fragment;

    AgeTextWatcher(AccountCreationFragment accountCreationFragment) {
        this.fragment = accountCreationFragment;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        this.fragment.ageField.getEditText().setTextColor(this.fragment.getResources().getColor(R.color.black_87_opacity));
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }
}
