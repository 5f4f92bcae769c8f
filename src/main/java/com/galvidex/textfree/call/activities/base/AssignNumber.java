/*
 * Lets the user pick a phone number from a looked-up list, then either claim it or change an
 * existing number to it. On create it attaches the area-code watcher and then starts a lookup from
 * the device location, from text already in the field, or from the area code of the profile's
 * registered number, in that order. Lookup, claim and change responses arrive as messages routed
 * through onMessage, onSuccessMessage, onErrorMessage and onRequestCompleted. These switch the
 * screen between a loader, the number list and an explanatory message. numberLookupTask tracks the
 * pending lookup, and validArea records whether the field is tinted as invalid.
 */
package com.galvidex.textfree.call.activities.base;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;
import com.galvidex.ppa.R;
import com.galvidex.textfree.call.activities.InboxActivity;
import com.galvidex.textfree.call.app.TFService;
import com.galvidex.textfree.call.voice.managers.VoiceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import app.core.AnalyticsEvent;
import app.core.AppConfig;
import app.core.AppLogger;
import app.core.AssignNumberChangeNumberErrorDialog;
import app.core.AssignNumberGeneralErrorDialog;
import app.core.AssignNumberSelectionErrorDialog;
import app.core.AssignNumberSuccessErrorDialog;
import app.core.AvailablePhoneNumbersRequest;
import app.core.Request;
import app.core.ChangePhoneNumberRequest;
import app.core.ContactDataAccess;
import app.core.DialogHelper;
import app.core.EventBus;
import app.core.FontUtils;
import app.core.FusedLocationHelper;
import app.core.MessageDescriptions;
import app.core.PhoneNumberInfoRequest;
import app.core.PhoneNumberListAdapter;
import app.core.PhoneNumberVerificationRequest;
import app.core.UniqueIdHolder;
import app.core.VerifyPhoneChangeRequest;

/**
 * Screen where the user picks a phone number, searched by location or area code.
 */
public class AssignNumber extends TFActivity implements TextView.OnEditorActionListener, View.OnClickListener, DialogHelper.DialogListener {

    /**
     * The lookup in flight; null means none is pending, and a 2094 success that arrives while it
     * is null is ignored. It is cleared after a 2094 result or error and when the finding dialog
     * is cancelled.
     */
    private AvailablePhoneNumbersRequest numberLookupTask;

    private View separatorView;

    protected EditText areaCodeField;
    private ImageView clearAreaCodeButton;
    private TextView selectNumberButton;

    private TextView emptyMessageView;
    private LinearLayout loaderLayout;
    private ListView numberListView;

    /**
     * Area code first written into the field, from the profile or from the returned list; it is
     * only assigned while still empty, so later fills don't overwrite it.
     */
    protected String initialAreaCode;
    /**
     * Filled by refreshNumberList with the adapter's phone numbers, which findMostFrequentAreaCode
     * reduces to a single area code.
     */
    private List<String> nearbyAreaCodes;
    /**
     * False while the area-code field carries the red tint for a rejected area code; saved in the
     * instance state so onResume can reapply the tint after recreation.
     */
    private boolean validArea;

    protected PhoneNumberListAdapter numberListAdapter;

    /**
     * Kept in a field so it can be detached while a lookup result writes into the area-code field,
     * and attached again afterwards.
     */
    private AreaCodeWatcher areaCodeWatcher;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        // Listeners are bound before the initial load so that prefilling the field from the
        // profile fires the watcher, which starts a lookup when the prefilled code validates.
        bindListeners();
        //request numbers using the location, the entered area code or the registered number
        loadInitialAreaCode();
        //log analytics event
        AnalyticsEvent.named("REG9: Get a number screen").to(UniqueIdHolder.uniqueIdProvider).log();
    }

    /**
     * Bookkeeping after a number is claimed: it logs the profile's number to analytics only when
     * one is set, clears the stored "selected_zip" user info and marks the voice manager as having
     * a number. It runs before the inbox is launched.
     */
    protected void onNumberAssigned() {

        if (TFService.getTFInstance().getProfile() != null
                && !TextUtils.isEmpty(TFService.getTFInstance().getProfile().getPhoneNumber())) {
            AnalyticsEvent.attributes().to(AnalyticsEvent.AnalyticsEventKey.APPBOY).
                    param("Assigned phone number",
                            TFService.getTFInstance().getProfile().getPhoneNumber()).log();

        }
        ContactDataAccess.updateUserInfo("selected_zip", null);

        VoiceManager.getInstance().setPhoneNumberAssigned(true);
    }

    /**
     * Pick your number - area code field, button to request numbers, and a list of numbers.
     */
    protected void initViews() {
        setContentView(R.layout.get_pinger_number);

        selectNumberButton = (TextView) findViewById(R.id.tv_select_this_number);

        separatorView = findViewById(R.id.separator);

        areaCodeField = (EditText) findViewById(R.id.et_code_area);

        clearAreaCodeButton = (ImageView) findViewById(R.id.code_area_clear_all);

        emptyMessageView = (TextView) findViewById(android.R.id.empty);

        loaderLayout = (LinearLayout) findViewById(R.id.pb_codes_loader);

        // The adapter holds both the looked-up numbers and the user's current selection, which
        // onNumberPicked and confirmSelectedNumber read later.
        numberListAdapter = new PhoneNumberListAdapter(this);
        numberListView = (ListView) findViewById(android.R.id.list);
        numberListView.setAdapter(numberListAdapter);
        nearbyAreaCodes = new ArrayList<>();
        // The field starts untinted; onRestoreInstanceState runs after onCreate and may overwrite
        // this before onResume applies the tint.
        validArea = true;
        areaCodeWatcher = new AreaCodeWatcher();

        FontUtils.applyFont(this, selectNumberButton, "fonts/Roboto-Medium.ttf");
        FontUtils.applyFont(this, areaCodeField, "fonts/Roboto-Light.ttf");
        FontUtils.applyFont(this, emptyMessageView, "fonts/Roboto-Regular.ttf");
        FontUtils.applyFont(this, (TextView) findViewById(R.id.tv_choose_area_code), "fonts/Roboto-Regular.ttf");
        FontUtils.applyFont(this, (TextView) findViewById(R.id.tv_searching_loader), "fonts/Roboto-Regular.ttf");
    }

    public void bindListeners() {
        areaCodeField.addTextChangedListener(areaCodeWatcher);
        areaCodeField.setOnEditorActionListener(this);
        areaCodeField.clearFocus();
        selectNumberButton.setOnClickListener(this);

        clearAreaCodeButton.setOnClickListener(this);

        registerMessageHandlers();
    }

    protected void registerMessageHandlers() {
        //listen for the request responses handled by this screen
        EventBus.getInstance().register(2095, this, Integer.MIN_VALUE);
        EventBus.getInstance().register(2208, this, Integer.MIN_VALUE);
        EventBus.getInstance().register(2207, this, 0);
    }

    @Override
    public boolean handleMessage(Message message) {
        // The superclass result is returned unchanged, and the hook runs after it whether or not
        // the message was handled.
        boolean handled = super.handleMessage(message);
        onMessageHandled(message);
        return handled;
    }

    /**
     * Called after every message this screen handled.
     */
    protected void onMessageHandled(Message message) {
    }

    /**
     * Uses the first available source: a known location, then text already in the field, then the
     * registered number. The last path only fills the field, and the watcher then starts the
     * lookup if the code validates.
     */
    private void loadInitialAreaCode() {
        final Location coords = FusedLocationHelper.getLocation();

        if (coords != null) {
            AppLogger.getInstance().info("AssignNumber.onCreate() with location");
            requestNumbersForLocation(coords);
        } else if (!TextUtils.isEmpty(areaCodeField.getText().toString())) {
            AppLogger.getInstance().info("AssignNumber.onCreate() with area code");
            //we have an initial area code to use for requesting available numbers.
            requestNumbersForLocation((Location) null);
        } else {
            AppLogger.getInstance().info("AssignNumber.onCreate() area code from registered number");
            prefillAreaCodeFromProfile();
        }
    }

    /**
     * A null location falls back to the area-code lookup, which validates the field first. When
     * AppConfig.featureFlags.isEnabled() returns false, no request is made and the no-network
     * message is shown.
     */
    protected void requestNumbersForLocation(final Location location) {
        if (AppConfig.featureFlags.isEnabled()) {
            if (location != null) {
                showLoading();
                numberLookupTask = new AvailablePhoneNumbersRequest(location);
                // Storing the task lets its later 2094 success be accepted, and lets cancelling
                // the finding dialog cancel it.
                numberLookupTask.enqueue();
                AppLogger.getInstance().log(Level.INFO, "Requesting available phone numbers using location.");
            } else {
                requestNumbersByAreaCode();
            }
        } else {
            showNoNetworkError();
        }
    }

    @Override
    protected void configureActionBar() {
        super.configureActionBar();
        getSupportActionBar().setTitle(R.string.pick_your_number);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Persisting validArea keeps the red tint across recreation; onResume reads it after the
        // state is restored.
        outState.putBoolean("valid_area", validArea);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        validArea = savedInstanceState.getBoolean("valid_area");
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (validArea) {
            areaCodeField.getBackground().clearColorFilter();
        } else {
            // mutate() keeps the red filter on this field's own drawable rather than on a drawable
            // shared with other views.
            areaCodeField.getBackground().mutate().setColorFilter(getResources().getColor(R.color.red_lighter),
                    PorterDuff.Mode.SRC_ATOP);
        }
    }

    protected void showFindingNumberDialog() {
        FragmentManager fm = getSupportFragmentManager();

        // The tag check keeps a second progress dialog from stacking on one that is already
        // showing.
        if (fm.findFragmentByTag("finding_your_free_number") == null) {
            DialogHelper.showDialog(fm,
                    DialogHelper.newStringMessageDialog(getString(R.string.msg_requesting_number, getString(R.string.brand_name))),
                    "finding_your_free_number");
        }
    }

    protected void dismissFindingNumberDialog() {
        DialogHelper.dismissDialog(getSupportFragmentManager(), "finding_your_free_number");
    }

    @Override
    public void checkLoggedState() {
        // do nothing
    }

    @Override
    public boolean onMessage(Message msg) {
        // Every case falls through to the superclass afterwards. For 2119, the confirmation is
        // shown only when the message is not an error, its obj is true and a number is selected.
        switch (msg.what) {
            case 2094:
                showNumberList();
                break;
            case 2095:
            case 2096:
                dismissFindingNumberDialog();
                break;
            case 2119:
                if (!MessageDescriptions.isError(msg)) {
                    // Expects obj to be a non-null Boolean for non-error 2119 messages.
                    boolean registered = (Boolean) msg.obj;
                    if (registered && !TextUtils.isEmpty(numberListAdapter.getSelectedNumber())) {
                        showNumberConfirmation(numberListAdapter.getSelectedNumber());
                    }
                }
                break;
        }
        return super.onMessage(msg);
    }

    @Override
    public boolean onSuccessMessage(Message msg) {
        switch (msg.what) {
            case 2094:
                // A null task means the lookup was cancelled or already answered, so late results
                // don't repopulate the list.
                if (numberLookupTask != null) {
                    // Three outcomes in priority order: a non-empty number list is shown;
                    // otherwise non-empty nearby area codes are offered as links; otherwise the
                    // no-numbers message is shown and the field is cleared.
                    AvailablePhoneNumbersRequest.AvailableNumbersResult resultSummarized = (AvailablePhoneNumbersRequest.AvailableNumbersResult) msg.obj;
                    if (resultSummarized.getPhoneNumbers() != null && resultSummarized.getPhoneNumbers().size() > 0) {
                        numberListAdapter.setNumbers(resultSummarized.getPhoneNumbers());
                        // The watcher is detached because refreshNumberList may write a derived
                        // area code into the field, which would otherwise start another lookup;
                        // restoreAreaCodeField reattaches it.
                        areaCodeField.removeTextChangedListener(areaCodeWatcher);
                        refreshNumberList();
                        // Scrolls the list back to its first row for the new result.
                        numberListView.setSelection(0);
                    } else if (resultSummarized.getNearbyAreaCodes() != null && resultSummarized.getNearbyAreaCodes().size() > 0) {
                        showNearbyAreaCodes(resultSummarized.getNearbyAreaCodes());
                    } else {
                        showNoNumbersForAreaCode();
                    }
                    numberLookupTask = null;
                }
                // 2094 and 2095 return true without reaching the superclass, while 2096 and 2208
                // break and fall through to it.
                return true;
            case 2095:
                // navigateToInbox casts obj to PhoneNumberVerificationRequest.VerificationResult.
                navigateToInbox(msg);
                return true;
            case 2096:
                onNumberAssigned();
                AppConfig.purchaseLoggerLocator.launchActivity(this, InboxActivity.class);
                break;
            case 2208:
                if (msg != null) {
                    // The instanceof check also rejects a null obj; in that case the profile is
                    // left as it is, but the screen still finishes.
                    if (msg.obj != null && msg.obj instanceof ChangePhoneNumberRequest.ChangeNumberResult) {
                        ChangePhoneNumberRequest.ChangeNumberResult result = (ChangePhoneNumberRequest.ChangeNumberResult) msg.obj;
                        String newNumber = result.getPhoneNumber();
                        // The new number is stored on the profile and persisted locally before the
                        // screen closes.
                        TFService.getTFInstance().getProfile().setPingerNumber(newNumber);
                        TFService.getTFInstance().updateProfileLocally();

                        AnalyticsEvent.named("change_number_successful").
                                to(AnalyticsEvent.AnalyticsEventKey.FB, UniqueIdHolder.uniqueIdProvider).log();

                    }
                }
                finish();
                break;

        }
        return super.onSuccessMessage(msg);
    }

    @Override
    public void onDismiss(DialogFragment dialog) {
        // Dismissing the unavailable-number dialog restarts the lookup, by the typed area code if
        // there is one, otherwise by the current location.
        if ("tag_number_is_unavailable".equals(dialog.getTag())) {
            showLoading();
            numberLookupTask = createAreaCodeTask();
            numberLookupTask.enqueue();
        }
    }

    @Override
    public boolean onErrorMessage(Message msg) {
        switch (msg.what) {
            case 1020:
                dismissFindingNumberDialog();
                showNetworkErrorAlert(msg);
                break;
            case 2094:
                // arg2 is only inspected when arg1 is -6. Case 125 logs but changes no view, so
                // the loader shown when the lookup started stays up.
                if (msg.arg1 == -6) {
                    switch (msg.arg2) {
                        case 100:
                            showNoNumbersForLocation();
                            AnalyticsEvent.named("User enters area code").to(UniqueIdHolder.uniqueIdProvider)
                                    .param("User enters area code", "parameter error (location)").log();
                            break;
                        case 122:
                            showNoNumbersForAreaCode();
                            AnalyticsEvent.named("User enters area code").to(UniqueIdHolder.uniqueIdProvider)
                                    .param("User enters area code", "numbers not available").log();
                            break;
                        case 123:
                            showInvalidAreaCode();
                            AnalyticsEvent.named("User enters area code").to(UniqueIdHolder.uniqueIdProvider).param("User enters area code", "area code invalid").log();
                            break;
                        case 125:
                            AnalyticsEvent.named("User enters area code").to(UniqueIdHolder.uniqueIdProvider).param("User enters area code", "location invalid").log();
                            break;
                        default:
                            showNoNumbersForAreaCode();
                            AnalyticsEvent.named("User enters area code").to(UniqueIdHolder.uniqueIdProvider).param("User enters area code", "other").log();
                            break;
                    }
                }
                // Cleared after every 2094 error, so a later success is only accepted once a new
                // lookup has been created.
                numberLookupTask = null;
                break;
            case 2095:
                if (msg.arg1 == -6) {
                    switch (msg.arg2) {
                        case 121:
                            // String.valueOf turns a null obj into the text "null" for the dialog.
                            runSafely(new AssignNumberSuccessErrorDialog(AssignNumber.this, String.valueOf(msg.obj)));
                            break;
                        case 122:
                            runSafely(new AssignNumberSelectionErrorDialog(AssignNumber.this));
                            break;
                        default:
                            runSafely(new AssignNumberGeneralErrorDialog(AssignNumber.this, String.valueOf(msg.obj)));
                            break;
                    }
                }
                break;
            case 2208:
                // Only an arg1 of -6 selects a change-number error dialog; any other arg1 shows
                // nothing here.
                if (msg.arg1 == -6) {
                    switch (msg.arg2) {
                        case 1807:
                            showErrorMessage(getString(R.string.account_not_verified));
                            break;

                        case 2106:
                            showErrorMessage(getString(R.string.error_phone_number_unavailable));
                            break;

                        case 2105:
                            showErrorMessage(getString(R.string.phone_number_not_valid));
                            break;

                        default:
                            showErrorMessage(getString(R.string.cannot_change_number_default));
                            break;
                    }
                }
        }

        return super.onErrorMessage(msg);
    }

    /**
     * Every change-number failure uses this one dialog type; only the text differs.
     */
    private void showErrorMessage(String message) {
        runSafely(new AssignNumberChangeNumberErrorDialog(AssignNumber.this, message));
    }

    @Override
    public void onDialogButtonClick(int which, DialogFragment dialog) {
        // Dispatches on the dialog's tag. Unmatched tags go to the superclass, and so do the
        // back-logout and already-set tags when the button isn't positive. A confirmation button
        // other than positive or negative does nothing.
        if ("confirmation_number".equals(dialog.getTag())) {
            switch (which) {
                case Dialog.BUTTON_POSITIVE:
                    // The progress dialog is shown first, so it is up while the claim or change
                    // request is enqueued; a 2095 or 2096 message dismisses it.
                    showFindingNumberDialog();
                    requestNumber();
                    break;
                case Dialog.BUTTON_NEGATIVE:
                    DialogHelper.dismissDialog(getSupportFragmentManager(), "confirmation_number");
                    break;
            }
        } else if ("logout_by_pressing_back".equals(dialog.getTag()) && which == Dialog.BUTTON_POSITIVE) {
            // Without the change_number extra, confirming back runs a logout task; with it, the
            // screen only finishes.
            if (!getIntent().getExtras().containsKey("change_number")) {
                trackBackFromScreen();
            } else {
                finish();
            }
        } else if ("tag_number_is_already_set".equals(dialog.getTag()) && which == Dialog.BUTTON_POSITIVE) {
            showFindingNumberDialog();
            // Runs as a background request while the finding dialog is showing.
            PhoneNumberInfoRequest phoneNumberInfoRequest = new PhoneNumberInfoRequest();
            phoneNumberInfoRequest.setBackground(true);
            phoneNumberInfoRequest.enqueue();
        } else if ("tag_general_error".equals(dialog.getTag())) {
            dismissFindingNumberDialog();
            if (getIntent().getExtras().containsKey("change_number")) {
                // In change-number mode this re-checks whether a change is allowed;
                // onRequestCompleted closes the screen when the 2207 result carries an
                // allowToChange other than 1.
                new VerifyPhoneChangeRequest().enqueue();
            }
        } else {
            super.onDialogButtonClick(which, dialog);
        }
    }

    @Override
    public void onCancel(DialogFragment dialog) {
        // Cancelling the progress dialog aborts the pending lookup and clears the reference, so
        // onSuccessMessage ignores any result that still arrives.
        if ("finding_your_free_number".equals(dialog.getTag())) {
            if (numberLookupTask != null) {
                numberLookupTask.cancel();
                numberLookupTask = null;
            }
        } else {
            super.onCancel(dialog);
        }
    }

    private void trackBackFromScreen() {
        TFActivity.LogoutTask logoutTask = new TFActivity.LogoutTask(true, "Back from AssignNumber Screen");
        Void[] params = new Void[0];
        // When the task is an AsyncTask, it is started through the instrumentation wrapper with an
        // empty parameter array.
        if (!(logoutTask instanceof AsyncTask)) {
            logoutTask.execute(params);
        } else {
            AsyncTaskInstrumentation.execute((AsyncTask) logoutTask, params);
        }
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Consumes the search key so it has no effect on this screen; other keys go to the
        // superclass.
        return keyCode == KeyEvent.KEYCODE_SEARCH || super.onKeyDown(keyCode, event);
    }

    protected void showNumberConfirmation(final String selectedNumber) {
        // The number is formatted for display. The positive button is handled in
        // onDialogButtonClick under the "confirmation_number" tag.
        DialogHelper.showDialog(
                getSupportFragmentManager(),
                DialogHelper.newNeutralButtonDialog(
                        getString(R.string.select_number_confirmation,
                                AppConfig.phoneFormatter.format(selectedNumber),
                                getString(R.string.brand_name)
                        ),
                        getString(R.string.select_number_title),
                        -1, getString(R.string.confirm), getString(R.string.cancel)
                ),
                "confirmation_number");
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        switch (view.getId()) {
            case R.id.et_code_area:
                // Only the Done action starts a lookup; returning false lets the default editor
                // handling run as well.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    showLoading();
                    requestNumbersForLocation((Location) null);
                }
                break;
        }
        return false;
    }

    private void requestNumbersByAreaCode() {
        final String areaCode = areaCodeField.getText().toString();

        // Invalid area codes are never requested; the field is tinted red and the message names
        // the rejected code.
        if (AppConfig.phoneValidator.isValid(areaCode)) {
            showLoading();
            numberLookupTask = new AvailablePhoneNumbersRequest(areaCode, 0);
            numberLookupTask.enqueue();
            AnalyticsEvent.named("User enters area code").to(UniqueIdHolder.uniqueIdProvider).
                    param("User enters area code", areaCode).log();
            AppLogger.getInstance().log(Level.INFO, "Requesting available phone numbers using area code.");
        } else {
            showInvalidAreaCode();
        }
    }

    /**
     * Formats each entry with phoneNumberFormatter, the same call that reduces the registered
     * number to an area code, and counts matches later in the list. Because the comparison is
     * strictly greater, the first code to reach the highest count wins ties. For codes 212, 646,
     * 212 the counts are 2, 1, 1, so 212 is returned. An empty list returns null.
     */
    private String findMostFrequentAreaCode() {
        int max = 0;
        String retString = null;
        String currentString;

        for (int i = 0; i < nearbyAreaCodes.size(); i++) {
            int count = 1;
            currentString = AppConfig.phoneNumberFormatter.format(nearbyAreaCodes.get(i));

            for (int j = i + 1; j < nearbyAreaCodes.size(); j++) {
                if (currentString.equals(AppConfig.phoneNumberFormatter.format(nearbyAreaCodes.get(j)))) {
                    count++;
                }
            }
            if (count > max) {
                max = count;
                retString = currentString;
            }
        }
        return retString;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_select_this_number:
                // The subclass hook runs before the selection is checked, even when nothing is
                // selected.
                onNumberRequestStarted();
                onNumberPicked();
                break;
            case R.id.code_area_clear_all:
                clearAreaCode();
                break;
        }
    }

    protected void clearAreaCode() {
        // Setting empty text fires the watcher. The null passed to showMessage leaves the list
        // empty with no message text.
        areaCodeField.setText("");
        areaCodeField.requestFocus();
        AppConfig.contactNameBinder.hideKeyboard(this, areaCodeField);
        showMessage((String) null);
        clearAreaCodeButton.setVisibility(View.INVISIBLE);
    }

    public void onNumberRequestStarted() {
        // do nothing
    }

    /**
     * The watcher calls this right after enqueuing a lookup, not when the response arrives.
     */
    public void onNumberRequestFinished() {
        // do nothing
    }

    /**
     * The user tapped "select this number": an empty selection is reported, any other number is
     * submitted.
     */
    public void onNumberPicked() {
        String phoneNumber = numberListAdapter.getSelectedNumber();
        if (!TextUtils.isEmpty(phoneNumber)) {
            submitNumber(phoneNumber);
        } else {
            onNoNumberSelected();
        }
    }

    /**
     * Asks the user to confirm the number; the confirmation's positive button requests it.
     */
    protected void submitNumber(String phoneNumber) {
        showNumberConfirmation(phoneNumber);
    }

    protected void onNoNumberSelected() {
        showNoPhoneSelectedError();
    }

    /**
     * Runs after the user confirms; by default it enqueues the claim or change request.
     */
    protected void requestNumber() {
        confirmSelectedNumber();
    }

    protected void dismissDialogs() {
        dismissFindingNumberDialog();
    }

    /**
     * Called when a valid area code typed in the field starts a lookup.
     */
    protected void onChangeAreaCode() {
    }

    /**
     * Hides the list and the message and shows only the loader; showMessage or showNumberList
     * replaces this state.
     */
    private void showLoading() {
        numberListView.setVisibility(View.GONE);
        emptyMessageView.setVisibility(View.GONE);
        loaderLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the list empty, with the message as its empty view, so the text appears in the list's
     * place. The select button and separator are hidden because there is nothing to pick.
     */
    private void showMessage(final String text) {
        selectNumberButton.setVisibility(View.GONE);
        separatorView.setVisibility(View.GONE);
        loaderLayout.setVisibility(View.GONE);
        numberListView.setVisibility(View.VISIBLE);
        numberListAdapter.setNumbers(null);
        emptyMessageView.setText(text);
        numberListView.setEmptyView(emptyMessageView);
    }

    protected void showNumberList() {
        AppConfig.contactNameBinder.showKeyboard(this, areaCodeField);
        loaderLayout.setVisibility(View.GONE);
        selectNumberButton.setVisibility(View.VISIBLE);
        separatorView.setVisibility(View.VISIBLE);
        emptyMessageView.setVisibility(View.GONE);
        numberListView.setVisibility(View.VISIBLE);
        // Re-setting the adapter makes the list bind again after showMessage passed null to
        // setNumbers.
        numberListView.setAdapter(numberListAdapter);
    }

    private void restoreAreaCodeField() {
        // Only an empty field is filled, so an area code the user typed stays in place; the
        // derived code is null when the list was empty.
        if (TextUtils.isEmpty(areaCodeField.getText().toString())) {
            areaCodeField.setText(findMostFrequentAreaCode());
            if (TextUtils.isEmpty(initialAreaCode)) {
                initialAreaCode = areaCodeField.getText().toString();
            }
        }
        updateClearButtonVisibility();

        // Reattached only after the text is set, so writing the derived code doesn't start another
        // lookup; this pairs with the removal in onSuccessMessage.
        areaCodeField.addTextChangedListener(areaCodeWatcher);
    }

    private void updateClearButtonVisibility() {
        clearAreaCodeButton.setVisibility(areaCodeField.getText().length() > 0 ? View.VISIBLE : View.INVISIBLE);
    }

    protected void showNoPhoneSelectedError() {
        DialogHelper.showDialog(
                getSupportFragmentManager(),
                DialogHelper.newMessageDialog(getString(R.string.no_phone_number_selected_error), getString(R.string.pick_your_number)),
                "no_phone_selected");
    }

    private void showNoNumbersForAreaCode() {
        // The message is built before the field is cleared, so it names the area code that had no
        // numbers; clearing the text also fires the watcher.
        showMessage(getString(R.string.no_numbers_available_with_area_code, areaCodeField.getText().toString()));
        AppConfig.contactNameBinder.hideKeyboard(this, areaCodeField);
        areaCodeField.setText("");
        clearAreaCodeButton.setVisibility(View.INVISIBLE);
    }

    private void showInvalidAreaCode() {
        showMessage(getString(R.string.invalid_area_code, areaCodeField.getText().toString()));
        AppConfig.contactNameBinder.hideKeyboard(this, areaCodeField);
        // Marks the area invalid so onResume keeps the tint; the next edit clears both in the
        // watcher's onTextChanged.
        validArea = false;
        areaCodeField.getBackground().mutate().setColorFilter(getResources().getColor(R.color.red_lighter),
                PorterDuff.Mode.SRC_ATOP);
    }

    private void showNoNumbersForLocation() {
        showMessage(getString(R.string.no_numbers_available_with_location));
        AppConfig.contactNameBinder.hideKeyboard(this, areaCodeField);
    }

    private void refreshNumberList() {
        // The adapter's numbers become the source of the derived area code in
        // restoreAreaCodeField.
        nearbyAreaCodes = numberListAdapter.getNumbers();
        restoreAreaCodeField();
        showNumberList();
    }

    private void prefillAreaCodeFromProfile() {
        // Reads the profile directly. An empty formatted result leads to the no-numbers message,
        // with focus on the field.
        String areaCode = AppConfig.phoneNumberFormatter.format(TFService.getTFInstance().getProfile().getRegisteredNumber());
        if (!TextUtils.isEmpty(areaCode)) {
            // This setText fires the watcher attached in bindListeners, which starts a lookup if
            // the code validates.
            areaCodeField.setText(areaCode);
            if (TextUtils.isEmpty(initialAreaCode)) {
                initialAreaCode = areaCode;
            }
        } else {
            showMessage(getString(R.string.no_numbers_available_with_location));
            areaCodeField.requestFocus();
            AppConfig.contactNameBinder.hideKeyboard(this, areaCodeField);
        }
    }

    private AvailablePhoneNumbersRequest createAreaCodeTask() {
        // Prefers the typed area code; only an empty field falls back to the current location,
        // which FusedLocationHelper can return as null.
        return !TextUtils.isEmpty(areaCodeField.getText().toString())
                ? new AvailablePhoneNumbersRequest(areaCodeField.getText().toString(), 0)
                : new AvailablePhoneNumbersRequest(FusedLocationHelper.getLocation());
    }

    private void showNoNetworkError() {
        showMessage(getString(R.string.error_no_network));
    }

    public void confirmSelectedNumber() {
        // The number is first converted to E.164 and then passed through formatE164 with true;
        // both request types receive this result.
        String num = AppConfig.phoneFormatter.toE164(numberListAdapter.getSelectedNumber());
        String formattedNum = AppConfig.phoneNumberFormatter.formatE164(num, true);
        // The change_number extra selects between claiming a first number and changing an existing
        // one; only the claim path logs the analytics event.
        if (!getIntent().getExtras().containsKey("change_number")) {
            // started_from_registration defaults to false when the intent lacks it.
            PhoneNumberVerificationRequest postPhoneNumberTask = new PhoneNumberVerificationRequest(formattedNum, getIntent().getBooleanExtra("started_from_registration", false));
            postPhoneNumberTask.setBackground(true);
            postPhoneNumberTask.enqueue();
            AnalyticsEvent.named("REG9d: user chooses \"get this number\"").to(UniqueIdHolder.uniqueIdProvider).log();
        } else {
            ChangePhoneNumberRequest changePhoneNumberRequest = new ChangePhoneNumberRequest(formattedNum);
            changePhoneNumberRequest.setBackground(true);
            changePhoneNumberRequest.enqueue();
        }
    }

    /**
     * Finishes the assignment bookkeeping before leaving. The inbox receives the original
     * started_from_login flag, and receives as started_from_registration whether the verification
     * result says a code was sent.
     */
    public void navigateToInbox(final Message msg) {
        onNumberAssigned();
        PhoneNumberVerificationRequest.VerificationResult result = (PhoneNumberVerificationRequest.VerificationResult) msg.obj;
        Intent i = new Intent(this, InboxActivity.class);
        i.putExtra("started_from_login", getIntent().getBooleanExtra("started_from_login", false));
        i.putExtra("started_from_registration", result.isCodeSent());

        AppConfig.purchaseLoggerLocator.launchActivity(this, i);
    }

    /**
     * Names the typed area code, or the registered number's when the field is empty, then lists at
     * most five suggestions: commas between them, "or" before the last and a final period. For
     * 201, 973, 908 the loop appends "201, ", "973 or ", "908."; a single code gets only ".". It
     * also marks the area invalid and tints the field.
     */
    private String buildNearbyAreaCodesMessage(List<String> areaCodes) {
        String areaCode = !TextUtils.isEmpty(areaCodeField.getText().toString())
                ? areaCodeField.getText().toString()
                : AppConfig.phoneNumberFormatter.format(TFService.getTFInstance().getProfile().getRegisteredNumber());
        validArea = false;
        areaCodeField.getBackground().mutate().setColorFilter(getResources().getColor(R.color.red_lighter),
                PorterDuff.Mode.SRC_ATOP);

        StringBuilder buffer = new StringBuilder(getString(R.string.suggest_nearby_area_codes, areaCode));
        int nearbyAreaCodesCount = areaCodes.size() <= 5 ? areaCodes.size() : 5;

        buffer.append(" ");

        for (int i = 0; i < nearbyAreaCodesCount; i++) {
            buffer.append(areaCodes.get(i));
            buffer.append(i == nearbyAreaCodesCount - 2 ?
                    " or " :
                    i == nearbyAreaCodesCount - 1 ? "." : ", ");
        }

        return buffer.toString();
    }

    private void showNearbyAreaCodes(List<String> nearbyAreaCodes) {
        showMessage(buildNearbyAreaCodesMessage(nearbyAreaCodes));

        linkNearbyAreaCodes(nearbyAreaCodes);

        AppConfig.contactNameBinder.hideKeyboard(this, areaCodeField);
    }

    /**
     * Makes each listed code clickable in the empty view (the first five, matching the message) by
     * locating its first occurrence in the current text. A click writes that code into the field,
     * and the watcher starts a lookup if it validates.
     */
    private void linkNearbyAreaCodes(List<String> nearbyAreaCodes) {
        int nearbyAreaCodesCount = nearbyAreaCodes.size() <= 5 ? nearbyAreaCodes.size() : 5;
        for (int i = 0; i < nearbyAreaCodesCount; i++) {
            String areaCode = nearbyAreaCodes.get(i);
            SpannableString clickableLink = SpannableString.valueOf(emptyMessageView.getText());
            AppConfig.contactNameBinder.setClickableSpan(emptyMessageView,
                    clickableLink,
                    clickableLink.toString().indexOf(areaCode),
                    clickableLink.toString().indexOf(areaCode) + areaCode.length(),
                    new NearbyAreaClickListener(areaCode),
                    false);
        }
        // LinkMovementMethod is what routes taps on the text to the clickable spans.
        emptyMessageView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onRequestCompleted(Request baseRequest, Message msg) {
        super.onRequestCompleted(baseRequest, msg);
        // The superclass always runs first; only successful completions are inspected after it.
        if (!MessageDescriptions.isError(msg)) {
            switch (msg.what) {
                case 2207:
                    if (msg.obj instanceof VerifyPhoneChangeRequest.PhoneChangeResult) {
                        int allowToChange = ((VerifyPhoneChangeRequest.PhoneChangeResult) msg.obj).getAllowToChange();
                        // Any allowToChange other than 1 closes the screen.
                        if (allowToChange != 1) {
                            finish();
                        }
                    }
            }
        }
    }

    /**
     * Any edit first clears the invalid tint. Once the text passes phoneValidator, a lookup by
     * area code starts between the onChangeAreaCode and onNumberRequestFinished hooks. The clear
     * button is shown only while the field has text.
     */
    private class AreaCodeWatcher implements TextWatcher {

        public void afterTextChanged(final Editable editable) {
            if (AppConfig.phoneValidator.isValid(areaCodeField.getText().toString())) {
                onChangeAreaCode();
                showLoading();
                // A null location routes to requestNumbersByAreaCode, which validates again and
                // calls showLoading a second time.
                requestNumbersForLocation((Location) null);
                onNumberRequestFinished();
            }
            updateClearButtonVisibility();
        }

        public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
        }

        public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
            validArea = true;
            areaCodeField.getBackground().clearColorFilter();
        }
    }

    /**
     * Each link holds its own area code; writing it into the field lets the watcher start the
     * lookup.
     */
    private class NearbyAreaClickListener implements View.OnClickListener {

        private String areaCode;

        public NearbyAreaClickListener(String areaCode) {
            this.areaCode = areaCode;
        }

        @Override
        public void onClick(View view) {
            areaCodeField.setText(areaCode);
        }
    }
}
