/*
 * Asks for a support password, hashes it with SHA-256 and compares the hex digest with two fixed
 * values. A match opens the support menu with userType 1 or 2, and the screen always closes
 * afterwards with RESULT_CANCELED whatever the outcome. Both the keyboard action and the continue
 * button lead to the same check, and the keyboard is raised shortly after each resume.
 */
package com.galvidex.textfree.call.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galvidex.ppa.R;
import com.galvidex.textfree.call.activities.base.TFActivity;

import app.core.AppConfig;
import app.core.HashUtil;
import app.core.ShowKeyboardRunnable;

public class SupportLogin extends TFActivity implements TextView.OnEditorActionListener, View.OnClickListener {

	private Button continueButton;
	private EditText passwordField;

	// Accessor for the keyboard runnable.
	public static EditText getPasswordField(SupportLogin login) {
		// Lets ShowKeyboardRunnable reach the field, which is private.
		return login.passwordField;
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.support_login);
		
		continueButton = (Button)findViewById(R.id.button_sl_continue);
		continueButton.setOnClickListener(this);
		passwordField = (EditText)findViewById(R.id.sl_password);
		passwordField.setOnEditorActionListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Posted on the field's own queue 100 ms after resume, so the keyboard request runs after
		// the screen is shown.
		passwordField.postDelayed(new ShowKeyboardRunnable(this), 100);
	}

	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// With a real key event only the down press goes on, so the matching key-up does not run
		// the check a second time; a null event from an editor action goes on.
		if (event != null && event.getAction() != KeyEvent.ACTION_DOWN)
			return false;
		// finish() does not return early, so the password check below still runs.
		if (AppConfig.PhoneValidator.isValid(passwordField))
			finish();
		verifyPassword();
		return true;
	}

	public void onClick(View v) {
		if (v.getId() == continueButton.getId()) {
			if (AppConfig.PhoneValidator.isValid(passwordField))
				finish();
			verifyPassword();
		}
	}

    /**
     * Only the hashed input is compared; the first digest opens the full menu (userType 1), the
     * second opens Support with userType 2, which shows only the logs row, and no match opens
     * nothing.
     */
    private void verifyPassword() {
        String inputPassword = HashUtil.sha256(passwordField.getText().toString());
        if ("3d09d603f899fd1c2b778f676e1875504ea6eff6120b6f2ea24889b0fcd930c6".equals(inputPassword)) {
            try {
                // The Support class is looked up by name, and a failed lookup is rethrown as an
                // unchecked exception.
                Intent intent = new Intent(SupportLogin.this, Class.forName("com.galvidex.textfree.call.activities.Support"));
                intent.putExtra(Support.KEY_USERTYPE, 1);
                startActivity(intent);
            } catch (ClassNotFoundException e) {
                throw new RuntimeException(e);
            }
        } else if ("9b3d70cd330c5e7303ccc3bf3d56b32f15ccedea14c2432acce735a171b1fbd8".equals(inputPassword)) {
            try {
                Intent intent = new Intent(SupportLogin.this, Class.forName("com.galvidex.textfree.call.activities.Support"));
                intent.putExtra(Support.KEY_USERTYPE, 2);
                startActivity(intent);
            } catch (ClassNotFoundException e) {
                throw new RuntimeException(e);
            }
        }
        // Runs for every input, so this screen closes even when Support was just started.
        setResult(RESULT_CANCELED);
        finish();
    }

	@Override
	public void checkLoggedState() {
		//Nothing to do.
	}

}
