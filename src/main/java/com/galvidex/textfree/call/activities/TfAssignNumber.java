/*
 * Drives phone-number selection during signup or a number change. onCreate marks selection as in
 * progress. requestNumber, the jump to CreateAccount and the logged-out back path clear that mark.
 * Picking a number reserves it when logged out; when logged in it sends a verification request or
 * a change request, depending on whether the intent carries "change_number". Bus replies to the
 * reservation show an error dialog or move on to CreateAccount, and each message the base reports
 * as handled clears the shared reserved-number controller.
 */
package com.galvidex.textfree.call.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.galvidex.common.store.Preferences;
import com.galvidex.ppa.R;
import com.galvidex.textfree.call.activities.base.AssignNumber;
import com.galvidex.textfree.call.activities.base.TFActivity;
import com.galvidex.textfree.call.app.CommonTfService;
import com.galvidex.textfree.call.app.TFService;

import app.core.AnalyticsEvent;
import app.core.AppConfig;
import app.core.ChangePhoneNumberRequest;
import app.core.DialogHelper;
import app.core.EventBus;
import app.core.NavigationAction;
import app.core.PhoneNumberListAdapter;
import app.core.PhoneNumberVerificationRequest;
import app.core.ReserveNumberTask;
import app.core.UniqueIdHolder;

public class TfAssignNumber extends AssignNumber
{
    /**
     * Static accessor for numberListAdapter, which holds the selected number.
     */
    public static PhoneNumberListAdapter getAssignNumberController(TfAssignNumber activity)
    {
        return activity.numberListAdapter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Stays true until requestNumber, the CreateAccount jump in onNumberPicked, or the
        // logged-out back path sets it false.
        Preferences.NumberSelection.setInProgress(true);
    }

    @Override
    protected void registerMessageHandlers()
    {
        super.registerMessageHandlers();
        // These are the codes handleMessage switches on. 2094 has no case here, so it reaches only
        // the base handler.
        EventBus.getInstance().register(4031, this);
        EventBus.getInstance().register(4028, this);
        EventBus.getInstance().register(4030, this);
        EventBus.getInstance().register(4027, this);
        EventBus.getInstance().register(4029, this);
        EventBus.getInstance().register(2094, this);
    }

    @Override
    public void onBackPressed()
    {
        // Without "change_number" the screen is part of signup. A logged-in user is logged out;
        // otherwise Welcome is brought forward with CLEAR_TOP and SINGLE_TOP, and the
        // registration, account-creation and selection flags are all reset.
        if (!getIntent().getExtras().containsKey("change_number"))
        {
            if (TFService.getTFInstance().isLogged())
            {
                new TFActivity.LogoutTask(true, "Back from AssignNumber Screen").execute();
            }
            else
            {
                Intent i = new Intent(TfAssignNumber.this, Welcome.class);
                NavigationAction.WELCOME.infest(i);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                AppConfig.PurchaseLoggerLocator.startIntent(this, i);
                Preferences.Account.setRegistrationStarted(false);
                Preferences.Account.setAccountCreationPending(false);
                Preferences.NumberSelection.setInProgress(false);
            }
        }
        else
        {
            super.onBackPressed();
        }
    }

    @Override
    protected void onChangeAreaCode()
    {
        AnalyticsEvent.create("signup - change area code").withKey(AnalyticsEvent.AnalyticsEventKey.FB).track();
    }

    @Override
    public void onNumberPicked()
    {
        AnalyticsEvent.create("signup1 - pick your number").withKey(AnalyticsEvent.AnalyticsEventKey.FB).send();
        // Only a non-empty selection is formatted. An empty one is kept as is, and the
        // short-circuit below then skips isReservedFor.
        String number =
                TextUtils.isEmpty(numberListAdapter.getSelectedNumber()) ? numberListAdapter.getSelectedNumber() : AppConfig.PhoneNumberFormatter
                        .format(numberListAdapter.getSelectedNumber());
        // If nothing is selected or the number isn't already reserved, the submit path runs. If
        // the picked number was reserved earlier, the user goes straight to CreateAccount with no
        // new request.
        if (TextUtils.isEmpty(numberListAdapter.getSelectedNumber())
                || !CommonTfService.getCommonInstance().getReservedNumberController().isReservedFor(number))
        {
            AnalyticsEvent.create("Signup1a: Number picked").withKey(UniqueIdHolder.uniqueIdProvider).track();
            // Offline: only a message dialog is shown, nothing is submitted, and the in-progress
            // flag stays set.
            if (AppConfig.networkMonitor.isOnline())
            {
                String phoneNumber = numberListAdapter.getSelectedNumber();
                if (!TextUtils.isEmpty(phoneNumber))
                {
                    submitNumber(phoneNumber);
                }
                else
                {
                    // Online with an empty selection goes to onNoNumberSelected instead of
                    // submitting.
                    onNoNumberSelected();
                }
            }
            else
            {
                DialogHelper.showDialog(getSupportFragmentManager(), DialogHelper.newMessageDialog(getString(R.string.error_no_network), null),
                        "error_network_dialog");

            }
        }
        else
        {
            Intent i = new Intent(this, CreateAccount.class);
            NavigationAction.CREATE_ACCOUNT.infest(i);
            AppConfig.PurchaseLoggerLocator.navigate(this, i, CreateAccount.class);
            Preferences.NumberSelection.setInProgress(false);
        }
    }

    @Override
    protected void requestNumber()
    {
        // Logged out: the number is reserved through ReserveNumberTask, run once under the
        // "ReserveNumber" key. Logged in: the selection is normalized and then formatted before it
        // is sent.
        if (!TFService.getTFInstance().isLogged())
        {
            AppConfig.ContentValuesHelper.runOnce(new ReserveNumberTask(this), "ReserveNumber");
        }
        else
        {
            String normalized = AppConfig.PhoneFormatter.normalize(numberListAdapter.getSelectedNumber());
            String phoneNumber = AppConfig.PhoneNumberFormatter.formatNumber(normalized, true);
            if (!getIntent().getExtras().containsKey("change_number"))
            {
                PhoneNumberVerificationRequest request = new PhoneNumberVerificationRequest(
                        phoneNumber,
                        getIntent().getBooleanExtra("started_from_registration", false));
                // The verification request asks for a code to be sent. The change request skips
                // verification.
                request.setSendCode(true);
                request.enqueue();
                AnalyticsEvent.create("REG9d: user chooses \"get this number\"").withKey(UniqueIdHolder.uniqueIdProvider).track();
            }
            else
            {
                ChangePhoneNumberRequest request = new ChangePhoneNumberRequest(phoneNumber);
                request.setSkipVerification(true);
                request.enqueue();
            }
        }
        // Cleared on every branch, right after the requests are queued and before any reply
        // arrives.
        Preferences.NumberSelection.setInProgress(false);
    }

    @Override
    protected void onMessageHandled(Message message)
    {
        super.onMessageHandled(message);
        // Runs after the base handling for each handled message, so a later check sees no leftover
        // reservation.
        CommonTfService.getCommonInstance().cleanupReservedNumberController();
    }

    @Override
    public void checkLoggedState()
    {
    }

    @Override
    public boolean handleMessage(Message message)
    {
        // Codes 4028, 4031, 4029 and 4027 each set an error text that becomes one OK dialog. 4030
        // leaves it null and opens CreateAccount instead. Every message is still passed to the
        // base handler.
        String error = null;
        switch (message.what)
        {
            case 4028:
                error = getString(R.string.assign_number_invalid);
                break;
            case 4030:
                dismissDialogs();
                Intent i = new Intent(this, CreateAccount.class);
                NavigationAction.CREATE_ACCOUNT.infest(i);
                AppConfig.PurchaseLoggerLocator.navigate(this, i, CreateAccount.class);
                break;
            case 4031:
                error = getString(R.string.assign_number_expired);
                break;
            case 4029:
                error = getString(R.string.assign_number_unknown_error);
                break;
            case 4027:
                error = getString(R.string.assign_number_unavailable);
                break;
        }
        if (!TextUtils.isEmpty(error))
        {
            dismissDialogs();
            DialogHelper.showDialog(getSupportFragmentManager(), DialogHelper.newButtonDialog(error, null, -1, getString(R.string.button_ok)),
                    "error_dialog");
        }
        return super.handleMessage(message);
    }
}
