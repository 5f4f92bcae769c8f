/*
 * Runs the sign-in screen. On creation it settles any pending logout, prefills the username from a
 * saved value or the profile's login identity, wires the listeners and registers for EventBus
 * codes 2096, 1019 and 1053. A login tap checks the fields and the network, shows a tagged
 * progress dialog and enqueues one SwitchUserAuthRequest at a time. Results return through
 * onSuccessMessage and onErrorMessage. Success marks the session once, records the time, opens
 * InboxActivity and finishes; errors dismiss the progress dialog and show tagged dialogs whose
 * buttons are handled in onDialogButtonClick and onDismiss. The forgot-password link enqueues a
 * ForgotPasswordRequest instead, and Back returns to Welcome.
 */
package com.galvidex.textfree.call.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.galvidex.common.app.PingerApplication;
import com.galvidex.common.store.Preferences;
import com.galvidex.ppa.R;
import com.galvidex.textfree.call.activities.base.TFActivity;
import com.galvidex.textfree.call.app.TFService;
import com.galvidex.textfree.call.ui.FormValidationEditText;

import app.core.AbTestManager;
import app.core.AnalyticsEvent;
import app.core.AnswersEvents;
import app.core.AppConfig;
import app.core.Request;
import app.core.DialogHelper;
import app.core.EventBus;
import app.core.FontUtils;
import app.core.ForgotPasswordRequest;
import app.core.LoginDelayedTask;
import app.core.NavigationAction;
import app.core.PhoneNumberInfoRequest;
import app.core.ServiceHelper;
import app.core.SwitchUserAuthRequest;
import app.core.UniqueIdHolder;

/**
 * The activity is its own listener for clicks, editor actions, focus changes and the show-password
 * checkbox, so every UI callback comes back here and branches on the view id.
 */
public class Login extends TFActivity implements View.OnClickListener, TextView.OnEditorActionListener,
        View.OnFocusChangeListener, CompoundButton.OnCheckedChangeListener {

    protected FormValidationEditText usernameField;
    protected FormValidationEditText passwordField;
    protected TextView loginButton;
    protected TextView forgotPasswordText;
    private CheckBox showPasswordCheckBox;
    /**
     * Holds the prefilled username chosen by populateUsername; it can still be empty or null when
     * no source has one.
     */
    public String savedUsername;

    /**
     * Kept across taps so startLoginRequest can skip building a second request while the previous
     * one is still pending.
     */
    protected Request loginRequest;
    /**
     * Guards markLoggedIn so the login analytics and the A/B test save run at most once per
     * activity instance, even if a success message arrives more than once.
     */
    private boolean sessionHandled;

    @Override
    @SuppressWarnings("deprecation")
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this runs before
        // super.onCreate and setContentView; it enables the indeterminate progress indicator that
        // onMessage later hides.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);

        // Arriving with the from_logout extra counts the logout as a success; otherwise a
        // still-set logout-in-progress flag is logged as a logout failure.
        if (getIntent().getBooleanExtra("from_logout", false)) {
            trackLogoutSuccess();
        } else if (Preferences.User.Session.isLogoutInProgress()) {
            AnalyticsEvent.create("Logout") // Analytics: Track Logout.
                    .withProvider(UniqueIdHolder.uniqueIdProvider)
                    .putParam("Logout", "Failure")
                    .log();
        }
        // The flag is cleared on every path, so the same logout is reported at most once.
        Preferences.User.Session.setLogoutInProgress(false);

        // goToInbox and onBackPressed reset this flag when they leave the screen.
        Preferences.Screens.setLoginScreenActive(true);

        setContentView(R.layout.login);
        ServiceHelper.attachSupportTouchListener(this, toolbar);
        // initViews must run first because populateUsername and setListeners both dereference the
        // fields it assigns.
        initViews();
        populateUsername();
        setListeners();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

    }

    protected void trackLogoutSuccess() {
        AnalyticsEvent.create("Logout") // Analytics: Track Logout.
                .withProvider(UniqueIdHolder.uniqueIdProvider)
                .putParam("Logout", "Success")
                .log();
    }

    /**
     * Empty override: the base class's handling of an expired phone number does nothing on this
     * screen.
     */
    @Override
    protected void handleExpiredPhoneNumber() {
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The launch event is logged only while the service reports that none has been logged yet.
        if (!TFService.getTFInstance().isLaunchEventLogged()) {
            AnalyticsEvent.create("Launches App")
                    .withProvider(UniqueIdHolder.uniqueIdProvider)
                    .putParam("Launches App", "launcher/recents")
                    .log();
        }
    }

    /**
     * The password field's window token is the activity window's token, so the keyboard is hidden
     * for the whole screen before pausing.
     */
    @Override
    protected void onPause() {
        // Hide soft keyboard.
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(passwordField.getWindowToken(), 0);
        super.onPause();
    }

    protected void initViews() {

        usernameField = (FormValidationEditText) findViewById(R.id.et_username);
        usernameField.setContentFont("fonts/Roboto-Regular.ttf");
        usernameField.setErrorMessageFont("fonts/Roboto-Regular.ttf");
        // A protected hook, so a subclass can give the username field a different input type.
        configureUsernameInput();

        passwordField = (FormValidationEditText) findViewById(R.id.et_password);
        // The password always starts empty when the views are built.
        passwordField.setEditTextContent("");
        passwordField.setContentFont("fonts/Roboto-Regular.ttf");
        passwordField.setErrorMessageFont("fonts/Roboto-Regular.ttf");

        loginButton = (TextView) findViewById(R.id.tv_login);
        FontUtils.applyFont(this, loginButton, "fonts/Roboto-Medium.ttf");
        forgotPasswordText = (TextView) findViewById(R.id.tv_forgot_password);
        FontUtils.applyFont(this, forgotPasswordText, "fonts/Roboto-Regular.ttf");
        showPasswordCheckBox = (CheckBox) findViewById(R.id.cb_show_password);
        FontUtils.applyFont(this, showPasswordCheckBox, "fonts/Roboto-Regular.ttf");

    }

    protected void configureUsernameInput() {
        // Pairs the no-suggestions flag with the visible-password variation, so the keyboard
        // offers no word suggestions and the typed username stays readable.
        usernameField.setInputType(
                InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
                        | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
    }

    private void populateUsername() {
        // Fallback order: saved username first; if that is empty and the profile has a login
        // identity, its username; if that is also empty, its phone number.
        savedUsername = AppConfig.ContentValuesHelper.getSavedUsername();
        if (TextUtils.isEmpty(savedUsername) && TFService.getTFInstance().getProfile()
                .getLoginIdentity() != null) {
            savedUsername = TFService.getTFInstance().getProfile()
                    .getLoginIdentity().getUsername();
            if (TextUtils.isEmpty(savedUsername)) {
                savedUsername = TFService.getTFInstance().getProfile()
                        .getLoginIdentity().getPhoneNumber();
            }
        }
        usernameField.setEditTextContent(savedUsername);

        // Focus goes to the first field the user still has to fill: the username when it is empty,
        // otherwise the password.
        if (TextUtils.isEmpty(usernameField.getText())) {
            usernameField.requestFocus();
        } else {
            passwordField.requestFocus();
        }
    }

    private void setListeners() {
        loginButton.setOnClickListener(this);
        forgotPasswordText.setOnClickListener(this);
        showPasswordCheckBox.setOnCheckedChangeListener(this);

        usernameField.setOnEditorActionListener(this);
        usernameField.getEditText().setOnFocusChangeListener(this);
        passwordField.setOnEditorActionListener(this);
        passwordField.getEditText().setOnFocusChangeListener(this);
        // These three codes are the ones onSuccessMessage, onErrorMessage and onRequestCompleted
        // switch on below.
        EventBus.getInstance()
                .register(2096, this);
        EventBus.getInstance()
                .register(1019, this);
        EventBus.getInstance()
                .register(1053, this);

    }

    @Override
    public void checkLoggedState() {

    }

    @Override
    public void onCheckedChanged(CompoundButton view, boolean checked) {
        // Only the show-password checkbox is handled; it toggles plain-text display of the
        // password field.
        switch (view.getId()) {
            case R.id.cb_show_password:
                AppConfig.ViewHelpers.setPasswordVisible(passwordField.getEditText(), checked);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The tap is logged before validation, so an analytics event is sent even when the
            // login does not proceed.
            case R.id.tv_login:
                AnalyticsEvent.create("Login: action on Account Login screen") // Analytics: Track Login: action on Account Login screen.
                        .withProvider(UniqueIdHolder.uniqueIdProvider)
                        .putParam("Login: action on Account Login screen", "Login")
                        .log();
                attemptLogin();

                break;
            case R.id.tv_forgot_password:
                // An empty username is passed as null, which fails isValidUsername and shows the
                // inline username error instead of sending a request.
                attemptLoginWithUsername(!TextUtils.isEmpty(usernameField.getText()) ? AppConfig.PhoneNumberFormatter.normalize(
                        usernameField.getText()) : null);
                break;

            default:
                break;
        }
    }

    /**
     * Checks run in order: both fields non-empty, then network availability, then per-field
     * validation, and only then the progress dialog and request.
     */
    protected void attemptLogin() {
        if (!areCredentialsFilled()) {
            DialogHelper.showDialog(getSupportFragmentManager(), DialogHelper.newTitledDialog(this, R.string.fill_all_data, -1), null);
        } else if (!AppConfig.NetworkUtils.isNetworkAvailable()) {
            // In this branch isNetworkAvailable() has just returned false, so the same false value
            // goes to the connection error dialog.
            DialogHelper.showDialog(getSupportFragmentManager(), DialogHelper.ConnectionErrorDialog.newInstance(
                    AppConfig.NetworkUtils.isNetworkAvailable()),
                    "tag_no_network_connection");
        } else {
            boolean usernameIsValid;
            boolean passwordIsValid;

            // Clear existing errors and validate fields again.
            usernameIsValid = true;
            passwordIsValid = true;
            // A failed username shows its error and takes focus; a valid one has any earlier error
            // label hidden.
            if (!isValidUsername(usernameField.getText())) {
                usernameIsValid = false;
                showFieldError(usernameField, getString(R.string.error_login_wrong_username));
            } else {
                usernameField.setErrorTextViewVisibility(false);
            }
            if (TextUtils.isEmpty(passwordField.getText())) {
                usernameIsValid = false;
                showFieldError(passwordField, getString(R.string.error_login_wrong_username));
            } else {
                passwordField.setErrorTextViewVisibility(false);
            }

            // The progress dialog and the login request start only when validation left these
            // flags true.
            if (usernameIsValid && passwordIsValid) {
                showLoginProgress();
            }
        }
    }

    /**
     * Whitespace-only text counts as filled here; isValidUsername applies the trimmed check
     * afterwards.
     */
    protected boolean areCredentialsFilled() {
        return !TextUtils.isEmpty(usernameField.getText()) && !TextUtils.isEmpty(passwordField.getText());
    }

    /**
     * Trims only for the check. For example, "   " trims to "" and fails, a 256-character name
     * fails the 255 limit, and " bob " passes as "bob" while the untrimmed text is what gets sent.
     */
    protected boolean isValidUsername(String username) {
        username = !TextUtils.isEmpty(username) ? username.trim() : null;
        return !TextUtils.isEmpty(username) && username.length() <= 255;
    }

    /**
     * Shows the error, focuses the field and puts the cursor at the end, so the user can correct
     * the text at once.
     */
    protected void showFieldError(FormValidationEditText field, String errorMessage) {
        field.setErrorText(errorMessage);
        field.requestFocus();
        field.setSelectionEnd();
    }

    /**
     * An existing fragment with the progress tag is reused, so repeated taps do not stack dialogs;
     * the request start is attempted either way.
     */
    protected void showLoginProgress() {
        DialogFragment progressDialog = (DialogFragment) getSupportFragmentManager()
                .findFragmentByTag(
                        "login_progress_dialog");
        if (progressDialog == null) {
            DialogHelper.showDialog(
                    getSupportFragmentManager(),
                    DialogHelper.newMessageDialogFromResourceCancelable(
                            this, R.string.msg_loging_in,
                            false),
                    "login_progress_dialog");
        }
        startLoginRequest();
    }


    protected void startLoginRequest() {
        // The username is normalized by the phone number formatter before sending, while the
        // password goes exactly as typed.
        String username = AppConfig.PhoneNumberFormatter.normalize(usernameField.getText());
        // Send login request.
        if (loginRequest == null || !loginRequest.isPending()) {
            // Built only when no earlier request exists or the earlier one has stopped pending, so
            // a double tap sends one request. The device id, model, OS version, app version code,
            // carrier and locale travel with the credentials.
            loginRequest = new SwitchUserAuthRequest(username, passwordField.getText(),
                    Preferences.User.Device.getDeviceId(), Preferences.User.Device.getDeviceModel(),
                    Preferences.User.Device.getOsVersion(), String.valueOf(PingerApplication.getInstance().getVersionCode()),
                    Preferences.User.Device.getCarrier(), Preferences.User.Device.getLocale());
            loginRequest.enqueue();
        }
    }

    /**
     * Dismissed by tag, matching the tag used in showLoginProgress and onLoginSuccess.
     */
    protected void dismissLoginProgress() {
        DialogHelper.dismissDialog(getSupportFragmentManager(), "login_progress_dialog");
    }

    protected void goToCreateAccount() {
        Intent intent = new Intent(this, CreateAccount.class);
        NavigationAction.CREATE_ACCOUNT.infest(intent);
        startActivity(intent);
        // Finishing removes Login from the back stack once account creation starts.
        finish();
    }

    @Override
    public boolean onEditorAction(TextView field, int actionId, KeyEvent event) {

        // With the IME option DONE and either no event or a key-down event, the method clicks the
        // login button. Otherwise, a NEXT option on the password field with no event or a key-up
        // event moves focus to the username field. Every other case returns false so the default
        // handling runs.
        if (event != null && event.getAction() != KeyEvent.ACTION_DOWN || field.getImeOptions() != EditorInfo.IME_ACTION_DONE) {
            if (EditorInfo.IME_ACTION_NEXT == field.getImeOptions() && (event == null || event.getAction() == KeyEvent.ACTION_UP) && field.getId() == passwordField.getId()) {
                usernameField.requestFocus();
                return true; // Consume the event.
            }
            return false;
        } else {
            loginButton.performClick();
            return true;
        }
    }

    @Override
    public void onDialogButtonClick(int which, DialogFragment dialog) {
        String tag = dialog.getTag();
        // A null tag is mapped to an empty string because switching on a null String throws a
        // NullPointerException; the empty string falls through to the default branch.
        switch (tag == null ? "" : tag) {
            // Shown for error 605: the positive button opens account creation, and any other
            // button clears the password and focuses it for another try.
            case "account_user_not_allowed":
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    goToCreateAccount();
                } else {
                    passwordField.setEditTextContent("");
                    passwordField.requestFocus();
                }
                break;
            // The password is cleared both on a button press here and on dismissal in onDismiss,
            // so it is emptied however the dialog closes.
            case "invalid_credentials":
                passwordField.setEditTextContent("");
                break;
            case "dialog_ssl":
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    // The positive button opens the system date and time settings.
                    startActivity(new Intent(android.provider.Settings.ACTION_DATE_SETTINGS));
                }
                break;
            default:
                super.onDialogButtonClick(which, dialog);
                break;
        }
    }

    @Override
    public void onDismiss(DialogFragment dialog) {
        // Dialogs without a tag are not forwarded to the base class at all.
        if (dialog.getTag() != null) {
            switch (dialog.getTag()) {
                case "invalid_credentials":
                    passwordField.setEditTextContent("");
                    break;
                default:
                    super.onDismiss(dialog);
                    break;
            }
        }
    }

    @Override
    public boolean onMessage(Message msg) {
        switch (msg.what) {
            case 1017:
                // Hides the indeterminate progress requested in onCreate before the message goes
                // on to the base handler.
                setProgressBarIndeterminateVisibility(false);
                break;
        }
        return super.onMessage(msg);
    }

    protected void showUsernameError() {
        // Both error labels are cleared first, so only the username error remains visible.
        usernameField.setErrorTextViewVisibility(false);
        passwordField.setErrorTextViewVisibility(false);
        showFieldError(usernameField, getString(R.string.error_login_wrong_username));
    }

    @Override
    public boolean onErrorMessage(Message msg) {
        // The first switch reacts to arg1, and the second one further down reacts to what on its
        // own. For example, what 1019, arg1 -6 and arg2 115 logs "Password does not match." and
        // shows the invalid_credentials dialog; then the second switch dismisses the progress
        // dialog and records a failed login.
        switch (msg.arg1) {
            case -6:
                switch (msg.what) {
                    case 1017:
                        switch (msg.arg2) {
                            // For code 1017, arg2 110 marks the username field inline, 120 shows
                            // the no-email dialog, and any other value shows the
                            // unrecognized-username dialog; the two dialogs share the
                            // forgot_password tag.
                            case 110:
                                showUsernameError();
                                break;
                            case 120:
                                DialogHelper.showDialog(getSupportFragmentManager(), DialogHelper.newTitledDialog(this,
                                        R.string.error_forgot_password_no_email, -1),
                                        "forgot_password");
                                break;
                            default:
                                DialogHelper.showDialog(getSupportFragmentManager(), DialogHelper.newTitledDialog(this,
                                        R.string.error_do_not_recognize_username, -1),
                                        "forgot_password");
                                break;
                        }
                        break;
                    case 1019:
                        switch (msg.arg2) {
                            // 115 and 119 share one branch; 100 logs a different analytics text
                            // but shows the same invalid_credentials dialog.
                            case 115:
                            case 119:
                                AnalyticsEvent.create("Login: error message") // Analytics: Track Login: error message
                                        .withProvider(UniqueIdHolder.uniqueIdProvider)
                                        .putParam("Login: error message", "Password does not match.")
                                        .log();
                                DialogHelper.showDialog(getSupportFragmentManager(), DialogHelper.newTitledDialog(this,
                                        R.string.error_incorrect_username_password, -1),
                                        "invalid_credentials");
                                break;
                            case 100:
                                AnalyticsEvent.create("Login: error message") // Analytics: Track Login: error message
                                        .withProvider(UniqueIdHolder.uniqueIdProvider)
                                        .putParam("Login: error message", "Please provide some info.")
                                        .log();
                                DialogHelper.showDialog(getSupportFragmentManager(), DialogHelper.newTitledDialog(this,
                                        R.string.error_incorrect_username_password, -1),
                                        "invalid_credentials");
                                break;
                            // These codes are only logged and show no dialog; the progress dialog
                            // is still dismissed by the second switch.
                            case 145:
                            case 250:
                                AnalyticsEvent.create("Login: error message") // Analytics: Track Login: error message
                                        .withProvider(UniqueIdHolder.uniqueIdProvider)
                                        .putParam("Login: error message", "No match found. Try again.")
                                        .log();
                                break;
                            case 605:
                                AnalyticsEvent.create("Login: error message") // Analytics: Track Login: error message
                                        .withProvider(UniqueIdHolder.uniqueIdProvider)
                                        .putParam("Login: error message", "User blocked")
                                        .log();
                                // The create-account and not-now buttons of this dialog are
                                // handled under its tag in onDialogButtonClick.
                                DialogHelper.showDialog(getSupportFragmentManager(), DialogHelper.newNeutralButtonDialog(
                                        getString(R.string.error_login_pinger_number),
                                        getString(R.string.brand_name), -1,
                                        getString(R.string.create_account_button_text),
                                        getString(R.string.button_not_now)),
                                        "account_user_not_allowed");
                                break;
                        }
                        break;
                }
                break;

            case -2:
                // arg1 -2 dismisses the progress dialog whatever the code in what.
                dismissLoginProgress();
                break;
        }

        switch (msg.what) {
            case 1019:
                dismissLoginProgress();
                // The second argument is true when the username is not an email address, the same
                // rule markLoggedIn uses.
                AnswersEvents.logLogin(false,
                        !AppConfig.TextValidator.isEmailAddress(usernameField.getText()));
                break;
            case 2096:
                // An error for code 2096 clears all stored preferences.
                Preferences.clear();
                break;
        }
        return super.onErrorMessage(msg);
    }

    /**
     * A valid username clears its error label and enqueues a ForgotPasswordRequest; an invalid one
     * clears both labels and shows the username error.
     */
    protected void attemptLoginWithUsername(String username) {
        if (isValidUsername(username)) {
            usernameField.setErrorTextViewVisibility(false);
            new ForgotPasswordRequest(username).enqueue();
        } else {
            usernameField.setErrorTextViewVisibility(false);
            passwordField.setErrorTextViewVisibility(false);
            showFieldError(usernameField, getString(R.string.error_login_wrong_username));
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean onSuccessMessage(Message msg) {
        switch (msg.what) {
            case 1017:
                // The success for code 1017 shows the password-sent notice.
                DialogHelper.showDialog(getSupportFragmentManager(), DialogHelper.newTitledDialog(this,
                        R.string.notification_password_sent, -1),
                        "forgot_password");
                break;
            case 2096:
                // msg.obj must hold the phone number info for code 2096. An expired entry is
                // removed from the profile and the profile is saved locally before the session is
                // marked logged in.
                PhoneNumberInfoRequest.PhoneNumberInfo phoneInfo = (PhoneNumberInfoRequest.PhoneNumberInfo) msg.obj;
                if (phoneInfo.isExpired()) {
                    // Clean up.
                    TFService.getTFInstance().getProfile().setPhoneNumberInfo(null);
                    TFService.getTFInstance().updateProfileLocally();
                }
                markLoggedIn();
                // The relogin flag is reset only if it was set.
                if (Preferences.User.Session.isReloginRequired()) {
                    Preferences.User.Session.setReloginRequired(false);
                }

                // The success time is recorded before navigation starts in onLoginSuccess.
                Preferences.Timestamps.setLastLoginTime(System.currentTimeMillis());

                onLoginSuccess();
                break;
        }
        return super.onSuccessMessage(msg);
    }

    /**
     * goToInbox calls finish(), but the method keeps running, so the last username is still read
     * from the field and the progress dialog is dismissed afterwards.
     */
    protected void onLoginSuccess() {

        AnalyticsEvent.create("Login: Log in successfully") // Analytics: Track Login: Log in successfully.
                .withProvider(UniqueIdHolder.uniqueIdProvider)
                .log();
        goToInbox(false);
        Preferences.User.Session.setLastUsername(usernameField.getText());
        DialogHelper.dismissDialog(getSupportFragmentManager(),
                "login_progress_dialog");
    }

    @Override
    public void onRequestCompleted(Request request, final Message response) {
        // The base class handles the completion first; code 1053 then schedules LoginDelayedTask
        // on the handler after 300 ms.
        super.onRequestCompleted(request, response);
        switch (response.what) {
            case 1053:
                handler.postDelayed(new LoginDelayedTask(this), 300);
                break;
        }
    }

    @SuppressWarnings("deprecation")
    private void markLoggedIn() {
        // isPingerNumber is true when the username is not an email address.
        if (!sessionHandled) {
            boolean isPingerNumber = !AppConfig.TextValidator.isEmailAddress(usernameField.getText());
            sessionHandled = true;
            // Analytics: Track Login: Log in successfully.
            AnswersEvents.logLogin(true, isPingerNumber);

            // Save the A/B Tests.
            AbTestManager.getInstance().trackSavedAbTests();
        }
    }

    /**
     * The argument is passed straight through as the user_needs_phone_number_verification extra;
     * onLoginSuccess passes false.
     */
    protected void goToInbox(boolean isTfnFromServer) {
        // Move to the main activity and finish this one.
        Intent intent = new Intent(this, InboxActivity.class);
        intent.putExtra("started_from_login", true);
        intent.putExtra("user_needs_phone_number_verification", isTfnFromServer);
        Preferences.Screens.setLoginScreenActive(false);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // The search key is consumed so it has no effect on this screen.
            case KeyEvent.KEYCODE_SEARCH:
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * super is not called, so the default Back behaviour is not run here; navigation goes through
     * navigateTo with the Welcome intent.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, Welcome.class);
        NavigationAction.WELCOME.infest(intent);
        /*
         * Bring the existing instance of Welcome screen and finish
         * preventing multiple instances of Welcome screen.
         */
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        AppConfig.PurchaseLoggerLocator.navigateTo(this, intent);
        Preferences.Screens.setLoginScreenActive(false);
    }

    /**
     * Each time a text field gains focus, its IME action is set according to how many fields would
     * be filled.
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (view instanceof TextView && hasFocus) {

            // The count is the filled username, plus the filled password, plus one when the
            // focused field is empty. For example, username "bob", empty password and focus on the
            // password gives 1 + 0 + 1 = 2, so the action is DONE; two empty fields with focus on
            // the username give 1, so the action is NEXT.
            int totalFilledFields = 0;

            if (!TextUtils.isEmpty(usernameField.getText())) {
                totalFilledFields++;
            }
            if (!TextUtils.isEmpty(passwordField.getText())) {
                totalFilledFields++;
            }
            if (TextUtils.isEmpty(((TextView) view).getText())) {
                totalFilledFields++;
            }

            if (totalFilledFields == 2) {
                ((TextView) view).setImeOptions(EditorInfo.IME_ACTION_DONE);
            } else {
                ((TextView) view).setImeOptions(EditorInfo.IME_ACTION_NEXT);
            }
        }
    }
}
