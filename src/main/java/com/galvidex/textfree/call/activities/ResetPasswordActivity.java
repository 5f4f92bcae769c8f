/*
 * Lets a user ask for a password reset link. The link goes either to the address passed in the
 * launching intent or, when none was passed or the user rejects it, to a newly typed address that
 * is sent with the account id in an UpdateEmailRequest. onCreate reads the intent extras and
 * registers for bus messages 1057 and 2195. onClick sends one of the two requests, and the replies
 * arrive through onSuccessMessage and onErrorMessage. A success shows a check-e-mail dialog, and
 * its tag is matched in onDialogButtonClick and onDismiss to leave the screen.
 */
package com.galvidex.textfree.call.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.galvidex.ppa.R;
import com.galvidex.textfree.call.activities.base.TFActivity;
import com.galvidex.textfree.call.ui.FormValidationEditText;

import app.core.AnalyticsEvent;
import app.core.AppConfig;
import app.core.DialogHelper;
import app.core.EventBus;
import app.core.FontUtils;
import app.core.MessageDescriptions;
import app.core.ResetPasswordRequest;
import app.core.UniqueIdHolder;
import app.core.ContactUsDialog;
import app.core.UpdateEmailRequest;
import app.core.ResetPasswordErrorRunnable;
import app.core.ResetPasswordRequestSentRunnable;
import app.core.ResetPasswordInvalidEmailRunnable;
import app.core.ResetPasswordAlreadyInitiatedRunnable;
import app.core.ResetPasswordInvalidUpdateEmailRunnable;
import app.core.ResetPasswordSuccessRunnable;
import app.core.ResetPasswordFailedRunnable;

public class ResetPasswordActivity extends TFActivity implements View.OnClickListener, DialogHelper.DialogListener, ContactUsDialog.ContactUsListener {

    /**
     * Tag given to the check-e-mail dialog, so that the dialog callbacks, which can also receive
     * other dialogs, act only on this one.
     */
    private static final String CHECK_EMAIL_DIALOG_TAG = "check_email_dialog";

    private FormValidationEditText emailField;

    private TextView emailAddressView;

    private TextView notMyEmailView;

    private View emailResetWrapper;

    private View sendLinkWrapper;

    /**
     * True when the intent carried no address or an empty one; initViews then opens the screen
     * straight in the typing state.
     */
    private boolean emailMissing;
    /**
     * Decides what "not my email" does: true opens the typing state, false opens a help article
     * instead.
     */
    private boolean accountAssociatedToDevice;
    /**
     * Read with a default of 0 when the extra is absent; it is only used as the account argument
     * of UpdateEmailRequest.
     */
    private long accountId;
    private String emailAddress;

    /**
     * Static accessor for the private email field, for code that holds an activity instance; it
     * returns null until initViews has run.
     */
    public static FormValidationEditText getEmailField( ResetPasswordActivity activity )
    {
        return activity.emailField;
    }

    @Override
    protected void onCreate( Bundle pSavedInstance )
    {
        super.onCreate( pSavedInstance );

        setContentView( R.layout.reset_password_layout );
        // The reset and the e-mail update answer through the bus.
        EventBus.getInstance().register( 1057, this );
        EventBus.getInstance().register( 2195, this );
        if( getIntent() != null )
        {
            emailAddress = getIntent().getExtras().getString( "email_address" );
            accountAssociatedToDevice = getIntent().getBooleanExtra( "isAccountAssociatedToDevice", false );
            accountId = getIntent().getLongExtra( "accountId", 0 );
            // TextUtils.isEmpty is true for both null and "", so a missing extra and an empty one
            // both count as no address.
            emailMissing = TextUtils.isEmpty( emailAddress );
        }


        // Must come after setContentView, because it looks up views in that layout, and after the
        // extras are read, because it uses emailAddress and emailMissing.
        initViews();
    }

    private void initViews()
    {
        notMyEmailView = ( TextView ) findViewById( R.id.not_my_email );
        notMyEmailView.setOnClickListener( this );

        final TextView sendReset = ( TextView ) findViewById( R.id.send_reset_link );
        sendReset.setOnClickListener( this );

        emailAddressView = ( TextView ) findViewById( R.id.email_address );
        emailAddressView.setText( emailAddress );

        emailField = ( FormValidationEditText ) findViewById( R.id.email_fv );
        emailField.getEditText().setEllipsize( TextUtils.TruncateAt.END );
        emailField.setErrorMessageSize( getResources().getDimension( R.dimen.font_size_small ) );

        sendLinkWrapper = findViewById( R.id.send_link_wrapper );
        emailResetWrapper = findViewById( R.id.email_reset_wrapper );

        final TextView infoText = ( TextView ) findViewById( R.id.info_text );

        final String mediumFontName = "fonts/Roboto-Medium.ttf";
        final String regularFontName = "fonts/Roboto-Regular.ttf";

        FontUtils.applyFont( this, infoText, regularFontName );
        FontUtils.applyFont( this, emailAddressView, mediumFontName );
        FontUtils.applyFont( this, notMyEmailView, mediumFontName );
        FontUtils.applyFont( this, sendReset, mediumFontName );

        FontUtils.applyFont( this, ( TextView ) findViewById( R.id.enter_email_address ), regularFontName );
        emailField.setErrorMessageFont( regularFontName );

        // With no address to show, the send-link state would be empty, so the screen switches to
        // the typing state at once.
        if( emailMissing )
        {
            showEmailInput();
        }
    }

    @Override
    protected void configureActionBar()
    {
        super.configureActionBar();
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle( getString( R.string.reset_pass_title ) );
        actionBar.setHomeAsUpIndicator( R.drawable.close_reset_password );
    }

    /**
     * Overridden with an empty body, so the base class's logged-state check does nothing on this
     * screen.
     */
    @Override
    public void checkLoggedState()
    {
    }

    /**
     * Nothing in this class switches back, and onClick uses the visibility of sendLinkWrapper to
     * tell which of the two states is showing.
     */
    private void showEmailInput()
    {
        emailResetWrapper.setVisibility( View.VISIBLE );
        sendLinkWrapper.setVisibility( View.GONE );
        notMyEmailView.setVisibility( View.GONE );
    }

    @Override
    public
    void onClick( View pView )
    {
        switch( pView.getId() )
        {
            case R.id.not_my_email:
            {
                AnalyticsEvent.create( "reset password - not my email" ).withProvider( AnalyticsEvent.AnalyticsEventKey.FB ).track();
                // Only an account tied to this device may enter a new address here; otherwise the
                // user is sent to a help article.
                if( accountAssociatedToDevice )
                {
                    showEmailInput();
                }
                else
                {
                    AppConfig.Links.open( this, getString( R.string.zendesk_help_article ) );
                }
                break;
            }
            case R.id.send_reset_link:
            {
                AnalyticsEvent.create( "Reset PW" ).withProvider( UniqueIdHolder.uniqueIdProvider )
                    .withParam( "Reset PW", "Send Reset Link" )
                    .log();

                AnalyticsEvent.create( "Reset PW: Send Reset Link" ).withProvider( UniqueIdHolder.uniqueIdProvider ).log();

                // Visible send-link wrapper means the shown address gets the reset link; gone
                // means the typed address is sent to replace the account's e-mail.
                if( sendLinkWrapper.getVisibility() == View.VISIBLE )
                {
                    AnalyticsEvent.create( "reset password - send reset link").withProvider( AnalyticsEvent.AnalyticsEventKey.FB ).track();

                    // Reads the shown text, which initViews set from emailAddress.
                    final String emailToSendpostReset = emailAddressView.getText().toString();
                    new ResetPasswordRequest( emailToSendpostReset, ResetPasswordRequest.AddressType.EMAIL_ADDRESS, true).send();
                }
                else
                {
                    AnalyticsEvent.create( "reset password - enter new email" ).withProvider( AnalyticsEvent.AnalyticsEventKey.FB ).track();

                    final String email = emailField.getText();

                    // Empty and malformed input get different messages, and both return early, so
                    // no request is sent and ResetPasswordRequestSentRunnable does not run.
                    if( TextUtils.isEmpty( emailField.getText() ) )
                    {
                        showFieldError( emailField, getString( R.string.fill_all_data_login ) );
                        return;
                    }

                    if( !AppConfig.PhoneValidator.isValidEmailField( emailField ) )
                    {
                        showFieldError( emailField, getString( R.string.error_invalid_email ) );
                        return;
                    }

                    new UpdateEmailRequest(email, accountId).send();
                }

                // Reached only after one of the two requests has been sent.
                runSafely( new ResetPasswordRequestSentRunnable( this ) );
                break;
            }
            default:
                break;
        }
    }

    /**
     * Shows error message for the given field. It also focuses the field and sets a selection.
     * @param pField the field to show the error for.
     * @param pMessage the message to be shown.
     */
    public void showFieldError( final FormValidationEditText pField, final String pMessage )
    {
        pField.setErrorText(pMessage);
        pField.requestFocus();
        pField.setSelectionEnd();
    }

    @Override
    public boolean onErrorMessage( Message pMessage )
    {
        // Runs for every error, I/O errors included; the code-specific runnables below run only
        // for errors that are not I/O errors.
        runSafely( new ResetPasswordErrorRunnable( this ) );

        if( !MessageDescriptions.isIOError( pMessage ) )
        {
            switch( pMessage.what )
            {
                case 1057:
                {
                    handleResetPasswordUpdateError( pMessage);
                    break;
                }

                case 2195:
                {
                    // For 2195 the code is in arg2: 5 runs the already-initiated runnable, 4202
                    // the invalid-email runnable, and any other value the generic failure
                    // runnable.
                    switch( pMessage.arg2 )
                    {
                        case 5:
                            runSafely( new ResetPasswordAlreadyInitiatedRunnable( this ) );
                            break;
                        case 4202:
                            runSafely( new ResetPasswordInvalidEmailRunnable( this ) );
                            break;
                        default:
                            runSafely( new ResetPasswordFailedRunnable( this ) );
                            break;
                    }
                    break;
                }
            }
        }

        // Always hands the message on to the base class and returns its result, so the base
        // handling still happens.
        return super.onErrorMessage( pMessage );
    }

    /**
     * Check the error codes on the message and show an error accordingly.
     * @param pMessage the message containing the error information.
     */
    private void handleResetPasswordUpdateError( final Message pMessage )
    {
        // Only arg1 -6 together with arg2 100 or 119 gets a specific message; for any other code
        // only the generic error runnable has run.
        switch( pMessage.arg1 )
        {
            case -6:
            {
                switch( pMessage.arg2 )
                {
                    case 100:
                    case 119:
                    {
                        runSafely( new ResetPasswordInvalidUpdateEmailRunnable( this ) );
                        break;
                    }
                }
            }
        }
    }

    @Override
    public boolean onSuccessMessage( final Message pMessage )
    {
        // Runs for every success message, including ids other than the two handled below.
        runSafely( new ResetPasswordSuccessRunnable( this ) );
        switch( pMessage.what )
        {
            case 1057:
            case 2195:
            {
                // Both ids show the same dialog, and the tag it gets here is what
                // onDialogButtonClick and onDismiss check for.
                DialogHelper.showDialog( getSupportFragmentManager(), DialogHelper.newButtonDialog( getString( R.string.reset_pass_check_email ),
                                                                                              getString( R.string.reset_pass_check_email_title ),
                                                                                              -1,
                                                                                              getString( R.string.reset_pass_check_email_button_okay ) ),
                                         CHECK_EMAIL_DIALOG_TAG );
                break;
            }
        }
        return super.onSuccessMessage( pMessage );
    }

    @Override
    public void onDialogButtonClick( int pDialogId, DialogFragment pDialogFragment )
    {
        // Only the positive button of the check-e-mail dialog logs and finishes; other dialogs and
        // buttons go straight to the base class.
        if( CHECK_EMAIL_DIALOG_TAG.equals( pDialogFragment.getTag() ) )
        {
            switch( pDialogId )
            {
                case DialogInterface.BUTTON_POSITIVE:
                {
                    AnalyticsEvent.create( "Reset PW: reset email sent successfully" ).withProvider( UniqueIdHolder.uniqueIdProvider ).log();
                    finish();
                    break;
                }
            }
        }

        super.onDialogButtonClick( pDialogId, pDialogFragment );
    }

    @Override
    public void onDismiss( final DialogFragment pDialog )
    {
        // Dismissing the check-e-mail dialog leaves through this class's onBackPressed, which
        // hides the keyboard first.
        if( CHECK_EMAIL_DIALOG_TAG.equals( pDialog.getTag() ) )
        {
            onBackPressed();
        }
        super.onDismiss( pDialog );
    }

    @Override
    public void onContentClick( String pData )
    {
        AppConfig.ViewHelpers.copyToClipboard( this, pData );
        // Unlike onCopyClick, a content click also passes the activity to
        // PurchaseLoggerLocator.handleContentClick after copying.
        AppConfig.PurchaseLoggerLocator.handleContentClick(this);
    }

    @Override
    public void onCopyClick( String pData )
    {
        AppConfig.ViewHelpers.copyToClipboard( this, pData );
    }

    @Override
    public void onCloseClick()
    {
        onBackPressed();
    }

    @Override
    public void onBackPressed()
    {
        // Hides the keyboard opened for emailField before the base back handling, so the keyboard
        // does not stay up over whatever comes next.
        AppConfig.ViewHelpers.hideKeyboard( this, emailField );
        super.onBackPressed();
    }
}
