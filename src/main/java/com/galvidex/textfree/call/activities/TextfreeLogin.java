/*
 * Runs the sign-in screen on top of the Login base class. It checks the username and password
 * fields, shows a connection dialog when offline, and builds a SwitchUserAuthRequest from the
 * stripped username and the stored device identity. For forgot-password it runs either an
 * account-association lookup or a past-accounts lookup, and shows a loading dialog tagged
 * "checking_credentials_loading_dialog" for the association lookup. The success and error handlers
 * remove that dialog and send the user to ResetPasswordActivity, to LoginHistoryActivity or to a
 * "provide a valid login" prompt. Server error codes on the login reply become field errors or
 * dialogs.
 */
package com.galvidex.textfree.call.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.TextUtils;
import android.widget.Toast;

import com.galvidex.common.app.PingerApplication;
import com.galvidex.common.store.Preferences;
import com.galvidex.ppa.R;

import app.core.AccountAssociationRequest;
import app.core.AnalyticsEvent;
import app.core.AppConfig;
import app.core.BuildFlags;
import app.core.ContactUsDialog;
import app.core.CredentialsCheckFailedTask;
import app.core.DialogHelper;
import app.core.EventBus;
import app.core.FontUtils;
import app.core.GetPastAuthAccountsRequest;
import app.core.MessageDescriptions;
import app.core.DebugChecksBase;
import app.core.SwitchUserAuthRequest;
import app.core.UniqueIdHolder;

public class TextfreeLogin extends Login implements ContactUsDialog.ContactUsListener
{
    /**
     * Set by attemptLoginWithUsername from the shape of the entered text and passed into the
     * association request; nothing else in this class reads it.
     */
    private AccountAssociationRequest.AddressType loginType;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The forgot-password lookups (account association, past accounts) answer through the bus.
        EventBus.getInstance().register(2197, this);
        EventBus.getInstance().register(2196, this);
        // A caller can prefill the username by passing an "account_email" extra; without it the
        // field is left as the base class set it.
        if (getIntent() != null && getIntent().hasExtra("account_email"))
        {
            usernameField.setEtContentText(getIntent().getStringExtra("account_email"));
        }
    }

    @Override
    protected void initViews()
    {
        super.initViews();

        FontUtils.applyTypeface(this, forgotPasswordText, "fonts/Roboto-Medium.ttf");
        FontUtils.applyTypeface(this, usernameField.getEditText(), "fonts/Roboto-Regular.ttf");
        FontUtils.applyTypeface(this, passwordField.getEditText(), "fonts/Roboto-Regular.ttf");
    }

    @Override
    protected void configureActionBar()
    {
        super.configureActionBar();
        toolbar.setTitle(getString(R.string.login_title));
    }

    @Override
    protected void attemptLogin()
    {
        if (!areCredentialsFilled())
        {
            usernameField.setErrorTextViewVisibility(false);
            passwordField.setErrorTextViewVisibility(false);
            if (isValidUsername(usernameField.getText()))
            {
                showFieldError(passwordField, getString(R.string.fill_all_data_login));
            }
            else
            {
                showFieldError(usernameField, getString(R.string.fill_all_data_login));
            }
        }
        else if (!AppConfig.networkMonitor.isOnline())
        {
            usernameField.setErrorTextViewVisibility(false);
            passwordField.setErrorTextViewVisibility(false);
            // The online state is read again for the dialog rather than assumed false.
            DialogHelper.showDialog(
                    getSupportFragmentManager(),
                    DialogHelper.ConnectionErrorDialog.newInstance(AppConfig.networkMonitor.isOnline()),
                    "tag_no_network_connection");
        }
        else
        {
            // Both fields are checked on their own, so both errors can show at once, and
            // fieldError decides whether progress starts.
            boolean fieldError = false;

            if (!isValidUsername(usernameField.getText()))
            {
                fieldError = true;
                showFieldError(usernameField, getString(R.string.fill_all_data_login));
            }
            else
            {
                usernameField.setErrorTextViewVisibility(false);
            }
            if (TextUtils.isEmpty(passwordField.getText()))
            {
                fieldError = true;
                showFieldError(passwordField, getString(R.string.fill_all_data_login));
            }
            else
            {
                passwordField.setErrorTextViewVisibility(false);
            }
            if (!fieldError)
            {
                // No request is sent from this method; it only shows progress once both checks
                // pass.
                showLoginProgress();
            }
        }
    }

    @Override
    protected void configureUsernameInput()
    {
        super.configureUsernameInput();
        // Formats the username as a phone number while the user types; startLoginRequest strips
        // this formatting before sending.
        usernameField.getEditText().addTextChangedListener(new PhoneNumberFormattingTextWatcher());
    }

    @Override
    protected void attemptLoginWithUsername(String username)
    {
        // Sent on every forgot-password attempt before validation, so invalid and empty input are
        // counted too.
        AnalyticsEvent.create("login - forgot password").withKey(AnalyticsEvent.AnalyticsEventKey.FB).send();

        // Three paths: a valid username starts the association lookup, empty input starts the
        // past-accounts lookup, and anything else only shows a field error.
        if (isValidUsername(username))
        {
            Preferences.Account.setLoginIdentifier(username);
            usernameField.setErrorTextViewVisibility(false);
            passwordField.setErrorTextViewVisibility(false);
            // This tag must match the one the 2197 and 2196 handlers remove. Only this branch
            // shows the dialog.
            DialogHelper.showDialog(getSupportFragmentManager(), DialogHelper.newLoadingDialog(this), "checking_credentials_loading_dialog");

            // The phone test runs first and the email test second; text that passes neither falls
            // through to USERNAME.
            if (AppConfig.PhoneValidator.isPhoneNumber(username))
            {
                loginType = AccountAssociationRequest.AddressType.PHONE_NO;
            }
            else if (AppConfig.PhoneValidator.isEmailAddress(username))
            {
                loginType = AccountAssociationRequest.AddressType.EMAIL_ADDRESS;
            }
            else
            {
                loginType = AccountAssociationRequest.AddressType.USERNAME;
            }

            new AccountAssociationRequest(username, loginType).execute();
        }
        else if (TextUtils.isEmpty(username))
        {
            GetPastAuthAccountsRequest getPastAuthAccountsRequest = new GetPastAuthAccountsRequest();
            getPastAuthAccountsRequest.execute();
        }
        else
        {
            showFieldError(usernameField, getString(R.string.fill_all_data_login));
        }
    }


    @Override
    public boolean onSuccessMessage(Message msg)
    {
        switch (msg.what)
        {
            // The association reply decides the route. A nonzero account id opens the reset screen
            // with the device flag, the id and the email. Id 0 with neither association flag shows
            // the prompt, and id 0 with the device associated opens login history. Id 0 with only
            // the account flag set matches no branch, so only the dialog goes away.
            case 2197:
                DialogHelper.removeDialog(getSupportFragmentManager(), "checking_credentials_loading_dialog");
                AccountAssociationRequest.AccountAssociationResponse accountAssociationResponse =
                        (AccountAssociationRequest.AccountAssociationResponse) msg.obj;

                if (accountAssociationResponse.getAccountId() != 0)
                {
                    Intent i = new Intent(this, ResetPasswordActivity.class);
                    i.putExtra("isAccountAssociatedToDevice", accountAssociationResponse.isAccountAssociatedToDevice());
                    i.putExtra("accountId", accountAssociationResponse.getAccountId());
                    i.putExtra("email_address", accountAssociationResponse.getEmailAddress());
                    startActivity(i);
                }
                else if (accountAssociationResponse.getAccountId() == 0 && !accountAssociationResponse.isAccountAssociatedToDevice()
                        && !accountAssociationResponse.isDeviceAssociated())
                {
                    showProvideValidLoginDialog();
                }
                else if (accountAssociationResponse.getAccountId() == 0 && accountAssociationResponse.isDeviceAssociated())
                {
                    startActivity(new Intent(this, LoginHistoryActivity.class));
                }
                break;

            case 2196:
                // Past-accounts reply: at least one account opens login history, and a null or
                // empty list shows the valid-login prompt.
                DialogHelper.removeDialog(getSupportFragmentManager(), "checking_credentials_loading_dialog");
                GetPastAuthAccountsRequest.AccountsResult result = (GetPastAuthAccountsRequest.AccountsResult) msg.obj;
                DebugChecksBase.checkCondition(BuildFlags.DEBUG && result != null, "GetPastAuthAccounts Response is null");

                if (result.getAccounts() != null && result.getAccounts().size() > 0)
                {
                    startActivity(new Intent(this, LoginHistoryActivity.class));
                }
                else
                {
                    showProvideValidLoginDialog();
                }
                break;
        }
        // Both cases still pass the message to the base handler and return its result.
        return super.onSuccessMessage(msg);
    }

    @Override
    protected void startLoginRequest()
    {
        // The watcher's phone formatting is stripped so the bare text is sent, but the
        // email-or-username flag is tested on the unstripped text.
        String userName = AppConfig.PhoneNumberFormatter.stripFormatting(usernameField.getText());
        // A new request is built only when none exists or the last one is no longer pending, so
        // repeated taps send no second request while one is in flight.
        if (loginRequest == null || !loginRequest.isPending())
        {
            loginRequest = new SwitchUserAuthRequest(
                    userName,
                    passwordField.getText(),
                    AppConfig.PhoneValidator.isEmailAddress(usernameField.getText()) ? "email" : "username",
                            Preferences.Device.Identity.getDeviceId(),
                            Preferences.Device.Identity.getClientId(),
                            Preferences.Device.Identity.getInstallId(),
                    String.valueOf(PingerApplication.getInstance().getVersionName()),
                            Preferences.Device.Identity.getOsVersion(),
                            Preferences.Device.Identity.getDeviceModel());
            loginRequest.execute();
        }
    }

    @Override
    public boolean onErrorMessage(Message msg)
    {
        // The specific handling here applies only when arg1 is -6. Any other arg1 skips straight
        // to the second switch below.
        switch (msg.arg1)
        {
            case -6:
                switch (msg.what)
                {
                    case 1019:
                        // Login reply: progress is dismissed before arg2 picks the message. Codes
                        // 119 and 100 mark the password field, 145 marks the username, and each
                        // one tracks the shown text. Returning true keeps the base handler from
                        // running.
                        dismissLoginProgress();
                        switch (msg.arg2)
                        {
                            case 119:
                                usernameField.setErrorTextViewVisibility(false);
                                passwordField.setErrorTextViewVisibility(false);
                                showFieldError(passwordField, getString(R.string.error_login_wrong_password));
                                AnalyticsEvent.create("Login: error message").withKey(UniqueIdHolder.uniqueIdProvider)
                                        .withDetail("Login: error message", "Password does not match.").track();
                                return true;

                            case 145:
                                usernameField.setErrorTextViewVisibility(false);
                                passwordField.setErrorTextViewVisibility(false);
                                showFieldError(usernameField, getString(R.string.error_login_no_match_found));
                                AnalyticsEvent.create("Login: error message").withKey(UniqueIdHolder.uniqueIdProvider)
                                        .withDetail("Login: error message", "No match found. Try again.").track();
                                return true;

                            case 100:
                                usernameField.setErrorTextViewVisibility(false);
                                passwordField.setErrorTextViewVisibility(false);
                                showFieldError(passwordField, getString(R.string.fill_password_login));
                                AnalyticsEvent.create("Login: error message").withKey(UniqueIdHolder.uniqueIdProvider)
                                        .withDetail("Login: error message", "Please provide some info.").track();
                                return true;

                            case 605:
                                // Code 605 shows a neutral dialog offering account creation or
                                // "not now".
                                DialogHelper.showDialog(
                                        getSupportFragmentManager(),
                                        DialogHelper.newNeutralButtonDialog(getString(R.string.error_login_pinger_number),
                                                getString(R.string.brand_name),
                                                -1,
                                                getString(R.string.create_account_button_text),
                                                getString(R.string.button_not_now)),
                                        "account_user_not_allowed");
                                return true;

                            case 250:
                                // Codes 250 and 602 show the same text under different tags. Only
                                // the "provide_a_valid_login_dialog" tag gets help-button handling
                                // in onDialogButtonClick.
                                DialogHelper.showDialog(
                                        getSupportFragmentManager(),
                                        DialogHelper.newTitledDialog(this, R.string.error_incorrect_username_password, -1),
                                        "invalid_credentials");
                                return true;

                            case 602:
                                DialogHelper.showDialog(
                                        getSupportFragmentManager(),
                                        DialogHelper.newTitledDialog(this, R.string.error_incorrect_username_password, -1),
                                        "provide_a_valid_login_dialog");
                                return true;
                        }
                        // An arg2 not listed above leaves the inner switch and reaches the base
                        // handler.
                        break;
                    case 2197:
                    case 2196:
                        // Lookup failure with arg1 -6: the loading dialog is removed, the failure
                        // task runs only for non-I/O errors, and true is returned so the base
                        // handler is skipped.
                        DialogHelper.removeDialog(getSupportFragmentManager(), "checking_credentials_loading_dialog");
                        if (!MessageDescriptions.isIOError(msg))
                        {
                            runAfterError();
                        }
                        return true;
                }
        }

        // For other arg1 values the same lookup cleanup runs, but the message still goes on to the
        // base handler.
        switch (msg.what)
        {
            case 2197:
            case 2196:
                DialogHelper.removeDialog(getSupportFragmentManager(), "checking_credentials_loading_dialog");
                if (!MessageDescriptions.isIOError(msg))
                {
                    runAfterError();
                }
                break;
        }
        return super.onErrorMessage(msg);
    }

    private void runAfterError()
    {
        // Both error paths share this, so any non-I/O lookup failure runs the same
        // CredentialsCheckFailedTask through runSafely.
        runSafely(new CredentialsCheckFailedTask(this));
    }

    @Override
    public void onCopyClick(String text)
    {
        // Copy and content clicks both bind the text first. Copy then shows a toast, while content
        // navigates on.
        AppConfig.ContactNameBinder.bind(this, text);
        Toast.makeText(this, getString(R.string.copied), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onContentClick(String text)
    {
        AppConfig.ContactNameBinder.bind(this, text);
        AppConfig.PurchaseLoggerLocator.navigate(this);
    }

    @Override
    public void onCloseClick()
    {
        // method intentionally left empty
    }

    @Override
    public void onDialogButtonClick(int button, DialogFragment dialog)
    {
        // Only the negative button on the valid-login prompt opens the help article. Every other
        // button and dialog, including the 605 and 250 dialogs, goes to the base class.
        if ("provide_a_valid_login_dialog".equals(dialog.getTag()) && button == DialogInterface.BUTTON_NEGATIVE)
        {
            AppConfig.HelpCenter.openArticle(this, getString(R.string.zendesk_help_article));
        }
        else
        {
            super.onDialogButtonClick(button, dialog);
        }
    }

    private void showProvideValidLoginDialog()
    {
        // The tag is shared with the 602 error dialog, so onDialogButtonClick treats both the same
        // way.
        DialogHelper.showDialog(
                getSupportFragmentManager(),
                DialogHelper.newNeutralButtonDialog(getString(R.string.provide_a_valid_login),
                        null,
                        -1,
                        getString(R.string.enter_login),
                        getString(R.string.help)),
                "provide_a_valid_login_dialog");
    }

    @Override
    protected void onLoginSuccess()
    {
        // Tracked before the base success handling runs.
        AnalyticsEvent.create("login - success").withKey(AnalyticsEvent.AnalyticsEventKey.FB).track();
        super.onLoginSuccess();
    }
}
