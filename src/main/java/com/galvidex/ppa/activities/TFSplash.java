/*
 * Picks the first screen to open at launch. On a device with no session or current account, it
 * first gathers a device account lookup and a country code. launchFlow either proceeds at once
 * when a session or current account exists, or shows the splash layout, sends a UdidRequest and
 * finds a country from stored preferences or from a CountryRequest. onSuccessMessage records each
 * reply, and proceedIfReady calls proceed only once the UDID flag, a country code and the 2115
 * reply are all present. buildLaunchIntent chooses the target from deep links, notification
 * extras, call and share actions, or account and signup state, and sets the back-stack flags.
 */
package com.galvidex.ppa.activities;

import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.galvidex.common.activities.base.Splash;
import com.galvidex.common.app.PingerApplication;
import com.galvidex.ppa.R;
import com.galvidex.textfree.call.activities.CreateAccount;
import com.galvidex.textfree.call.activities.Welcome;
import com.galvidex.textfree.call.activities.base.AssignNumber;
import com.galvidex.ppa.app.TFApplication;
import com.galvidex.ppa.voice.managers.VoiceManager;

import java.util.logging.Level;

import internal.AccountData;
import internal.AnalyticsTracker;
import app.core.AppLogger;
import internal.AppSession;
import app.core.Assertions;
import app.core.BuildFlags;
import internal.CommonUtils;
import internal.Contact;
import internal.ContactsRepository;
import internal.ConversationAnalytics;
import internal.CountryInfo;
import internal.CountryManager;
import internal.CountryRequest;
import internal.DeepLinkAction;
import internal.DeviceInfo;
import internal.ErrorUtils;
import internal.LocationProvider;
import internal.NotificationController;
import internal.PreferenceStore;
import internal.RequestManager;
import internal.StartupState;
import internal.UdidRequest;
import internal.UserPreferences;

public class TFSplash extends Splash {
    /**
     * Byte table read only by decodeString.
     */
    private static final byte[] encodedKey = new byte[]{(byte) 90, (byte) 79, (byte) 118, (byte) -48, (byte) -17, (byte) 17, (byte) -6};
    private static int magicValue = 186;
    /**
     * Country code gathered at startup. It is set from stored preferences in launchFlow or from
     * the 1042 reply, forced to "US" in proceedIfReady when the country is unsupported, and
     * defaulted to "US" for the Welcome screen when empty.
     */
    private String countryCode;
    /**
     * Set by the 2115 reply; proceedIfReady waits until it is true.
     */
    private boolean countryReady;
    /**
     * Launch time in milliseconds, used only in the elapsed-time log lines.
     */
    private long startTime;

    // Decodes an encoded string from the bytes of encodedKey.
    private static String decodeString(int lengthIndex, int offset, int seed) {
        int length = 4 - lengthIndex * 4;
        byte[] data = TFSplash.encodedKey;
        int index = offset + 4;
        int position = -1;
        int value = 116 - seed * 2;
        byte[] bytes = new byte[length];
        int last = length - 1;
        if (data == null) {
            value = value + last + 2;
        }
        // Each pass stores the running value as the next byte and then adds the next encodedKey
        // byte plus 2, starting at index offset + 5. The loop returns once the last byte is
        // written. new String(bytes, 0) turns each byte into a char whose high byte is 0.
        while (true) {
            position++;
            bytes[position] = (byte) value;
            index++;
            if (position == last) {
                return new String(bytes, 0);
            }
            value = value + data[index] + 2;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recorded before any request is sent, so the logged elapsed times cover the whole
        // startup.
        this.startTime = System.currentTimeMillis();
        // Handlers are registered before launchFlow sends its requests, so the replies have a
        // listener.
        registerCallbacks();
        launchFlow();
    }

    @Override
    protected boolean hasMOS() {
        return false;
    }

    @Override
    protected Dialog createMOS() {
        return null;
    }

    @Override
    protected boolean fromNotification() {
        return false;
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so buildLaunchIntent reads the new one, then reruns the
        // launch flow.
        setIntent(intent);
        launchFlow();
    }

    private void registerCallbacks() {
        RequestManager.getInstance().registerHandler(1023, this, -1);
        RequestManager.getInstance().registerHandler(2115, this, Integer.MIN_VALUE);
    }

    protected void launchFlow() {
        // A logged-in session or a stored current account skips the splash wait: the service is
        // initialized if it is not yet, and proceed runs right away.
        if (AppSession.getInstance().isLoggedIn() || AppSession.getInstance().getAccountStore().getCurrentAccount() != null) {
            if (!AppSession.getServiceState().isInitialized()) {
                AppSession.getInstance().initService();
            }
            proceed();
            return;
        }
        // The launch event is logged only while the session's launch-tracked flag is unset;
        // trackLaunch then sets that flag.
        if (!AppSession.getInstance().isLaunchTracked()) {
            trackLaunch("launcher/recents");
        }
        setContentView(R.layout.splash);
        new UdidRequest(DeviceInfo.getInstance().getDeviceId()).send();
        CountryManager.preload();
        // The country is looked up in order: the stored code, then the detected code, then a
        // server CountryRequest. Finding a stored code returns early without sending a request.
        String simCountry = UserPreferences.getInstance().getCountryCode();
        if (!TextUtils.isEmpty(simCountry)) {
            this.countryCode = simCountry;
            return;
        }
        simCountry = UserPreferences.getInstance().getDetectedCountryCode();
        if (!TextUtils.isEmpty(simCountry)) {
            this.countryCode = simCountry;
            return;
        }
        Location location = LocationProvider.getInstance().getLastLocation();
        CountryRequest countryRequest;
        // With a last known location, the request carries its coordinates; otherwise a plain
        // request is sent and a new location is requested.
        if (location != null) {
            countryRequest = new CountryRequest(location.getLatitude(), location.getLongitude());
        } else {
            countryRequest = new CountryRequest();
            LocationProvider.getInstance().requestLocation();
        }
        countryRequest.send();
    }

    @Override
    protected Intent buildLaunchIntent() {
        // showMos is true for a handled deep link. Otherwise it equals withoutData, which turns
        // false only for a logged-in launch whose intent carries a data URI.
        boolean showMos;
        boolean withoutData = true;
        boolean bringToFront = false;
        Intent intent = getIntent();
        if (handleDeepLink(intent)) {
            showMos = true;
        } else {
            if (AppSession.getInstance().isLoggedIn()) {
                if (intent.getData() != null) {
                    withoutData = false;
                }
                NotificationController notificationManager = NotificationController.getInstance();
                boolean handledNotification = false;
                if (intent.hasExtra("from_notification")) {
                    // landing_screen 1 points the same intent at Recents. Value 2 builds a
                    // Conversation intent that copies all the original extras and sets
                    // bringToFront. Value 3 opens CallScreen only during an active call and
                    // otherwise cancels the call notification. Any unhandled value falls back to
                    // Recents or MainScreen.
                    switch (getIntent().getIntExtra("landing_screen", -1)) {
                        case 1:
                            intent.setClass(PingerApplication.getInstance(), Recents.class);
                            handledNotification = true;
                            break;
                        case 2:
                            ConversationAnalytics.setEntryPoint("notification tray");
                            intent = new Intent(this, Conversation.class);
                            intent.putExtra("from_notification", true);
                            intent.putExtras(getIntent());
                            handledNotification = true;
                            bringToFront = true;
                            break;
                        case 3:
                            if (VoiceManager.getInstance().hasActiveCall()) {
                                intent.setClass(this, CallScreen.class);
                                handledNotification = true;
                                break;
                            }
                            notificationManager.cancelCallNotification();
                            break;
                    }
                    // A handled notification keeps its from_notification extra, while the fallback
                    // intents are new and carry no extras from the original.
                    if (handledNotification) {
                        intent.putExtra("from_notification", true);
                    } else if (UserPreferences.getInstance().shouldShowRecents()) {
                        intent = new Intent(this, Recents.class);
                    } else {
                        intent = new Intent(this, MainScreen.class);
                    }
                    trackLaunch("notification tray");
                } else if (!TextUtils.isEmpty(intent.getAction()) && intent.getAction().equals("android.intent.action.CALL")) {
                    // Normalizes the number from the data URI, looks up the contact by that
                    // address, and passes the contact's address id to CallScreen.
                    String number = CommonUtils.normalizePhoneNumber(intent.getData().getSchemeSpecificPart());
                    Contact contact = ContactsRepository.getInstance().findByAddress(number).getContact();
                    intent = new Intent(this, CallScreen.class);
                    intent.putExtra("contact_address_id", contact.getAddress().getId());
                } else if (!TextUtils.isEmpty(intent.getAction()) && intent.getAction().equals("android.intent.action.SENDTO")) {
                    String smsNumber = CommonUtils.normalizePhoneNumber(getIntent().getData().getSchemeSpecificPart());
                    // An empty or invalid number falls back to Recents or MainScreen. A valid
                    // number opens Conversation with the address, the sms_body text under the key
                    // built by decodeString when that text is not empty, and finish_all.
                    if (TextUtils.isEmpty(smsNumber) || !CommonUtils.isValidPhoneNumber(smsNumber)) {
                        if (UserPreferences.getInstance().shouldShowRecents()) {
                            intent = new Intent(this, Recents.class);
                        } else {
                            intent = new Intent(this, MainScreen.class);
                        }
                    } else {
                        intent = new Intent(this, Conversation.class);
                        intent.putExtra("address", smsNumber);
                        String body = getIntent().getStringExtra("sms_body");
                        if (!TextUtils.isEmpty(body)) {
                            intent.putExtra(decodeString(0, -1, 0), body);
                        }
                        intent.putExtra("finish_all", true);
                    }
                } else if (!TextUtils.isEmpty(intent.getAction()) && intent.getAction().equals("android.intent.action.SEND")) {
                    // The TEXT extra is checked first, then STREAM. Either one opens
                    // SearchContacts in mode 1 with that content, and a share with neither falls
                    // back to Recents or MainScreen.
                    if (intent.getExtras() == null || !intent.getExtras().containsKey("android.intent.extra.TEXT")) {
                        if (intent.getExtras() == null || !intent.getExtras().containsKey("android.intent.extra.STREAM")) {
                            if (UserPreferences.getInstance().shouldShowRecents()) {
                                intent = new Intent(this, Recents.class);
                            } else {
                                intent = new Intent(this, MainScreen.class);
                            }
                        } else {
                            String uri = intent.getExtras().get("android.intent.extra.STREAM").toString();
                            intent = new Intent(this, SearchContacts.class);
                            intent.putExtra("mode", 1);
                            intent.putExtra("picture_uri", uri);
                            intent.putExtra("finish_all", true);
                        }
                    } else {
                        String text = intent.getExtras().getString("android.intent.extra.TEXT");
                        intent = new Intent(this, SearchContacts.class);
                        intent.putExtra("mode", 1);
                        intent.putExtra(decodeString(0, -1, 0), text);
                        intent.putExtra("finish_all", true);
                    }
                } else {
                    // Any other logged-in launch opens the default screen and is tracked as a
                    // launcher start.
                    intent = defaultLaunchIntent();
                    intent.putExtra("finish_all", true);
                    trackLaunch("launcher/recents");
                }
            } else if (AppSession.getInstance().isLoginInProgress()) {
                // While a login is in progress, the default screen opens without tracking the
                // launch.
                intent = defaultLaunchIntent();
                intent.putExtra("finish_all", true);
            } else if (StartupState.getInstance().getProfile().getUsername() == null) {
                // With no username, a pending account creation opens CreateAccount and a pending
                // login opens Login. If there are no stored accounts, or neither a device nor a
                // current account, Welcome opens. Otherwise a supported stored country leads to
                // Login or CreateAccount, and an unsupported one to Welcome.
                if (UserPreferences.getInstance().isAccountCreationPending()) {
                    intent = new Intent(this, CreateAccount.class);
                } else if (UserPreferences.getInstance().isLoginPending()) {
                    intent = new Intent(this, Login.class);
                } else if (PreferenceStore.getAccounts().getAll().isEmpty() || (AppSession.getInstance().getAccountStore().getDeviceAccount() == null && AppSession.getInstance().getAccountStore().getCurrentAccount() == null)) {
                    intent = new Intent(this, Welcome.class);
                    // Welcome gets the stored country code if there is one, else the gathered
                    // countryCode, else "US".
                    if (TextUtils.isEmpty(UserPreferences.getInstance().getCountryCode())) {
                        if (TextUtils.isEmpty(this.countryCode)) {
                            this.countryCode = "US";
                        }
                    } else {
                        this.countryCode = UserPreferences.getInstance().getCountryCode();
                    }
                    intent.putExtra("extra_country_code", this.countryCode);
                    if (!AppSession.getInstance().isLaunchTracked()) {
                        trackLaunch("launcher/recents");
                    }
                } else if (hasValidCountry()) {
                    // Login needs a current account, or a device account with a username or a
                    // phone number; without either, CreateAccount opens.
                    if (AppSession.getInstance().getAccountStore().getCurrentAccount() != null || (AppSession.getInstance().getAccountStore().getDeviceAccount() != null && (AppSession.getInstance().getAccountStore().getDeviceAccount().hasUsername() || AppSession.getInstance().getAccountStore().getDeviceAccount().hasPhoneNumber()))) {
                        intent = new Intent(this, Login.class);
                    } else {
                        intent = new Intent(this, CreateAccount.class);
                    }
                    if (!AppSession.getInstance().isLaunchTracked()) {
                        trackLaunch("launcher/recents");
                    }
                } else {
                    intent = new Intent(this, Welcome.class);
                    if (TextUtils.isEmpty(UserPreferences.getInstance().getCountryCode())) {
                        if (TextUtils.isEmpty(this.countryCode)) {
                            this.countryCode = "US";
                        }
                    } else {
                        this.countryCode = UserPreferences.getInstance().getCountryCode();
                    }
                    intent.putExtra("extra_country_code", this.countryCode);
                    if (!AppSession.getInstance().isLaunchTracked()) {
                        trackLaunch("launcher/recents");
                    }
                }
            } else if (TextUtils.isEmpty(StartupState.getInstance().getProfile().getPassword())) {
                // A username with an empty password opens CreateAccount.
                intent = new Intent(this, CreateAccount.class);
                if (!AppSession.getInstance().isLaunchTracked()) {
                    trackLaunch("launcher/recents");
                }
            } else {
                // With both a username and a password, a stored key_new_user flag opens
                // AssignNumber with do_not_finish and the selected zip when one is stored;
                // otherwise Login opens.
                if (PreferenceStore.getDefault().getBoolean("key_new_user")) {
                    intent = new Intent(this, AssignNumber.class);
                    intent.putExtra("do_not_finish", true);
                    if (PreferenceStore.getDefault().getString("selected_zip", null) != null) {
                        intent.putExtra("key_zip", PreferenceStore.getDefault().getString("selected_zip", null));
                    }
                } else {
                    intent = new Intent(this, Login.class);
                }
                if (!AppSession.getInstance().isLaunchTracked()) {
                    trackLaunch("launcher/recents");
                }
                intent.putExtra("finish_all", true);
            }
            showMos = withoutData;
        }
        if (showMos) {
            intent.putExtra(KEY_SHOW_MOS, true);
        }
        // setFlags replaces any flags already on the intent, including those of an original intent
        // that was pointed at a new class. A notification conversation gets CLEAR_TOP only; every
        // other target also gets SINGLE_TOP.
        if (bringToFront) {
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        return intent;
    }

    private boolean handleDeepLink(Intent intent) {
        Assertions.check(BuildFlags.DEBUG && intent != null, "Intent is null...");
        Uri data = intent.getData();
        // Only URIs whose scheme is in appIdentifiers and whose host matches are handled; the
        // "action" query parameter selects the DeepLinkAction.
        if (data != null && TFApplication.appIdentifiers.contains(data.getScheme()) && "www.messenger.example".equals(data.getHost())) {
            DeepLinkAction action = DeepLinkAction.fromString(data.getQueryParameter("action"));
            if (action == null) {
                return false;
            }
            // A link is used only when the action's logged-in requirement matches the session.
            // Logged-in actions open Recents or MainScreen, and OPEN_REGISTRATION opens
            // CreateAccount. A mismatch or an unknown action returns false, so normal routing
            // runs.
            if (action.getHasToLoggedIn() == AppSession.getInstance().isLoggedIn()) {
                if (action.getHasToLoggedIn()) {
                    if (UserPreferences.getInstance().shouldShowRecents()) {
                        intent.setClass(this, Recents.class);
                    } else {
                        intent.setClass(this, MainScreen.class);
                    }
                } else {
                    switch (action) {
                        case OPEN_REGISTRATION:
                            intent.setClass(this, CreateAccount.class);
                            break;
                        default:
                            Assertions.check(BuildFlags.DEBUG, "This will never happen...");
                            break;
                    }
                }
                return true;
            }
        }
        return false;
    }

    private boolean hasValidCountry() {
        // Checks the stored preference code, not the countryCode field.
        return CountryManager.getInstance().getCountry(UserPreferences.getInstance().getCountryCode()).isSupported();
    }

    private void trackLaunch(String src) {
        // Logs the launch event with its source, then sets the session flag that the callers check
        // before tracking again.
        AnalyticsTracker.getInstance().logEvent("Launches App", "from", src, true);
        AppSession.getInstance().setLaunchTracked(true);
    }

    @Override
    public boolean onErrorMessage(Message msg) {
        // For 1028, 2004 and 2005, a final error is consumed by returning true and the base class
        // is not called. For any other code, a final error logs the elapsed time and proceeds
        // without waiting for the other replies. Errors that are not final go to the base class.
        switch (msg.what) {
            case 1028:
            case 2004:
            case 2005:
                if (ErrorUtils.isFinalError(msg)) {
                    return true;
                }
                break;
            default:
                if (ErrorUtils.isFinalError(msg)) {
                    AppLogger.getInstance().log(Level.INFO, "TFSplash onErrorMessage moving on after: " + (System.currentTimeMillis() - this.startTime));
                    proceed();
                }
                break;
        }
        return super.onErrorMessage(msg);
    }

    @Override
    protected void onLogoutConfirmed() {
        // Confirming a logout continues the launch through proceed.
        proceed();
    }

    @Override
    public boolean onSuccessMessage(Message msg) {
        switch (msg.what) {
            case 1023:
                // Sets startup flag bit 1, which proceedIfReady requires, stores a device account
                // when the reply reports one, and initializes the service if needed.
                UdidRequest.UdidResult udid = (UdidRequest.UdidResult) msg.obj;
                StartupState.getInstance().addFlag(1);
                if (udid.hasAccount()) {
                    AppSession.getInstance().getAccountStore().setDeviceAccount(new AccountData.DeviceAccount(udid.getUsername(), udid.getPassword(), udid.getPhoneNumber(), udid.getAccountId()));
                }
                if (!AppSession.getServiceState().isInitialized()) {
                    AppSession.getInstance().initService();
                }
                AppLogger.getInstance().log(Level.INFO, "TFSplash got UDID and init service after: " + (System.currentTimeMillis() - this.startTime));
                proceedIfReady();
                break;
            case 1042:
                AppLogger.getInstance().log(Level.INFO, "TFSplash found CC after: " + (System.currentTimeMillis() - this.startTime));
                // Stores the country code from the server's country reply.
                this.countryCode = ((CountryRequest.CountryResult) msg.obj).getCountryCode();
                proceedIfReady();
                break;
            case 2115:
                // Marks the country data as ready, the last of the three conditions that
                // proceedIfReady checks.
                this.countryReady = true;
                proceedIfReady();
                break;
        }
        return super.onSuccessMessage(msg);
    }

    private synchronized void proceedIfReady() {
        // Proceeds only when the UDID flag, a non-empty country code and countryReady are all
        // present, in whichever order the replies arrive. An unsupported country or a US code is
        // saved as "US", while a supported non-US code is saved unchanged before proceed runs.
        if ((StartupState.getInstance().getFlags() & 1) == 1 && !TextUtils.isEmpty(this.countryCode) && this.countryReady) {
            CountryInfo info = CountryManager.getInstance().getCountry(this.countryCode);
            if (!info.isSupported() || "US".equals(info.getCode())) {
                this.countryCode = "US";
            }
            UserPreferences.getInstance().setCountryCode(this.countryCode);
            AppLogger.getInstance().log(Level.INFO, "TFSplash got both UDID & CC moving on after: " + (System.currentTimeMillis() - this.startTime));
            proceed();
        }
    }

    private Intent defaultLaunchIntent() {
        // Recents when the user preference asks for it, otherwise MainScreen.
        if (UserPreferences.getInstance().shouldShowRecents()) {
            return new Intent(this, Recents.class);
        }
        return new Intent(this, MainScreen.class);
    }
}
