/*
 * Main-screen base activity. On creation it handles login and registration extras and deep links
 * in the launch intent, initializes the app, and records the first launch. onStart fills in a
 * missing profile country and refreshes the loading and expired-popup dialogs. Managed dialogs use
 * ids 1 (loading), 2 (expired popup) and 3 (account missing). Dialog 3's positive button opens the
 * system sync settings with request code 1028, and the result of that request either shows dialog
 * 3 again or starts a sync. Handler messages 1015 and 2071 dismiss the loading dialog or refresh
 * the dialogs, and deep links arriving through onNewIntent are handled the same way as those in
 * the launch intent.
 */
package com.galvidex.ppa.activities.base;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.widget.Toast;

import com.galvidex.ppa.R;
import com.galvidex.textfree.call.activities.base.AssignNumber;
import com.galvidex.ppa.activities.MassInvite;
import com.galvidex.ppa.activities.Options;
import com.galvidex.ppa.app.TFApplication;

import java.util.logging.Level;

import core.AppInitializer;
import core.AppUtils;
import app.core.Analytics;
import app.core.BuildFlags;
import app.core.Checks;
import core.DeepLinkAction;
import app.core.ErrorReporter;
import core.EventLogger;
import core.EventTracker;
import com.galvidex.common.store.Preferences;
import app.core.Session;
import core.SyncManager;

public abstract class MainFragmentActivity extends BaseActionBarFragmentActivity
        implements DialogInterface.OnClickListener {

    /**
     * Kept so that onClick can recognise this dialog and refreshDialogs can check whether the
     * popup is already showing.
     */
    private AlertDialog accountMissingDialog;
    private ProgressDialog loadingDialog;
    private ProgressDialog expiredPopupDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Launch extras and deep links are handled before AppInitializer.init runs.
        handleLaunchIntent(this.getIntent());

        AppInitializer.init();

        // The flag is cleared right away, so this event is tracked only once per install of the
        // preference.
        if (Preferences.getInstance().isFirstLaunch()) {
            AppUtils.trackEvent("Registration Revised", "Enter app", 1);
            Preferences.getInstance().setFirstLaunch(false);
        }
    }

    @Override
    protected boolean hasMOS() {
        return true;
    }

    @Override
    @Deprecated
    protected Dialog onCreateDialog(final int id) {
        switch (id) {
            case 1:
                loadingDialog = AppUtils.createProgressDialog((Context) this);
                return loadingDialog;

            case 2:
                expiredPopupDialog = AppUtils.createProgressDialog(this, true);
                return expiredPopupDialog;

            // This activity is the click listener for both buttons, and onClick tells the dialogs
            // apart by identity.
            case 3:
                accountMissingDialog = AppUtils.createAlertDialog(this, R.string.message_account_missing,
                        R.string.title_account_missing);
                accountMissingDialog.setButton(Dialog.BUTTON_NEGATIVE, getString(R.string.cancel), this);
                accountMissingDialog.setButton(Dialog.BUTTON_POSITIVE, getString(R.string.button_show_me), this);
                return accountMissingDialog;

            default:
                return super.onCreateDialog(id);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // The tracking runs once per session, because the session is marked logged in straight
        // afterwards.
        if (!Session.getInstance().isLoggedIn()) {
            EventTracker.getInstance().trackEvent("from", "from", "launcher/recents", true);
            Session.getInstance().setLoggedIn(true);
        }
        // Falls back from the user's country code to "US"; for example, a null user or an empty
        // code saves "US", while a user code of "GB" saves "GB".
        if (TextUtils.isEmpty(Preferences.getInstance().getProfileCountry())) {
            //prioritize api value over profile cc
            String profileCountryToSave;
            if (Session.getInstance().getUser() != null && !TextUtils.isEmpty(Session.getInstance().getUser()
                    .getCountryCode())) {
                profileCountryToSave = Session.getInstance().getUser().getCountryCode();
            } else {
                profileCountryToSave = "US";
            }

            ErrorReporter.getInstance().log(Level.INFO, "User has not selected a CC. Setting profile cc: " +
                    profileCountryToSave);

            Preferences.getInstance().setProfileCountry(profileCountryToSave);
        }

        refreshDialogs();
    }

    @Override
    public void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);

        // Deep links that arrive while the activity already exists get the same dispatch as the
        // launch intent.
        handleDeepLink(intent);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        switch (requestCode) {
            // Reached after returning from the sync settings opened by dialog 3; if there is still
            // no account id the dialog is shown again, otherwise a sync starts.
            case 1028:
                if (TextUtils.isEmpty(Preferences.getInstance().getAccountId())) {
                    showDialog(3);
                } else {
                    SyncManager.getInstance().startSync();
                }
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // Only the positive button acts; the negative button does nothing beyond the alert
        // dialog's usual dismissal.
        if (dialog == accountMissingDialog) {
            switch (which) {
                case Dialog.BUTTON_POSITIVE:
                    startActivityForResult(new Intent(Settings.ACTION_SYNC_SETTINGS), 1028);
                    break;
            }
        } else {
            super.onClick(dialog, which);
        }
    }

    @Override
    public boolean dispatchTouchEvent(final MotionEvent ev) {
        // The parent dispatch runs first and its result is returned unchanged, so tracking never
        // changes how the touch is handled.
        final boolean result = super.dispatchTouchEvent(ev);

        if (getIntent().getBooleanExtra("started_from_registration", false)) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                AppUtils.trackEvent("Registration", "Use App", 1);
                // Removing the extra limits the event to the first touch-down after arriving from
                // registration.
                getIntent().removeExtra("started_from_registration");
            }
        }

        return result;
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();

        if (Preferences.getInstance().isRegistrationPending()) {
            AppUtils.trackEvent("Registration Revised", "Use app", 1);
            Preferences.getInstance().setRegistrationPending(false);
        }
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        fromUserLeaveHint = false;
    }

    @Override
    public boolean onSuccessMessage(final Message message) {
        switch (message.what) {
            case 1015:
                // removeDialog(1) drops the cached dialog, so the next showDialog(1) creates a
                // fresh one.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                    removeDialog(1);
                }
                break;
            case 2071:
                refreshDialogs();
                // Returning true here skips the parent's handling of message 2071.
                return true;
            default:
                break;
        }
        return super.onSuccessMessage(message);
    }

    private void handleLaunchIntent(final Intent intent) {
        // Show error messages after coming back from login.
        if (intent.getBooleanExtra("started_from_login", false) && !Session.getInstance().isAuthenticated() && !Preferences
                .getInstance().isLoginHandled()) {
            if (Preferences.getInstance().getAccountId() == null && TFApplication.getInstance().isAuthenticated() && Preferences
                    .getInstance().shouldShowAccountMissing()) {
                showDialog(3);
            }

            // The wrong-password flag is cleared after the toast so the message is shown only
            // once.
            if (Preferences.getInstance().isWrongPassword()) {
                Toast.makeText(this, com.galvidex.ppa.R.string.message_wrong_password, Toast.LENGTH_LONG).show();
                Preferences.getInstance().setWrongPassword(false);
            }

        }

        // Both checks are independent, so an intent carrying both extras logs both events.
        if (intent.getBooleanExtra("started_from_registration", false)) {
            EventLogger.getInstance().logEvent(6003);
        }
        if (intent.getBooleanExtra("started_from_login", false)) {
            EventLogger.getInstance().logEvent(6002);
        }

        handleDeepLink(getIntent());
    }

    private void handleDeepLink(Intent intent) {
        final Uri deepLink = intent.getData();
        // The link must use one of the application's schemes and the expected host; an unknown or
        // missing "action" parameter makes fromString return null, and nothing happens.
        if (deepLink != null && TFApplication.appIdentifiers.contains(deepLink.getScheme()) && "www.app.example".equals
                (deepLink
                .getHost())) {
            final String actionString = deepLink.getQueryParameter("action");
            final DeepLinkAction action = DeepLinkAction.fromString(actionString);
            if (action == null) {
                return;
            }
            switch (action) {
                case TELL_FRIENDS_NUMBER:
                case MASS_INVITE:
                    startActivity(new Intent(this, MassInvite.class));
                    break;
                case GET_PHONE_NUMBER:
                    // The assign-number screen opens only for a known user who has no phone number
                    // yet.
                    if (Session.getInstance().getUser() != null
                            && TextUtils.isEmpty(Session.getInstance().getUser().getPhoneNumber())) {
                        // open assign number
                        final Intent assignNumberIntent = new Intent(this, AssignNumber.class);
                        assignNumberIntent.putExtra("started_from_login", false);
                        AppUtils.launchIntent(this, assignNumberIntent);
                    }
                    break;
                case BUY_MINUTES:
                case BUY_POINTS:
                    Analytics.trackSource("other");
                    // Each purchase-related case sets exactly one of the three flags: BUY_* sets
                    // the first, WATCH_VIDEO the second, PARTNER_OFFERS the third.
                    startGetMinutesOrPoints(true, false, false);
                    break;
                case OPEN_SETTINGS:
                    startActivity(new Intent(this, Options.class));
                    break;
                case WATCH_VIDEO:
                    // clear the intent data
                    startGetMinutesOrPoints(false, true, false);
                    // Clearing the data means later handling of getIntent() finds no link to act
                    // on again.
                    getIntent().setData(null);
                    break;
                case PARTNER_OFFERS:
                    startGetMinutesOrPoints(false, false, true);
                    break;
                default:
                    boolean debug = BuildFlags.DEBUG;
                    // Actions that parse but have no case here are reported through a failing
                    // check.
                    Checks.check(false, "action = " + action + " is undefined");
                    break;
            }
        }
    }

    private void refreshDialogs() {
        // The branches are checked in priority order: while the app is initializing only the
        // loading dialog is considered; otherwise the popup is shown if it is needed, not yet
        // created, not showing and pending, or removed if it is showing but no longer needed.
        if (TFApplication.getInstance().isInitializing()) {
            showDialog(1);
        } else if (isPopupNeeded() && expiredPopupDialog == null && !expiredPopupShowing() && Session.getInstance()
                .hasPendingPopup()) {
            showDialog(2);
        } else if (!isPopupNeeded() && expiredPopupDialog != null && expiredPopupDialog.isShowing()) {
            removeDialog(2);
        }
    }

    protected boolean isPopupNeeded() {
        // True when bit value 2 is clear; for example, flags 1 gives 1 & 2 = 0 and returns true,
        // while flags 3 gives 2 and returns false.
        return (Preferences.getInstance().getProfileFlags() & 2) != 2;
    }
}
