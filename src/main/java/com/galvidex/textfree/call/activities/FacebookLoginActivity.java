/*
 * Runs a Facebook sign-in screen that collects the user's gender and minimum age and returns them
 * to the calling activity as result extras. Tapping the login button starts the SDK login through
 * a fresh CallbackManager, onActivityResult passes the SDK result into it, and LoginCallback then
 * asks FacebookHelper for the profile details. parseFacebookProfile turns the returned JSON into
 * extras, clears the in-progress preference set in onCreate, logs out of Facebook and finishes.
 * loginPending records that a click started a login, so a later error knows whether to show the
 * no-network dialog.
 */
package com.galvidex.textfree.call.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.galvidex.common.store.Preferences;
import com.galvidex.ppa.R;
import com.galvidex.textfree.call.activities.base.TFActivity;

import java.util.Collections;
import java.util.logging.Level;

import app.core.DialogHelper;
import app.core.AppConfig;
import app.core.AppLogger;
import app.core.ProfileRequestCallback;
import app.core.FacebookHelper;
import app.core.Preconditions2;
import app.core.BuildFlags;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookLoginActivity extends TFActivity implements View.OnClickListener {

    private LoginButton loginButton;
    private TextView supportText;

    private CallbackManager callbackManager;
    /**
     * Created with the activity and registered with each new CallbackManager, so this one instance
     * serves every login attempt.
     */
    private FacebookCallback<LoginResult> loginCallback = new LoginCallback();
    /**
     * Set on every login-button click and cleared only when profile parsing fully succeeds;
     * onError shows the offline dialog only while it is true.
     */
    private boolean loginPending;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.facebook_login_layout);

        initViews();

        loginButton.setReadPermissions(FacebookHelper.PUBLIC_PROFILE_PERMISSIONS);
        loginButton.setOnClickListener(this);
        // Stays true until parseFacebookProfile completes; the cancel and error paths leave it
        // set.
        Preferences.FacebookLogin.setInProgress(true);
    }

    private void initViews() {
        supportText = (TextView) findViewById(R.id.support_text);
        loginButton = (LoginButton) findViewById(R.id.facebook_login_button);

        String learnMore = getString(R.string.learn_more);
        Spanned text = Html.fromHtml(getString(R.string.can_t_create_new_account));
        supportText.setText(text);

        // The clickable span runs from the first occurrence of the "learn more" text to the end of
        // the label, and taps on it reach onClick through this activity.
        AppConfig.ViewHelpers.addClickableSpan(supportText, supportText.getText(), supportText.getText().toString().indexOf(learnMore), supportText.length(),
                this, false);
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.facebook_login_button:
                loginPending = true;
                // Offline clicks never reach the SDK; they only set the login flag and show the
                // connection error dialog.
                if (AppConfig.Network.isConnected()) {
                    startFacebookLogin();
                } else {
                    // Show no network dialog
                    ensureLoginFlag();
                    showNoNetworkDialog();
                }
                break;
            case R.id.support_text:
                AppConfig.Browser.open(this, getString(R.string.learn_more_link));
                break;
        }
    }

    private void showNoNetworkDialog() {
        DialogHelper.showDialog(getSupportFragmentManager(),
                DialogHelper.ConnectionErrorDialog.newInstance(AppConfig.Network.isConnected()), "tag_no_network_connection");
    }

    @Override
    public void checkLoggedState() {

    }

    private void startFacebookLogin() {
        // A new CallbackManager is made for each attempt. Until the first online click this field
        // stays null, so onActivityResult passes results only to the superclass.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, loginCallback);
        LoginManager.getInstance().logInWithReadPermissions(this, Collections.singleton("public_profile"));
    }

    /**
     * Writes the general login flag only when it is not yet set, so repeated calls change nothing.
     */
    private void ensureLoginFlag() {
        if (!Preferences.General.isLoginFlagSet()) {
            Preferences.General.setLoginFlag(true);
        }
    }

    /**
     * These static wrappers let code that holds an activity reference reach the private flag and
     * parsing methods.
     */
    public static void finishLoginAttempt(FacebookLoginActivity ala) {
        ala.ensureLoginFlag();
    }

    public static void applyProfileData(FacebookLoginActivity ala, JSONObject json) {
        ala.parseFacebookProfile(json);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    public class LoginCallback implements FacebookCallback<LoginResult> {

        private LoginCallback() {
        }

        @Override
        public void onSuccess(LoginResult result) {
            requestServerLogin(result);
        }

        public void requestServerLogin(LoginResult result) {
            // Here we request the details from fb
            FacebookHelper.getInstance().fetchProfileDetails(result.getAccessToken(), new ProfileRequestCallback(FacebookLoginActivity.this));
        }

        @Override
        public void onCancel() {
            AppLogger.getInstance().log(Level.INFO, "Facebook login canceled!");
        }

        @Override
        public void onError(FacebookException error) {
            // The dialog appears only when the device is offline and a click started the login; in
            // every case the login flag is set and the error is logged.
            if (!AppConfig.Network.isConnected()) {
                if (loginPending) {
                    showNoNetworkDialog();
                }
            }

            finishLoginAttempt(FacebookLoginActivity.this);
            AppLogger.getInstance().log(Level.SEVERE, error.toString());
        }
    }

    /**
     * Reads gender and age_range.min from the profile JSON, with -1 marking a value that was not
     * obtained. For {"gender":"Female","age_range":{"min":21}} the extras become gender 2 and age
     * 21; a gender string other than male or female leaves gender at -1 but still stores the age.
     */
    private void parseFacebookProfile(JSONObject result) {
        int gender = -1;
        int age = -1;

        Intent intent = new Intent();
        try {
            String genderFB;
            // age_range is read before gender, so a missing age_range or gender throws before age
            // is assigned, and both values stay -1.
            JSONObject range = result.getJSONObject("age_range");
            genderFB = result.getString("gender");

            if (genderFB.toLowerCase().equals("male")) {
                gender = 1;
            } else if (genderFB.toLowerCase().equals("female")) {
                gender = 2;
            }

            age = range.getInt("min");
            // Reached only when both fields parsed, so a JSON failure leaves loginPending true.
            loginPending = false;
        } catch (JSONException e) {
            ensureLoginFlag();
            AppLogger.getInstance().log(Level.SEVERE, e.getMessage());
        }

        ensureLoginFlag();
        Preconditions2.check(BuildFlags.DEBUG && gender > -1, "GENDER can not be empty from facebook");
        Preconditions2.check(BuildFlags.DEBUG && age > -1, "MIN AGE can not be empty from facebook");

        if (gender > -1) {
            intent.putExtra("gender", gender);
        } else {
            AppLogger.getInstance().log(Level.SEVERE, "GENDER not received from facebook");
        }
        if (age > -1) {
            intent.putExtra("age", age);
        } else {
            AppLogger.getInstance().log(Level.SEVERE, "AGE not received from facebook");
        }

        // Runs after a successful parse and after a parse failure alike. The activity then
        // finishes with RESULT_OK, and a field that was not obtained is simply left out of the
        // intent.
        Preferences.FacebookLogin.setInProgress(false);
        FacebookHelper.getInstance().logOut();

        // Return the collected profile data to the caller
        this.setResult(RESULT_OK, intent);
        finish();
    }
}
