/*
 * Guards the support screen behind a typed code. The continue button and the keyboard action both
 * run the same empty-field check and then checkPassword. One code opens Support with user type 1
 * (the full menu), another opens it with type 2 (logs only), and whether or not a code matches,
 * this screen then sets result 0 and finishes.
 */
package com.galvidex.ppa.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galvidex.ppa.R;
import com.galvidex.textfree.call.activities.base.TFActivity;

import internal.InputValidator;

public class SupportLogin extends TFActivity implements View.OnClickListener, TextView.OnEditorActionListener {
    private Button continueButton;
    private EditText passwordField;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.support_login);
        this.continueButton = (Button) findViewById(R.id.button_sl_continue);
        this.continueButton.setOnClickListener(this);
        this.passwordField = (EditText) findViewById(R.id.sl_password);
        this.passwordField.setOnEditorActionListener(this);
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // When a key event is present, only the down action is handled. The up event returns
        // false, so one key press triggers a single check.
        if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }
        if (InputValidator.isEmpty(this.passwordField)) {
            finish();
        }
        checkPassword();
        return true;
    }

    /**
     * Only clicks on the continue button are handled; clicks on any other view do nothing.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == this.continueButton.getId()) {
            if (InputValidator.isEmpty(this.passwordField)) {
                finish();
            }
            checkPassword();
        }
    }

    /**
     * Compares the field text exactly, including case, against two fixed codes. Each match starts
     * Support, which is looked up by class name, with a different "userType" extra; any other text
     * starts nothing.
     */
    private void checkPassword() {
        String s = this.passwordField.getText().toString();
        try {
            Intent intent;
            if (s.equals("<support-password>")) {
                intent = new Intent(this, Class.forName("com.galvidex.ppa.activities.Support"));
                intent.putExtra("userType", 1);
                startActivity(intent);
            } else if (s.equals("<support-password-limited>")) {
                intent = new Intent(this, Class.forName("com.galvidex.ppa.activities.Support"));
                intent.putExtra("userType", 2);
                startActivity(intent);
            }
            // Runs whether or not a code matched, so the login screen closes after every attempt.
            setResult(0);
            finish();
        } catch (ClassNotFoundException e) {
            // ClassNotFoundException is a checked exception; sneakyThrow rethrows it unchanged
            // even though checkPassword declares no throws clause.
            throw sneakyThrow(e);
        }
    }

    /**
     * Left empty, so no logged-in check runs on this screen.
     */
    @Override
    public void checkLoggedState() {
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original exception object propagates as it
        // is; the RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }
}
