/*
 * Settings screen for the user's own number: it shows the number formatted, lets the user share
 * it, and starts the number-change flow. Tapping "change" sends a VerifyPhoneChangeRequest, and
 * the reply comes back through the EventBus under code 2207, which is registered in onCreate. A
 * successful reply with an allow flag of 1 shows a dialog tagged "change_number_allowed"; any
 * other value shows one tagged "change_number_denied". Error replies whose arg1 is -6 are mapped
 * to specific messages. onDialogButtonClick routes button presses by those tags: the positive
 * button in the allowed dialog opens AssignNumber in change mode and finishes this screen, and the
 * positive button in the denied dialog opens contact support.
 */
package com.galvidex.textfree.call.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.galvidex.common.logger.ServerLogger;
import com.galvidex.ppa.R;
import com.galvidex.textfree.call.activities.base.AssignNumber;
import com.galvidex.textfree.call.activities.base.TFActivity;
import com.galvidex.textfree.call.app.TFService;
import com.galvidex.textfree.call.ui.SettingsItemView;

import app.core.AnalyticsEvent;
import app.core.AppConfig;
import app.core.Request;
import app.core.ChangeNumberErrorTask;
import app.core.DialogHelper;
import app.core.EventBus;
import app.core.MessageDescriptions;
import app.core.NavigationAction;
import app.core.ProfileSettings;
import app.core.UniqueIdHolder;
import app.core.VerifyPhoneChangeRequest;

public class ChangePingerNumberActivity extends TFActivity implements View.OnClickListener, DialogHelper.DialogListener
{
    private SettingsItemView sidelineNumberView;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pinger_number_management);
        setupViews();
        registerForResponses();

    }

    private void registerForResponses()
    {
        // Without this registration, replies to VerifyPhoneChangeRequest would not reach
        // onRequestCompleted or onErrorMessage.
        EventBus.getInstance().register(2207, this);
    }

    @Override
    public void onRequestCompleted(Request request, Message msg)
    {
        super.onRequestCompleted(request, msg);
        // Error replies skip this switch and are handled in onErrorMessage instead.
        if (!MessageDescriptions.isError(msg))
            switch (msg.what)
            {
                case 2207:
                    // Only a PhoneChangeResult payload is handled; any other payload ends here
                    // without a dialog.
                    if (msg.obj != null && msg.obj instanceof VerifyPhoneChangeRequest.PhoneChangeResult)
                    {
                        // Only the exact value 1 allows the change. For example, 0 or 2 logs
                        // "change_number_blocked" and shows the denial dialog.
                        if (((VerifyPhoneChangeRequest.PhoneChangeResult) msg.obj).getAllowToChange() == 1)
                        {
                            DialogFragment dialogFragment = DialogHelper.newNeutralButtonDialog(getString(R.string.change_only_once_message_detail), getString(R.string.change_only_once_message), -1, getString(R.string.ok), getString(R.string.cancel));
                            // This tag is what onDialogButtonClick matches on, so the two strings
                            // must stay identical.
                            DialogHelper.showDialog(getSupportFragmentManager(), dialogFragment, "change_number_allowed");
                        }
                        else
                        {
                            AnalyticsEvent.create("change_number_blocked").setProviders(AnalyticsEvent.AnalyticsEventKey.FB, UniqueIdHolder.uniqueIdProvider)
                                    .send();
                            DialogFragment dialogFragment = DialogHelper.newNeutralButtonDialog(getString(R.string.change_only_once_message_denied_detail), getString(R.string.change_only_once_message_denied), -1, getString(R.string.contact_support), getString(R.string.cancel));
                            DialogHelper.showDialog(getSupportFragmentManager(), dialogFragment, "change_number_denied");
                        }
                    }
                    break;
            }
    }

    @Override
    public boolean onErrorMessage(Message errMsg)
    {
        if (errMsg != null)
            switch (errMsg.what)
            {
                case 2207:
                    // Only arg1 of -6 shows a specific message, with arg2 choosing the text; an
                    // unknown arg2 such as 9999 falls through to the default message. Other errors
                    // show nothing here.
                    if (errMsg.arg1 == -6)
                    {
                        switch (errMsg.arg2)
                        {
                            case 1817:
                                showErrorMessage(getString(R.string.phone_number_not_assigned));
                                break;
                            case 1828:
                                showErrorMessage(getString(R.string.account_has_ported_number));
                                break;
                            case 5023:
                                showErrorMessage(getString(R.string.company_managed_account_not_allowed));
                                break;
                            default:
                                showErrorMessage(getString(R.string.cannot_change_number_default));
                                break;
                        }
                    }
                    break;
            }
        // The parent handler is called for every error, after any message shown here, and its
        // result is what gets returned.
        return super.onErrorMessage(errMsg);
    }

    private void showErrorMessage(String errorMessage)
    {
        // Display is handed to ChangeNumberErrorTask, run through runSafely rather than directly.
        runSafely(new ChangeNumberErrorTask(this, errorMessage));
    }

    private void setupViews()
    {
        sidelineNumberView = (SettingsItemView) findViewById(R.id.sideline_number);
        SettingsItemView changeNumber = (SettingsItemView) findViewById(R.id.change_number);
        sidelineNumberView.configureWithSwitch(getString(R.string.pinger_number), null, null, R.drawable.call_icon_secondary, false, false);
        changeNumber.configureWithSwitch(null, getString(R.string.change_pinger_number), null, -1, false, false);
        // The number is read from the profile held by the TFService instance and formatted for
        // display.
        sidelineNumberView.getSecondaryText().setText(AppConfig.PhoneFormatter.format(TFService.getTFInstance().getProfile().getPingerNumber()));
        // Both views share this activity as their click listener; onClick tells them apart by view
        // id.
        changeNumber.setOnClickListener(this);
        sidelineNumberView.setOnClickListener(this);
    }

    @Override
    protected void configureActionBar()
    {
        super.configureActionBar();
        getSupportActionBar().setTitle(R.string.pinger_number);
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.sideline_number)
        {
            // Sharing sends two analytics events, each to a different provider, before the chooser
            // opens.
            AnalyticsEvent.create("Share number from Settings")
                    .setProviders(AnalyticsEvent.AnalyticsEventKey.APPBOY)
                    .send();
            AnalyticsEvent.create("share number")
                    .setProviders(AnalyticsEvent.AnalyticsEventKey.FB)
                    .send();
            ProfileSettings profile = TFService.getTFInstance().getProfile();
            // The share text holds both the formatted number and profile.getPingerNumber(); a chooser
            // lets the user pick the app to share with.
            startActivity(
                    Intent.createChooser(
                            AppConfig.ShareHelper.createShareIntent(
                                    getString(R.string.settings_share_number_body,
                                            AppConfig.PhoneFormatter.format(profile.getPingerNumber()), profile.getPingerNumber())),
                            getResources().getString(R.string.settings_share_number)));
        }
        else if (v.getId() == R.id.change_number)
        {
            // Nothing is returned here; the outcome arrives later through the 2207 registration
            // made in onCreate.
            VerifyPhoneChangeRequest request = new VerifyPhoneChangeRequest();
            request.send();
        }
    }


    @Override
    public void onDialogButtonClick(int buttonClicked, DialogFragment fragment)
    {
        if ("change_number_allowed".equals(fragment.getTag()))
        {
            switch (buttonClicked)
            {
                case DialogInterface.BUTTON_POSITIVE:
                    Intent assignNumber = new Intent(this, AssignNumber.class);
                    NavigationAction.ASSIGN_NUMBER.infest(assignNumber);
                    // The extras mark this as a number change made outside registration.
                    assignNumber.putExtra("started_from_registration", false);
                    assignNumber.putExtra("change_number", true);
                    startActivity(assignNumber);
                    // Finishing removes this screen from the back stack, so leaving AssignNumber
                    // does not return to it.
                    finish();
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    // Cancel only dismisses the dialog by its tag; no request is sent.
                    DialogHelper.dismissDialog(getSupportFragmentManager(), "change_number_allowed");
                    break;
            }
        }
        else if ("change_number_denied".equals(fragment.getTag()))
        {
            switch (buttonClicked)
            {
                case DialogInterface.BUTTON_POSITIVE:
                    // A log upload to the server accompanies every contact-support tap.
                    ServerLogger.sendLogsToServer("Contact us tapped");
                    AppConfig.PurchaseLoggerLocator.openContactUs((Context) this);
                    AnalyticsEvent.create("help screen action").setProviders(AnalyticsEvent.AnalyticsEventKey.FB).putParam("clicks", "Contact Us").send();
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    DialogHelper.dismissDialog(getSupportFragmentManager(), "change_number_denied");
                    break;
            }
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Sets the same text as setupViews again on each resume, so the shown number always
        // follows the profile's current value.
        sidelineNumberView.getSecondaryText().setText(AppConfig.PhoneFormatter.format(TFService.getTFInstance().getProfile().getPingerNumber()));
    }
}
