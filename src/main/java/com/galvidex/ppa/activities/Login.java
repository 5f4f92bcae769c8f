/*
 * Runs the sign-in screen, where the user enters a username or a phone number plus a password and
 * either logs in or asks for a password reset. onCreate picks username or phone mode from the last
 * login or stored settings, wires the fields and registers for request results. submitLogin and
 * the forgot-password link send requests whose outcomes come back through onMessage,
 * onErrorMessage and onSuccessMessage. The mode is not a flag but the visibility of usernameField,
 * which every handler reads through isUsernameMode. A successful login result clears session data
 * if the account changed, logs success once and hands off to the main screen, while errors show
 * dialogs whose dismissal or buttons restore the form.
 */
package com.galvidex.ppa.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galvidex.ppa.R;
import com.galvidex.textfree.call.activities.CreateAccount;
import com.galvidex.textfree.call.activities.Welcome;
import com.galvidex.textfree.call.activities.base.TFActivity;
import com.galvidex.ppa.ui.PhoneNumberChooser;

import core.AccountManager;
import core.ActivityHelper;
import core.AppSettings;
import core.CountryInfo;
import app.core.CountryRegistry;
import core.EventLogger;
import core.LoginRequest;
import core.LoginResult;
import core.LoginTextWatcher;
import core.PasswordResetRequest;
import core.PhoneNumberRules;
import core.Request;
import core.RequestManager;
import app.core.Session;
import core.Utils;

/**
 * Acts as its own listener for dialog buttons and dismissals, view clicks, focus changes and
 * keyboard editor actions, so each callback dispatches by dialog identity or view id.
 */
public class Login extends TFActivity implements DialogInterface.OnClickListener, DialogInterface.OnDismissListener,
        View.OnClickListener, View.OnFocusChangeListener, TextView.OnEditorActionListener
{
    /**
     * Created lazily by submitLogin and set back to null in onErrorMessage, so a later submit
     * builds a fresh one; null means no login is waiting on it.
     */
    private ProgressDialog progressDialog;

    /**
     * The identifier used to prefill the form: the profile's last login, else the username or
     * phone number from the last login info; it may stay null.
     */
    private String   savedLogin;

    private EditText phoneNumberField;
    private EditText usernameField;
    private EditText passwordField;

    /**
     * Keeps trackLoginSuccess from logging more than once per activity instance.
     */
    private boolean loginSuccessTracked;

    private PhoneNumberChooser phoneNumberChooser;

    private Button   doneButton;

    private TextView forgotPassword;
    /**
     * Holds the alert whose dismissal re-enables the forgot-password link; onDismiss compares by
     * identity, so only the dialog stored here triggers that.
     */
    private AlertDialog errorDialog;
    private TextView changeLoginType;

    /**
     * The dialog shown for arg2 605; onClick(DialogInterface) acts only when the clicked dialog is
     * this one.
     */
    private AlertDialog pingerNumberDialog;
    /**
     * Kept so submitLogin can tell whether a login is still running and skip sending a second one.
     */
    private Request     loginRequest;

    /**
     * Its dismissal clears the password field, so the user retypes it after a wrong-password
     * error.
     */
    private AlertDialog incorrectPasswordDialog;

    /**
     * These static accessors expose the form widgets and the mode to code outside the class that
     * holds a Login reference.
     */
    public static Button getDoneButton(Login login)
    {
        return login.doneButton;
    }

    public static EditText getPasswordField(Login login)
    {
        return login.passwordField;
    }

    public static EditText getPhoneNumberField(Login login)
    {
        return login.phoneNumberField;
    }

    public static EditText getUsernameField(Login login)
    {
        return login.usernameField;
    }

    public static boolean isUsernameMode(Login login)
    {
        return login.isUsernameMode();
    }
    
    /*
     * Whether the login form is in username mode
     */
    private boolean isUsernameMode()
    {
        // The phone chooser is hidden with INVISIBLE rather than removed, and username visibility
        // is the single source for the current mode; changing that visibility outside the show
        // methods changes the mode too.
        return usernameField.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        requestWindowFeature(5L);
        super.onCreate(savedInstanceState);

        // Marks the login screen active; openMainScreen and onBackPressed set it back to false
        // when leaving.
        AppSettings.getInstance().setLoginScreenActive(true);

        setContentView(R.layout.login);

        ActivityHelper.setup(this);

        // The title-bar spinner starts hidden and is shown only while a password reset is in
        // flight.
        setSupportProgressBarIndeterminateVisibility(false);

        // Get restored instance values
        phoneNumberChooser = (PhoneNumberChooser) findViewById(R.id.phone_number_chooser);
        // US and dirty are only defaults; restoreChooserState then applies any chooser state saved
        // by onSaveInstanceState when the activity is recreated.
        phoneNumberChooser.setCountryCode("US");
        phoneNumberChooser.setDirty(true);
        Utils.restoreChooserState(savedInstanceState , phoneNumberChooser);

        phoneNumberField = (EditText) phoneNumberChooser.findViewById(R.id.et_phone_number);
        phoneNumberField.setOnEditorActionListener(this);
        phoneNumberField.setOnFocusChangeListener(this);

        usernameField = (EditText) findViewById(R.id.et_username);
        usernameField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD );
        usernameField.setTypeface(Typeface.DEFAULT);
        usernameField.setOnEditorActionListener(this);
        usernameField.setOnFocusChangeListener(this);

        passwordField = (EditText) findViewById(R.id.et_password);
        passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordField.setTypeface(Typeface.DEFAULT);
        passwordField.setOnEditorActionListener(this);
        passwordField.setOnFocusChangeListener(this);
       
        // Clear the password field
        passwordField.setText("");

        changeLoginType = (TextView) findViewById(R.id.tv_change_login_type);

        // Mode selection runs before the text watcher is attached below, so text the mode methods
        // fill in is set before the watcher is listening.
        savedLogin = Session.getInstance().getProfile().getLastLogin();
        
        // Set Default Login according to last login
        if(savedLogin != null)
        {
            selectLoginMode();
        }
        else
        {
            // Stored login type 1 forces phone mode and 2 username mode, the values
            // openCreateAccount writes; with 0 the last login info supplies the identifier,
            // preferring the username and falling back to the phone number.
            switch(AppSettings.getInstance().getLoginType())
            {
                case 0:
                    if(Session.getInstance().getProfile().getLastLoginInfo() != null)
                    {
                        savedLogin = Session.getInstance().getProfile().getLastLoginInfo().getUsername();
                        if( savedLogin == null )
                        {
                            savedLogin = Session.getInstance().getProfile().getLastLoginInfo().getPhoneNumber();
                        }
                        selectLoginMode();
                    }
                    else
                    {
                        // With no last login info, only SYM and NON_SYM keyboards switch to
                        // username mode; any other keyboard type leaves the layout as inflated.
                        switch( PhoneNumberRules.getInstance().getKeyboardType() )
                        {
                            case SYM:
                            case NON_SYM:
                                showUsernameMode();
                                break;

                            default:
                                break;
                        }
                    }
                    break;
                case 1 : 
                    showPhoneMode();
                    break;
                case 2 : 
                    showUsernameMode();
                    break;
            }
        }
        
        doneButton = (Button) findViewById(R.id.button_done);
        doneButton.setOnClickListener(this);
        // One watcher instance is shared by all three fields and is given this activity.
        LoginTextWatcher t = new LoginTextWatcher(this);
        usernameField.addTextChangedListener(t);
        phoneNumberField.addTextChangedListener(t);
        passwordField.addTextChangedListener(t);


        forgotPassword = (TextView) findViewById(R.id.tv_forgot_password);
        setupForgotPasswordLink();
        
        ActivityHelper.setup(this);
        // Keeps the soft keyboard shown whenever this window has focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        
        // Subscribes this activity to messages with what 2096; success is handled in
        // onSuccessMessage and failure in onErrorMessage.
        RequestManager.getInstance().addListener(2096, this, Integer.MIN_VALUE);

        // The flag is cleared before showDialog, so the dialog appears only once even if onCreate
        // runs again.
        if (AppSettings.getInstance().shouldShowUnsupportedSkuDialog())
        {
            AppSettings.getInstance().setShowUnsupportedSkuDialog(false);
            showDialog(101);
        }
    }
    
    private void selectLoginMode()
    {
        // Routes to phone mode when Utils.isPhoneLogin accepts savedLogin, otherwise to username
        // mode.
        if(Utils.isPhoneLogin(savedLogin))
        {
            showPhoneMode();
        }
        else
        {
            showUsernameMode();
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Logs the launch event only when the session reports the launch as not yet tracked; this
        // method does not set that flag itself.
        if (!Session.getInstance().isLaunchTracked())
        {
            EventLogger.getInstance().logEvent("Launches App", "from", "launcher/recents", true);
        }
    }

    /**
     * Both hooks are overridden with empty bodies, so nothing runs for them on this screen.
     */
    @Override
    public void checkLoggedState()
    {
    }

    @Override
    protected void handleExpiredPhoneNumber()
    {
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        // Saves chooser state so onCreate can restore the country and number after the activity is
        // recreated.
        super.onSaveInstanceState(outState);
        // save the chooser state in case Android kills us on the fly
        Utils.saveChooserState( outState , phoneNumberChooser);
    }

    /*
     * Handle click event on different objects in our layout
     */
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.tv_forgot_password:

                // The enabled state doubles as a guard: the link is disabled at once and
                // re-enabled only when a 1017 message reaches onMessage or the error dialog is
                // dismissed, so repeated taps send a single reset request.
                if (forgotPassword.isEnabled())
                {
                    setForgotPasswordEnabled(false);

                    String usernameOrNumber = null;
                    if(isUsernameMode())
                    {
                        usernameOrNumber = Utils.textOf(usernameField);
                    }
                    else
                    {
                        usernameOrNumber = phoneNumberChooser.getFullPhoneNumber();
                    }

                    // An empty identifier is never sent; the alert shown instead is stored as
                    // errorDialog, so dismissing it re-enables the link.
                    if (!TextUtils.isEmpty(usernameOrNumber))
                    {
                        // The spinner is turned off again in onMessage for what 1017.
                        setSupportProgressBarIndeterminateVisibility(true);
                        new PasswordResetRequest(usernameOrNumber).send();
                    }
                    else
                    {
                        Utils.logEvent("Forgot password", "status", "invalid phone number and/or username");
                        errorDialog = Utils.showAlert(this, 
                            isUsernameMode() ?getString(R.string.error_do_not_recognize_username): 
                                getString(R.string.error_do_not_recognize_number));
                        errorDialog.setOnDismissListener(this);
                        // Focus returns to whichever identifier field is visible, so the user can
                        // fill it in.
                        if (isUsernameMode())
                        {
                            usernameField.requestFocus();
                        }
                        else
                        {
                            phoneNumberField.requestFocus();
                        }
                    }
                }
                break;

            case R.id.button_done:
                // Logs which mode was used before submitting.
                if (isUsernameMode())
                {
                    Utils.logEvent("Presses Login", "login with number or username", "username");
                }
                else
                {
                    Utils.logEvent("Presses Login", "login with number or username", "phone number");
                }
                submitLogin();
                break;

            // Toggles the mode by visibility and clears the password, so a password typed for one
            // identifier is not sent with the other.
            case R.id.tv_change_login_type:
                if(isUsernameMode())
                {
                    showPhoneMode();
                }
                else
                {
                    showUsernameMode();
                }
                // Clear the password field
                passwordField.setText("");
                break;
        }
    }

    /**
     * Builds the one managed dialog, id 101, requested from onCreate; its listener acts only on
     * the positive button.
     */
    protected Dialog onCreateDialog(int id, Bundle args)
    {
        switch (id)
        {
            case 101:
                DialogInterface.OnClickListener listener = new LoginDialogListener();
                AlertDialog dlg = Utils.createDialog(this, getString(R.string.sku_not_supported, getString(R.string.brand_name)), null,
                    listener);
                dlg.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.create_account_button_text), listener);
                dlg.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.button_not_now), listener);
                return dlg;
            default:
                break;
        }
        return super.onCreateDialog(id, args);
    }

    private void showUsernameMode()
    {
        phoneNumberChooser.setVisibility(View.INVISIBLE);
        usernameField.setVisibility(View.VISIBLE);
        // Only a saved login that Utils.isPhoneNumber rejects is copied into the username field.
        if(!Utils.isPhoneNumber(savedLogin))
        {
            usernameField.setText(savedLogin);
        }
        changeLoginType.setText(R.string.login_with_phone_number);
        Utils.setClickableLink(changeLoginType, this);
        // Focus lands on the first empty field: the username if blank, else the password.
        if(TextUtils.isEmpty(Utils.textOf(usernameField)))
        {
            usernameField.requestFocus();
        }
        else
        {
            passwordField.requestFocus();
        }
    }

    private void showPhoneMode()
    {
        // find the last phone number
        CountryInfo countryInfo = null;
        // The country is looked up only for a non-empty saved login that is a phone number; if no
        // country matches, the chooser keeps its current country and text.
        if(!TextUtils.isEmpty(savedLogin) && Utils.isPhoneNumber(savedLogin))
        {
            countryInfo = CountryRegistry.getInstance().findByPhoneNumber(savedLogin);
        }

        if (countryInfo != null && !TextUtils.isEmpty(savedLogin))
        {
            phoneNumberChooser.setCountryCode(countryInfo.getCountryCode());
            phoneNumberField.setText(Utils.formatPhoneNumber(savedLogin, false));
        }
        
        phoneNumberChooser.setVisibility(View.VISIBLE);
        usernameField.setVisibility(View.INVISIBLE);
        changeLoginType.setText(R.string.login_with_username);
        Utils.setClickableLink(changeLoginType, this);
        // Same focus rule as username mode: the first empty field wins.
        if(TextUtils.isEmpty(Utils.textOf(phoneNumberField)))
        {
            phoneNumberField.requestFocus();
        }
        else
        {
            passwordField.requestFocus();
        }
    }

    protected void setForgotPasswordEnabled(boolean enabled)
    {
        forgotPassword.setEnabled(enabled);
    }

    private void setupForgotPasswordLink()
    {
        Utils.setClickableLink(forgotPassword, this);
    }

    public void submitLogin()
    {
        // The progress dialog is not cancelable, so it stays until onErrorMessage or
        // openMainScreen dismisses it.
        if (progressDialog == null)
        {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.msg_loging_in));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        // The identifier is read at submit time from whichever mode is visible.
        String usernameOrNumber = isUsernameMode() ? 
                Utils.textOf(usernameField):phoneNumberChooser.getFullPhoneNumber();
        // A request still running is not replaced, so a second submit only waits for the first
        // result; two quick taps on Done send one LoginRequest.
        if (loginRequest == null || !loginRequest.isRunning())
        {
            loginRequest = new LoginRequest(usernameOrNumber, Utils.textOf(passwordField), AccountManager.getInstance().getDeviceId());
            loginRequest.send();
        }
    }

    protected void openCreateAccount()
    {
        // Stores the current mode as login type 2 for username or 1 for phone, which onCreate
        // reads when no last login is saved, then leaves this screen.
        AppSettings.getInstance().setLoginType(isUsernameMode() ? 2 : 1);
        Intent i = new Intent(this, CreateAccount.class);
        startActivity(i);
        finish();
    }

    /*
     * Handles several actions the user can do with a text box
     */
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event)
    {
        // Done fires on key down, or when the keyboard sends no event; imeOptions are set in
        // onFocusChange, so Done appears only once the form is full enough.
        if ((event == null || event.getAction() == KeyEvent.ACTION_DOWN) && view.getImeOptions() == EditorInfo.IME_ACTION_DONE)
        {
            submitLogin();
            return true;
        }
        else if (EditorInfo.IME_ACTION_NEXT == view.getImeOptions()
            && (event == null || event.getAction() == KeyEvent.ACTION_UP)
            && view.getId() == passwordField.getId())
        {
            // Next on the password field, on key up or with no event, moves focus back to the
            // identifier field of the current mode.
            if (isUsernameMode())
            {
                usernameField.requestFocus();
            }
            else
            {
                phoneNumberField.requestFocus();
            }
            return true;
        }
        // Other actions return false, so the default editor handling runs.
        return false;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        switch (which)
        {
            case DialogInterface.BUTTON_POSITIVE:
                // Buttons are matched by identity with pingerNumberDialog; clicks from any other
                // dialog using this listener are ignored.
                if (dialog == pingerNumberDialog)
                {
                    openCreateAccount();
                }
                break;

            case DialogInterface.BUTTON_NEGATIVE:
                if (dialog == pingerNumberDialog)
                {
                    // Clear the fields so that you can login to a new number easily
                    passwordField.setText("");
                    phoneNumberChooser.getPhoneNumberField().setText("");
                    phoneNumberChooser.getPhoneNumberField().requestFocus();
                }
                break;
        }
    }

    public boolean onMessage(Message message)
    {
        switch (message.what)
        {
            // The reset request has finished, whatever its outcome, so the spinner stops and the
            // link is enabled again.
            case 1017:
                setSupportProgressBarIndeterminateVisibility(false);
                setForgotPasswordEnabled(true);
                setupForgotPasswordLink();
                break;

            default:
                break;
        }
        // Always delegates, so the base class also sees every message.
        return super.onMessage(message);
    }

    public boolean onErrorMessage(Message message)
    {
        // Any error, including one from the password reset, dismisses the login progress dialog
        // and drops it, so the next submit creates a new one.
        if (progressDialog != null)
        {
            progressDialog.dismiss();
            progressDialog = null;
        }

        // Only errors with arg1 -6 get dialogs, chosen first by what and then by arg2; other arg1
        // values go straight to the logging switch below.
        switch (message.arg1)
        {
            case -6:
                switch (message.what)
                {
                    case 1017:
                        switch (message.arg2)
                        {
                            // arg2 120 gets its own text; every other arg2 for what 1017 says the
                            // identifier was not recognized, worded for the current mode.
                            case 120:
                                errorDialog = Utils.showAlert(this, getString(R.string.error_forgot_password_no_email));
                                errorDialog.setOnDismissListener(this);
                                break;

                            default:
                                errorDialog = Utils.showAlert(this, 
                                    isUsernameMode() ?R.string.error_do_not_recognize_username: 
                                        R.string.error_do_not_recognize_number);
                                errorDialog.setOnDismissListener(this);
                                break;
                        }

                        break;

                    case 1018:
                        switch (message.arg2)
                        {
                            // arg2 100 focuses the identifier with the cursor at its end for
                            // editing; this alert gets no dismiss listener, so the password is
                            // kept.
                            case 100:
                                int message_id = R.string.error_incorrect_username_password;
                                if(isUsernameMode())
                                {
                                    usernameField.requestFocus();
                                    usernameField.setSelection(usernameField.getText().length());
                                }
                                else
                                {
                                    phoneNumberField.requestFocus();
                                    phoneNumberField.setSelection(phoneNumberField.getText().length());
                                    message_id = R.string.error_incorrect_phone_number_password;
                                }
                                Utils.showAlert(Login.this, message_id);
                                break;

                            // For 115 and 119 the alert is kept as incorrectPasswordDialog, whose
                            // dismissal clears the password.
                            case 115:
                            case 119:
                                incorrectPasswordDialog = Utils.showAlert(this, 
                                    isUsernameMode() ?R.string.error_incorrect_username_password:
                                        R.string.error_incorrect_phone_number_password);
                                incorrectPasswordDialog.setOnDismissListener(this);
                                break;

                            // 605 builds a two-button dialog with this activity as listener:
                            // positive opens account creation, negative clears the form.
                            case 605:
                                String dialogText = getString(R.string.error_login_pinger_number, getString(R.string.brand_name));
                                pingerNumberDialog = Utils.createDialog(this, dialogText, null, this);
                                pingerNumberDialog.setButton(AlertDialog.BUTTON_POSITIVE,
                                    getString(R.string.create_account_button_text), this);
                                pingerNumberDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.button_not_now), this);
                                pingerNumberDialog.show();
                                break;

                            default:
                                break;
                        }
                        break;

                    default:
                        break;
                }
                break;

            default:
                break;
        }

        // Runs for every error whatever arg1 is: what 1018 logs a failure event with a
        // connectivity label, and 2096 resets the registration state.
        switch (message.what)
        {
            case 1018:
                // On a mobile network the label is Connectivity_2, otherwise Connectivity_1;
                // getLoginFailureEvent also logs its own mode event, so each such failure records
                // two events.
                if (Utils.isOnMobileNetwork())
                {
                    EventLogger.getInstance().logEvent(getLoginFailureEvent(), getErrorMessageKey(), getSecondaryConnectivityEvent(),
                        true);
                }
                else
                {
                    EventLogger.getInstance().logEvent(getLoginFailureEvent(), getErrorMessageKey(), getPrimaryConnectivityEvent(),
                        true);
                }
                break;

            case 2096:
                AppSettings.getRegistrationState().reset();
                break;

            default:
                break;
        }

        return super.onErrorMessage(message);
    }

    public boolean onSuccessMessage(Message message)
    {
        switch (message.what)
        {
            case 1017:
                // Stored as errorDialog, so dismissing the notice re-enables the forgot-password
                // link.
                errorDialog = Utils.showAlert(this, R.string.notification_password_sent);
                errorDialog.setOnDismissListener(this);
                break;

            case 2096:
                // A 2096 success carries a LoginResult.Result in obj.
                LoginResult.Result res = (LoginResult.Result) message.obj;

                // When the result reports a different user, the last login info and session data
                // are cleared before logging in, so the previous account's data is not kept.
                if (res.isDifferentUser())
                {
                    Session.getInstance().getProfile().setLastLoginInfo( null );
                    Session.getInstance().clearData();
                }
                
                // Order matters: success is logged and the logged-in flag set before
                // openMainScreen finishes this activity.
                trackLoginSuccess();

                AppSettings.getInstance().setLoggedIn(true);
                openMainScreen();

                break;

            default:
                break;
        }

        return super.onSuccessMessage(message);
    }

    private void trackLoginSuccess()
    {
        if (!loginSuccessTracked)
        {
            if (isUsernameMode())
            {
                Utils.logEvent("Login Success", "login with number or username", "username");
            }
            else
            {
                Utils.logEvent("Login Success", "login with number or username", "phone number");
            }
            loginSuccessTracked = true;
        }
    }

    private void openMainScreen()
    {
        // The dialog is dismissed but not set to null, since finish follows.
        if (progressDialog != null)
        {
            progressDialog.dismiss();
        }
        // A first login turns on the tutorial and clears the first-login flag, so this branch runs
        // once.
        if(AppSettings.getInstance().isFirstLogin() )
        {
            AppSettings.getInstance().setShowTutorial(true);
            AppSettings.getInstance().setFirstLogin(false);
        }
        // The target activity comes from the inherited getLastUsedMainActivity, and the extra
        // marks the start as coming from login.
        Intent i = getLastUsedMainActivity();
        i.putExtra("started_from_login", true);
        // Cleared before leaving, pairing with the flag set in onCreate.
        AppSettings.getInstance().setLoginScreenActive(false);
        startActivity(i);
        finish();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The search key is consumed and does nothing on this screen.
        if (keyCode == KeyEvent.KEYCODE_SEARCH)
            return true;

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed()
    {
        // Back returns to Welcome, clearing activities above it and reusing an existing instance,
        // in place of the default back handling.
        Intent intent = new Intent(this, Welcome.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        Utils.launchActivity(this, intent);
        AppSettings.getInstance().setLoginScreenActive(false);
    }

    @Override
    protected void onPause()
    {
        // Hides the soft keyboard before pausing, since onCreate asks for it to stay visible.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        EditText focusedEditText = phoneNumberField.isFocused() ? phoneNumberField : passwordField;
        focusedEditText = usernameField.isFocused() ? phoneNumberField : focusedEditText;
        imm.hideSoftInputFromWindow(focusedEditText.getWindowToken(), 0);
        super.onPause();
    }

    public void onDismiss(DialogInterface dialog)
    {
        // Matched by identity: errorDialog restores the forgot-password link,
        // incorrectPasswordDialog empties the password, and any other dialog does nothing.
        if (dialog == errorDialog)
        {
            setForgotPasswordEnabled(true);
            setupForgotPasswordLink();
        }
        else if (dialog == incorrectPasswordDialog)
        {
            passwordField.setText("");
        }
    }
    
    @Override
    public void onFocusChange(View view, boolean hasFocus)
    {
        // On each focus gain, decides whether the focused field's keyboard action is Done or Next.
        if(view instanceof TextView && hasFocus)
        {
            // Counts the visible identifier if filled, the password if filled, and the focused
            // field if empty; username "bob" with an empty focused password gives 1 + 0 + 1 = 2,
            // so Done; both empty with username focused gives 0 + 0 + 1 = 1, so Next; both filled
            // gives 1 + 1 + 0 = 2, so Done.
            int nonEmptyFieldCount = 0;
            if(isUsernameMode())
            {
                if(!TextUtils.isEmpty(usernameField.getText()))
                    nonEmptyFieldCount++;
            }
            else
            {
                if(!TextUtils.isEmpty(phoneNumberField.getText()))
                    nonEmptyFieldCount++;
            }
            if(!TextUtils.isEmpty(passwordField.getText()))
                nonEmptyFieldCount++;
            
            if(TextUtils.isEmpty(((TextView) view).getText()))
                nonEmptyFieldCount++;
                
            if(nonEmptyFieldCount == 2)
                ((TextView)view).setImeOptions(EditorInfo.IME_ACTION_DONE);
            else
                ((TextView)view).setImeOptions(EditorInfo.IME_ACTION_NEXT);
        }
    }

    /**
     * Listener for dialog 101: positive starts Welcome, clearing activities above it, and finishes
     * this screen; other buttons only close the dialog.
     */
    class LoginDialogListener implements DialogInterface.OnClickListener
    {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            switch (which)
            {
                case DialogInterface.BUTTON_POSITIVE:
                    {
                        Intent intent = new Intent(Login.this, Welcome.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                        finish();
                    }
                    break;

            }
        }
    }

    /**
     * Key and labels used for the failure event in onErrorMessage; they are protected, so
     * subclasses may change them.
     */
    protected String getErrorMessageKey()
    {
        return "error message";
    }

    /**
     * Besides returning the event name, logs a mode-specific Login Failure event itself each time
     * it is called.
     */
    protected String getLoginFailureEvent()
    {
        if (isUsernameMode())
        {
            EventLogger.getInstance().logEvent("Login Failure", "login with number or username", "username");
        }
        else
        {
            EventLogger.getInstance().logEvent("Login Failure", "login with number or username", "phone number");
        }

        return "Login Failure";
    }

    protected String getSecondaryConnectivityEvent()
    {
        return "Connectivity_2";
    }

    protected String getPrimaryConnectivityEvent()
    {
        return "Connectivity_1";
    }
}
