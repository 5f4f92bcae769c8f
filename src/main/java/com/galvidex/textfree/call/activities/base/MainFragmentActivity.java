/*
 * Shared base for the app's main screens. It turns launch and new intents into navigation, sends
 * one-time registration analytics, fills in a default country code and drives the rate-us flow.
 * handleIntent runs from onCreate and ends in routeDeepLink, and onNewIntent calls routeDeepLink
 * directly, so links are routed both on first launch and when the activity is reused.
 * routeDeepLink resolves the intent's data URI into one of three kinds of action, or falls back to
 * a dial-address extra. The rating flow runs from server message 2192 to the rate-us dialog, then
 * onRatingSelected, then a follow-up dialog whose tag carries the stars and is read in
 * onDialogButtonClick.
 */
package com.galvidex.textfree.call.activities.base;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.widget.Toast;

import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;
import com.galvidex.common.logger.ServerLogger;
import com.galvidex.common.store.Preferences;
import com.galvidex.ppa.R;
import com.galvidex.textfree.call.activities.DialpadActivity;
import com.galvidex.textfree.call.activities.HelpActivity;
import com.galvidex.textfree.call.activities.ManageItemsActivity;
import com.galvidex.textfree.call.activities.Options;
import com.galvidex.textfree.call.activities.SearchContacts;
import com.galvidex.textfree.call.activities.SupportLogin;
import com.galvidex.textfree.call.app.TFApplication;
import com.galvidex.textfree.call.app.TFService;
import com.galvidex.textfree.call.billing.product.SubscriptionProduct;
import com.galvidex.textfree.call.util.FlavoredLinkHandler;

import java.util.logging.Level;

import app.core.AnalyticsEvent;
import app.core.AppConfig;
import app.core.AppLogger;
import app.core.ActionType;
import app.core.AnalyticsHelper;
import app.core.BsmConversationOpenTask;
import app.core.BuildFlags;
import app.core.ConversationOpenTask;
import app.core.DeepLinkDestination;
import app.core.DeepLinks;
import app.core.DialogHelper;
import app.core.EventBus;
import app.core.GcmRegistrar;
import app.core.NavigationAction;
import app.core.Preconditions2;
import app.core.ProfileSettings;
import app.core.SendInviteMessageRequest;
import app.core.SharedActionTarget;
import app.core.UniqueIdHolder;

/**
 * Implements the rating listener so the rate-us dialog reports the chosen stars back through
 * onRatingSelected.
 */
public abstract class MainFragmentActivity extends BaseActionBarFragmentActivity implements DialogHelper.RateUsDialog.RatingListener {
   
    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        // handleIntent runs only after super.onCreate has set the activity up, because it may show
        // dialogs and start activities.
        handleIntent(getIntent());

        // The pending flag is cleared right after sending, so the "Enter app" event, and the
        // tablet event, go out once per pending registration rather than on every recreation of
        // the activity.
        if (Preferences.appPrefs.registrationPrefs.isPending()) {
            AnalyticsEvent.create("Registration Revised").withId(UniqueIdHolder.uniqueIdProvider).withParam("Registration Revised", "Enter app").send();
            if (AppConfig.PhoneValidator.isTablet(this)) {
                AnalyticsEvent.create("Pad").withId(UniqueIdHolder.uniqueIdProvider).send();
            }
            Preferences.appPrefs.registrationPrefs.setPending(false);
        }
    }
    
    @Override
    protected void onStart(){
      super.onStart();
      // Only the flag is set here; no event is sent when it flips.
      if(!TFService.getTFInstance().isLaunchEventLogged()){
        TFService.getTFInstance().setLaunchEventLogged(true);
      }
      // Runs on every start but writes only while the stored code is empty. A null profile gives
      // "US"; a profile code of "CA" gives "CA"; an empty profile code also falls back to "US".
      if(TextUtils.isEmpty(Preferences.appPrefs.countryPrefs.getCountryCode())){
          String countryCode = "US";
          
          if(TFService.getTFInstance().getProfile() != null && !TextUtils.isEmpty(TFService.getTFInstance().getProfile().getCountryCode())) {
            countryCode = TFService.getTFInstance().getProfile().getCountryCode();
          }
          
          AppLogger.getInstance().log(Level.INFO, "User has not selected a CC. Setting profile cc: " + countryCode);
          Preferences.appPrefs.countryPrefs.setCountryCode(countryCode);
      }
    }
    
    @Override
    protected void onNewIntent( Intent intent ) {
        super.onNewIntent(intent);
        // The new intent is passed in explicitly, because getIntent() still returns the original
        // launch intent unless setIntent is called.
        routeDeepLink(intent);
    }
    
    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
        switch (requestCode) {
        // 1028 is the request code used when sync settings are opened from the missing-account
        // dialog. If the account is still empty on return, the same dialog is shown again under
        // the same tag; otherwise registration is requested.
        case 1028:
            if (android.text.TextUtils.isEmpty(AppConfig.AccountHelper.getAccount())) {
                DialogHelper.showDialog(
                        getSupportFragmentManager(),
                        DialogHelper.newNeutralButtonDialog(getString(R.string.message_account_missing), getString(R.string.title_account_missing), -1, getString(R.string.button_show_me), getString(R.string.cancel)),
                        "tag_dialog_missing_gcm_account");
            } else {
                GcmRegistrar.getInstance().requestRegistration(
                        "Return from Account Settings");
            }
        default:
            break;
        }
        // Called after the switch so the base class also sees every result, including 1028.
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    public void onDialogButtonClick( int button, DialogFragment dialog ) {
        // Dialogs are told apart by tag. Button -1 on the missing-account dialog opens sync
        // settings with request code 1028, so the return lands in onActivityResult; any other
        // button does nothing.
        if ("tag_dialog_missing_gcm_account".equals(dialog.getTag())) {
            switch (button) {
            case -1:
                startActivityForResult(new Intent(android.provider.Settings.ACTION_SYNC_SETTINGS), 1028);
                break;
            }
        } else if (dialog.getTag() != null && dialog.getTag().startsWith("rate_us_followup_")) {
            // The follow-up's tag carries the stars: 1-2 Contact Support, 3-4 Send Feedback, 5 Rate App.
            int stars = Integer.parseInt(dialog.getTag().substring("rate_us_followup_".length()));
            // Button -1 is the follow-up's action button; any other button is tracked as No
            // Thanks.
            if (button == -1) {
                AnalyticsHelper.MetricsEvents.trackRatingFollowup(stars);
                if (stars <= 2) {
                    ServerLogger.sendLogsToServer(ServerLogger.SOURCE_CONTACT_US);
                    AppConfig.PurchaseLoggerLocator.openContactSupport(this);
                } else if (stars <= 4) {
                    AppConfig.PurchaseLoggerLocator.sendEmail(this, getString(R.string.reset_password_email), getString(R.string.app_name), null, false);
                } else {
                    // Opens the store listing for this app's own package name.
                    AppConfig.linkOpener.openLink(this, "https://play.google.com/store/apps/details?id=" + getPackageName());
                }
            } else {
                AnalyticsHelper.MetricsEvents.trackRatingFollowupNoThanks(stars);
            }
        } else {
            // Every other tag, including "rate_us_dialog", goes to the base class.
            super.onDialogButtonClick(button, dialog);
        }
    }
    
    @Override
    public void onRatingSelected(int rating, DialogFragment dialog) {
        // The stars are tracked and stored so the question is not asked again; the follow-up for
        // their band offers its button and No Thanks.
        dialog.dismissAllowingStateLoss();
        AnalyticsHelper.LifecycleEvents.trackRating(rating);
        Preferences.App.Rating.setRatingState((byte) 1);
        // The title is null, and the message and button text use the same bands as
        // onDialogButtonClick. The rating is appended to the tag so the click handler can recover
        // it.
        DialogHelper.showDialog(getSupportFragmentManager(),
                DialogHelper.newRateUsDialog(null, getString(rating <= 2 ? R.string.rate_us_followup_support : rating <= 4 ? R.string.rate_us_followup_feedback : R.string.rate_us_followup_rate),
                        getString(rating <= 2 ? R.string.contact_support : rating <= 4 ? R.string.send_feedback : R.string.rate_us_title), getString(R.string.no_thanks), false),
                "rate_us_followup_" + rating);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        // The service asks the server whether the user may be asked for a rating (2192).
        EventBus.getInstance().register(2192, this);
    }

    @Override
    public boolean onSuccessMessage( Message msg ) {
        // The base class handles the message first, and its result is kept so a message handled by
        // either class reports true.
        boolean handled = super.onSuccessMessage(msg);
        
        switch (msg.what) {

        // 2108 carries the invite result. Its message text is offered through the system chooser
        // as plain text.
        case 2108: {
            String inviteMessage = ((SendInviteMessageRequest.InviteMessageResult)msg.obj).getMessage();
            Preconditions2.require(BuildFlags.debug && !TextUtils.isEmpty(inviteMessage), "Invite message cannot be null or empty!");
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, inviteMessage);
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.settings_share_number)));
            handled = true;
            break;
        }

        case 2192:
            // msg.obj is cast to Boolean. Only true shows the first rate-us dialog, tagged
            // "rate_us_dialog"; false shows nothing.
            if ((Boolean) msg.obj) {
                DialogHelper.showDialog(getSupportFragmentManager(),
                        DialogHelper.newRateUsDialog(getString(R.string.rate_us_title), getString(R.string.rate_us_message), null, getString(R.string.no_thanks), true),
                        "rate_us_dialog");
            }
            // For 2192, handled stays whatever the base class returned.
            break;

        }
        
        // In this method only 2108 forces true.
        return handled;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The event is dispatched first so the screen behaves normally; the analytics below is
        // only a side effect.
        boolean result = super.dispatchTouchEvent(ev);
        // Fires on the first ACTION_DOWN of a launch from registration. Removing the extra from
        // the activity's intent keeps later touches from sending the event again.
        if (getIntent().getBooleanExtra("started_from_registration", false)
                && ev.getAction() == MotionEvent.ACTION_DOWN) {
            AnalyticsEvent.create("Registration").withId(UniqueIdHolder.uniqueIdProvider).withParam("Registration", "Use App").send();
            getIntent().removeExtra("started_from_registration");
        }
        return result;
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        
        // onUserInteraction runs for key, touch and trackball events; clearing the flag limits
        // this event to one send.
        if (Preferences.appPrefs.registrationPrefs.isUseAppPending()) {
            AnalyticsEvent.create("Registration Revised").withId(UniqueIdHolder.uniqueIdProvider).withParam("Registration Revised", "Use App").send();
            Preferences.appPrefs.registrationPrefs.setUseAppPending(false);
        }
    }
    
    /**
     * Shows account and password prompts unless the service reports expiry, records whether this
     * launch came from registration or login, and then routes the activity's deep link.
     */
    protected void handleIntent(Intent intent) {
        if (!TFService.getTFInstance().isExpired()) {
            // The missing-account dialog is shown only when there is no account, the app is in the
            // foreground and a wrong password is recorded. It uses the same tag as in
            // onActivityResult, so its button goes through onDialogButtonClick.
            if (AppConfig.AccountHelper.getAccount() == null && TFApplication.getTFApplication().isInForeground() && Preferences.passwordPrefs.hasWrongPassword()) {
                DialogHelper.showDialog(
                        getSupportFragmentManager(),
                        DialogHelper.newNeutralButtonDialog(getString(R.string.message_account_missing), getString(R.string.title_account_missing), -1, getString(R.string.button_show_me), getString(R.string.cancel)),
                        "tag_dialog_missing_gcm_account");
            }

            // The toast is shown once; the flag is cleared straight away.
            if (Preferences.passwordPrefs.isPasswordPending()) {
                Toast.makeText(this, R.string.message_wrong_password, Toast.LENGTH_LONG).show();
                Preferences.passwordPrefs.setPasswordPending(false);
            }
        }

        // Only the first of registration or login is recorded. If both extras are present,
        // registration wins, because the login check then sees registration already started.
        if (intent.getBooleanExtra("started_from_registration", false)
                && !Preferences.appPrefs.launchPrefs.isRegistrationStarted()
                && !Preferences.appPrefs.launchPrefs.isLoginStarted()) {
            Preferences.appPrefs.launchPrefs.setRegistrationStarted(true);
        }
        if (intent.getBooleanExtra("started_from_login", false)
                && !Preferences.appPrefs.launchPrefs.isRegistrationStarted()
                && !Preferences.appPrefs.launchPrefs.isLoginStarted()) {
            Preferences.appPrefs.launchPrefs.setLoginStarted(true);
        }

        // Routes getIntent(), the activity's current intent, rather than the intent parameter.
        routeDeepLink(getIntent());
    }

    private void routeDeepLink(Intent intent) {
        // resolve maps the data URI to an ActionType, a DeepLinkDestination or a
        // SharedActionTarget. Anything else falls through to the dial-address check at the end.
        DeepLinks.LinkAction linkAction = DeepLinks.resolve(intent.getData());
        if (linkAction instanceof ActionType) {
            switch ((ActionType) linkAction) {
                case DIALPAD:
                    startActivity(new Intent(this, DialpadActivity.class));
                    break;
                case MASS_INVITE: {
                    AppConfig.ContentValuesHelper.trackInvite(this, null, SendInviteMessageRequest.InviteType.PHONE, "massInvite", null);
                    break;
                }
                case GET_PHONE_NUMBER: {
                    ProfileSettings profile = TFService.getTFInstance().getProfile();
                    // With no assigned number the user is sent into the assign-number flow;
                    // otherwise a toast shows the formatted existing number.
                    if (TextUtils.isEmpty(profile.getPingerNumber())) {
                        Intent assignNumberIntent = new Intent(this, AssignNumber.class);
                        NavigationAction.ASSIGN_NUMBER.infest(assignNumberIntent);
                        AppConfig.PurchaseLoggerLocator.launch(this, assignNumberIntent);
                    } else {
                        Toast.makeText(this,
                                getString(R.string.already_have_phone_nr, AppConfig.DurationFormatter.formatPhoneNumber(profile.getPingerNumber())),
                                Toast.LENGTH_LONG).show();
                    }
                    break;
                }
                case TELL_FRIENDS_NUMBER: {
                        String shareText = getString(R.string.settings_share_number_body, AppConfig.DurationFormatter.formatPhoneNumber(TFService.getTFInstance().getProfile().getPingerNumber()), TFService.getTFInstance()
                        .getProfile().getRegisteredNumber());
                    startActivity(Intent.createChooser(AppConfig.ShareTextBuilder.buildShareText(shareText), getResources().getString(R.string.settings_share_number)));
                    break;
                }
                // BUY_MINUTES, BUY_POINTS and GET_MINUTES all call startGetMinutesOrPoints(false,
                // false). WATCH_VIDEO passes true as the first flag and PARTNER_OFFERS passes true
                // as the second.
                case BUY_MINUTES:
                case BUY_POINTS: {
                    startGetMinutesOrPoints(false, false);
                    break;
                }
                case GET_MINUTES: {
                    startGetMinutesOrPoints(false, false);
                    break;
                }
                case WATCH_VIDEO: {
                    startGetMinutesOrPoints(true, false);
                    // Clears the activity intent's data so routing that intent again does not
                    // start the video flow a second time.
                    getIntent().setData(null);
                    break;
                }
                // RATE_US is listed so it does nothing here instead of reaching the default
                // precondition.
                case RATE_US:
                    break;
                case HELP:
                    startActivity(new Intent(this, HelpActivity.class));
                    break;
                case DEVICE_SETTINGS:
                    startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
                    break;
                case BSM_CONVERSATION: {
                    BsmConversationOpenTask task = new BsmConversationOpenTask(this);
                    Void[] params = new Void[0];
                    // The task is run through AsyncTaskInstrumentation when it is an AsyncTask,
                    // and executed directly otherwise.
                    if (task instanceof AsyncTask) {
                        AsyncTaskInstrumentation.execute((AsyncTask) task, params);
                    } else {
                        task.execute(params);
                    }
                    break;
                }
                case STICKERS:
                    // Without the sticker-support resource flag this link does nothing.
                    if (getResources().getBoolean(R.bool.has_sticker_support)) {
                        Intent searchContactsIntent = new Intent(this, SearchContacts.class);
                        searchContactsIntent.putExtra("mode", 0);
                        searchContactsIntent.putExtra("open_sticker_category_list", true);

                        // The category name from the URI is optional and is passed as a search
                        // term only when it is non-empty.
                        String categoryName = DeepLinks.getCategoryName(intent.getData());
                        if (!TextUtils.isEmpty(categoryName)) {
                            searchContactsIntent.putExtra("sticker_search_term", categoryName);
                        }
                        startActivity(searchContactsIntent);
                        overridePendingTransition(R.anim.slide_in_up, R.anim.lock_screen_behind_enter);
                    }
                    break;
                case SUPPORT:
                    startActivity(new Intent(this, SupportLogin.class));
                    break;
                case RINGTONE_PICKER:
                    Intent preferences = new Intent(this, Options.class);
                    preferences.putExtra("start_ringtone_picker", true);
                    startActivity(preferences);
                    break;
                case OPEN_SETTINGS:
                    startActivity(new Intent(this, Options.class));
                    break;
                case OPEN_AUTO_REPLY: {
                    Intent manageIntent = new Intent(this, ManageItemsActivity.class);
                    manageIntent.putExtra("extra_mode", 0);
                    startActivity(manageIntent);
                    break;
                }
                case COPY_ASSIGNED_NR_TO_CLIPBOARD:
                    // Analytics event: copy number from Infobar
                    AnalyticsEvent.create("copy number").withId(AnalyticsEvent.AnalyticsEventKey.FB).withParam("From", "from Infobar").send();
                    // The analytics event above is sent even when there is no number to copy; the
                    // copy and its toast need one.
                    if (TFService.getTFInstance().getProfile().hasPingerNumber()) {
                        AppConfig.ViewHelpers.copyText(this, TFService.getTFInstance().getProfile().getPingerNumber());
                        Toast.makeText(this, getString(R.string.copied_to_clipboard), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case NEW_MESSAGE: {
                    Intent intentSearchContacts = new Intent(this, SearchContacts.class);
                    intentSearchContacts.putExtra("mode", 0);
                    
                    // The "body" query parameter is forwarded to SearchContacts only when it is
                    // non-empty, under the key produced by decodeString.
                    String countryCode = intent.getData().getQueryParameter("body");
                    if(!TextUtils.isEmpty(countryCode)) {
                      intentSearchContacts.putExtra(decodeString((byte) 0, -1, (byte) 0).intern(), countryCode);
                    }
                    startActivity(intentSearchContacts);
                    overridePendingTransition(R.anim.slide_in_up, R.anim.lock_screen_behind_enter);
                    break;
                }
                case PARTNER_OFFERS: {
                    startGetMinutesOrPoints(false, true);
                    break;
                }
                case RESERVE_NUMBER_YEARLY: {
                    AppConfig.PurchaseLoggerLocator.startPurchase(this, SubscriptionProduct.RESERVE_NUMBER_YEARLY, false, "Deep Link");
                    break;
                }
                case RESERVE_NUMBER_YEARLY_DIRECT: {
                    AppConfig.PurchaseLoggerLocator.startPurchase(this, SubscriptionProduct.RESERVE_NUMBER_YEARLY, true, "Deep Link");
                    break;
                }
                // Any other action fails the precondition; what that does at runtime depends on
                // Preconditions2.
                default:
                    Preconditions2.require(false, "Cannot handle action: " + linkAction);
                    break;
            }
        } else if (linkAction instanceof DeepLinkDestination) {
            // Destinations without a case here are ignored.
            switch ((DeepLinkDestination) linkAction) {
                case NEW_MESSAGE:
                    Intent intentSearchContacts = new Intent(this, SearchContacts.class);
                    intentSearchContacts.putExtra("mode", 0);
                    startActivity(intentSearchContacts);
                    break;
                case NEW_CALL:
                    startActivity(new Intent(this, DialpadActivity.class));
                    break;
                case ADDRESSED_CONVERSATION: {
                    // The conversation address comes from the URI. openConversation ignores an
                    // empty address, and INIT_CALL differs only by asking it to place a call.
                    String sipuri = DeepLinkDestination.getConversationAddressFromUri(intent.getData());
                    openConversation(sipuri, false);
                    break;
                }
                case INIT_CALL: {
                    String sipuri = DeepLinkDestination.getConversationAddressFromUri(intent.getData());
                    openConversation(sipuri, true);
                    break;
                }
            }
        } else if (linkAction instanceof SharedActionTarget) {
            boolean handled = false;
            // The handler is located by a resource id. A null component leaves handled false, so
            // the link fails the precondition below.
            FlavoredLinkHandler component = (FlavoredLinkHandler) AppConfig.PurchaseLoggerLocator.locate(R.string.component_flavored_link_handler);
            if (component != null) {
                component.initialize(this);
                handled = component.handleFlavoredLink(((SharedActionTarget) linkAction));
            }
            if (!handled) {
                Preconditions2.require(false, "Cannot handle flavored action: " + linkAction);
            }
        } else if (!TextUtils.isEmpty(intent.getStringExtra("dial_intent_address"))) {
            Intent dialIntent = new Intent(this, DialpadActivity.class);
            dialIntent.putExtra("dial_intent_address", intent.getStringExtra("dial_intent_address"));
            startActivity(dialIntent);
            getIntent().removeExtra("dial_intent_address");
        }
    }

    /**
     * Does nothing for a null or empty address; otherwise it runs ConversationOpenTask through the
     * helper, with makeCall choosing whether a call is placed.
     */
    private void openConversation(String sipuri, boolean makeCall) {
        if (!TextUtils.isEmpty(sipuri)) {
            ConversationOpenTask openTask = new ConversationOpenTask(this, sipuri, makeCall);
            AppConfig.ContentValuesHelper.execute(openTask, new Void[0]);
        }
    }

    /**
     * Table read only by decodeString.
     */
    private static final byte[] encodedBytes = new byte[]{
        73, 38,
        102, 125,
        17, -17,
        6,};

    // Decodes a string stored in encodedBytes
    private static String decodeString(byte lengthFactor, int offset, byte seed) {
        // The output length is 4 - 4 * lengthFactor. Each byte after the first comes from the
        // previous one and the next table entry, read from offset + 5 onward.
        int decodeIndex = 116 + (2 * seed);
        byte[] decoded = new byte[4 - (4 * lengthFactor)];
        int decodeCursor = 0;
        int encodeIndex = offset + 4;

        while(true){
          decoded[decodeCursor++] = (byte)(decodeIndex);
          if(decodeCursor == decoded.length){
            // new String(byte[], int) is the legacy constructor that uses the int as the high byte
            // of every char, so 0 maps each byte straight to a char.
            return new String(decoded, 0);
          }

          decodeIndex = decodeIndex + -encodedBytes[++encodeIndex] + 2;
        }
    }
    
}
