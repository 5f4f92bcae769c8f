/*
 * Decides which screen the app opens at launch, based on login state and the launching intent.
 * When the user is not logged in and has no registered number, it shows a chooser layout, posts a
 * request for other screens to finish, and sends a batch of requests backed by a 5000 ms timeout
 * runnable. Replies arrive through onSuccessMessage and onErrorMessage. proceedIfReady moves on
 * only after a country code is known, message 2115 has set timedOut, and any pending A/B test has
 * answered. In every other case the screen proceeds at once, and getNextIntent maps deep links,
 * notification taps and dial, view, sendto and send actions onto the target screen.
 */
package com.galvidex.textfree.call.activities;

import android.app.Notification;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.galvidex.common.activities.base.ListenerActivity;
import com.galvidex.common.activities.base.Splash;
import com.galvidex.common.store.Preferences;
import com.galvidex.ppa.R;
import com.galvidex.textfree.call.activities.base.AssignNumber;
import com.galvidex.textfree.call.app.TFApplication;
import com.galvidex.textfree.call.app.TFService;
import com.galvidex.textfree.call.util.LaunchABTestHandler;
import com.galvidex.textfree.call.voice.managers.VoiceManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.logging.Level;

import app.core.AbTestingRequest;
import app.core.ActionDescriptor;
import app.core.AbTestManager;
import app.core.CheckUdidRequest;
import app.core.AnalyticsEvent;
import app.core.AppConfig;
import app.core.AppLogger;
import app.core.Assertions;
import app.core.BuildFlags;
import app.core.PingerNotificationManager;
import app.core.ContactAddressInfo;
import app.core.Country;
import app.core.CountryCodeRequest;
import app.core.CountryRegistry;
import app.core.ActionType;
import app.core.DeepLinks;
import app.core.UniqueIdHolder;
import app.core.FusedLocationHelper;
import app.core.ContactDataAccess;
import app.core.EventBus;
import app.core.NavigationAction;
import app.core.ProfileSettings;
import app.core.MessageDescriptions;
import app.core.SplashRequestsRunnable;
import app.core.SplashTimeoutRunnable;
import app.core.PhoneAvailabilityRequest;

/** Startup Activity */
public class TFSplash extends Splash {

	/**
	 * Byte table read only by decodeString, which walks it from an index derived from its start
	 * argument.
	 */
	private static final byte[] STRING_DATA = {95, -69, 39, 116, -17, 17, -6};

	/**
	 * Set once the chooser layout is shown. Until then isConsideredAsForegroundScreen reports
	 * false.
	 */
	private boolean chooserShown;

	/**
	 * Marks the first onStart. Any later onStart finishes this activity instead of showing the
	 * splash again.
	 */
	private boolean started;
	
	/**
	 * Written through the synchronized setter by markReady and by the 1023 and 1042 replies.
	 */
	private volatile boolean ready;

	/**
	 * Non-null while an A/B test request is outstanding. proceedIfReady waits until the matching
	 * 1055 reply clears it.
	 */
	private ActionDescriptor abTest;

	/**
	 * Creation time in milliseconds, used only for the elapsed-time log lines.
	 */
	private long startTime;

	/**
	 * Looked up as a component in onCreate. When it is null, no A/B test is requested.
	 */
	private LaunchABTestHandler abTestHandler;

	/**
	 * Set by message 2115. It is one of the three conditions proceedIfReady requires.
	 */
	private boolean timedOut;

	/**
	 * Filled from the stored or fallback code in startLoadingTasks, or from the 1042 reply.
	 * proceedIfReady normalizes it and stores it, and the Welcome route falls back to "US" when it
	 * is empty.
	 */
	private String countryCode;

	/**
	 * Posted with a 5000 ms delay by startLoadingTasks and removed by proceedToNext, so it cannot
	 * fire after the splash has moved on.
	 */
	private Runnable timeoutRunnable = new SplashTimeoutRunnable(this);

	/**
	 * Static hook that sets the private ready flag through the synchronized setter, for callers
	 * outside this class.
	 */
	public static void markReady(TFSplash splash, boolean ready) {
		splash.setReady(ready);
	}

	/**
	 * Reports false whatever the intent holds; getNextIntent reads the from_notification extra
	 * itself.
	 */
	@Override
	protected boolean fromNotification() {
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startTime = System.currentTimeMillis();
		// The handler must be fetched before showChooserOrProceed, because startLoadingTasks reads
		// it to decide on the A/B test request.
		abTestHandler = (LaunchABTestHandler) AppConfig.Components.getComponent(R.string.component_launch_ab_handler);
		// Handlers are registered before any request is sent, so early replies are not lost.
		registerMessageHandlers();
		showChooserOrProceed();
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent makes getNextIntent route on the new launch rather than the
		// first one.
		setIntent(intent);
		// May start loading again; startLoadingTasks removes the earlier timeout before posting a
		// new one, so only one stays pending.
		showChooserOrProceed();
	}

	private void registerMessageHandlers() {
		// Subscribes to the UDID reply 1023, message 2115 and the A/B reply 1055, each with a
		// different third argument.
		EventBus.getInstance().register(1023, this, -1);
		EventBus.getInstance().register(2115, this, Integer.MIN_VALUE);
		EventBus.getInstance().register(1055, this, 1);
	}

	protected void showChooserOrProceed() {
		// The chooser path is taken only when both hold: not logged in and no registered number.
		// Otherwise routing happens at once.
		if ((!TFService.getTFInstance().isLogged() && TFService.getTFInstance().getProfile().getRegisteredNumber() == null)) {
			// The launch-logged flag is set by logLaunchEvent, so this event is sent only before
			// any launch event has been logged.
			if (!TFService.getTFInstance().isLaunchEventLogged()) {
				AnalyticsEvent.create("launcher/recents").withId(UniqueIdHolder.uniqueIdProvider).send();
			}
			setContentView(R.layout.splash_chooser);
			postFinishOthers();
			startLoadingTasks();
			chooserShown = true;
		} else {
			proceedToNext();
		}
	}

	/**
	 * Builds a FinishRequest sent by this activity that excludes this class, and posts it on the
	 * event bus as message 1048 with arg2 10.
	 */
	private void postFinishOthers() {
		ListenerActivity.FinishRequest finishRequest = new ListenerActivity.FinishRequest();
		finishRequest.sender = this;
		finishRequest.excludedClasses = new HashSet<>();
		Collections.addAll(finishRequest.excludedClasses, getClass());
		Message msg = new Message();
		msg.what = 1048;
		msg.arg2 = 10;
		msg.obj = finishRequest;
		EventBus.getInstance().post(msg);
	}

	@Override
	public boolean isConsideredAsForegroundScreen() {
		if (!chooserShown)
			return false;
		return super.isConsideredAsForegroundScreen();
	}

	private void startLoadingTasks() {
		// Removing before posting keeps a single timeout pending when loading restarts through
		// onNewIntent.
		handler.removeCallbacks(timeoutRunnable);
		handler.postDelayed(timeoutRunnable, 5000L);
		List requests = new ArrayList<>();

		final String udid = Preferences.store.identity.getUdid();
		requests.add(new CheckUdidRequest(udid));
		requests.add(new PhoneAvailabilityRequest(false));

		// An A/B test is requested only when a handler exists and has no valid cached version.
		// Otherwise abTest stays null, and proceedIfReady does not wait for it.
		abTest = abTestHandler != null && !abTestHandler.hasAValidCachedVersion() ? abTestHandler.getFlavoredABTest() : null;
		if (abTest != null) {
			requests.add(AbTestManager.getInstance().createRequest(abTest));
		}

		// Country code resolution order: the stored code, then the fallback code, then a
		// CountryCodeRequest, with coordinates if a location is available. When a code is already
		// known, no lookup is sent and only the timeout and A/B conditions remain.
		String naCC = Preferences.store.identity.getCountryCode();
		if (!TextUtils.isEmpty(naCC)) {
			countryCode = naCC;
		} else {
			String fallbackCountryCode = Preferences.store.identity.getFallbackCountryCode();
			if (!TextUtils.isEmpty(fallbackCountryCode))
				countryCode = fallbackCountryCode;
			else {
				Location l = FusedLocationHelper.getLocation();
				CountryCodeRequest request;
				if (l != null) {
					request = new CountryCodeRequest(l.getLatitude(), l.getLongitude());
				} else {
					request = new CountryCodeRequest();
				}
				requests.add(request);
			}
		}

		// The batch is handed to SplashRequestsRunnable posted on the handler, so sending happens
		// after onCreate returns.
		handler.post(new SplashRequestsRunnable(this, requests));
	}

	@Override
	public void proceedToNext() {
		// Cancelling the timeout here covers every route out: error replies, logout,
		// proceedIfReady and the direct path.
		handler.removeCallbacks(timeoutRunnable);
		super.proceedToNext();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// A second onStart means the user came back to this screen after routing, so it closes
		// itself.
		if (started) {
			finish();
		} else {
			started = true;
		}
	}

	@Override
	public Intent getNextIntent() {
		Intent intent = getIntent();
		// When true, the final flags are CLEAR_TOP alone. It is set by the conversation landing
		// and by VIEW intents that carry an address extra.
		boolean clearTopOnly = false;
		// handleDeepLink retargets the launching intent in place, so on success that same intent,
		// now pointing at its new class, is returned.
		if (handleDeepLink(intent)) {
			// already handled
		} else if (!TFService.getTFInstance().isLogged()) {
			// Not-logged-in routing, first match wins: notification settings, inbox, known user
			// id, onboarding flags, number assignment, a known number with a valid country, and
			// finally Welcome.
			if (isNotificationPreferencesIntent(getIntent())) {
				intent = new Intent(this, Welcome.class);
				NavigationAction.WELCOME.infest(intent);
				intent.putExtra("show_must_be_logged", true);
			} else if (TFService.getTFInstance().canGoToInbox()) {
				// Keeps the launch URI on the inbox intent so the inbox receives the same data.
				final Uri deepLinkUri = intent.getData();
				intent = new Intent(this, InboxActivity.class);
				intent.putExtra("finish_all", true);
				intent.setData(deepLinkUri);
			} else if (TFService.getTFInstance().getProfile().getUserId() != null) {
				if (TextUtils.isEmpty(TFService.getTFInstance().getProfile().getUsername())) {
					intent = new Intent(this, CreateAccount.class);
					NavigationAction.CREATE_ACCOUNT.infest(intent);
					logLaunchEvent("launcher/recents");
				} else {
					// The new-user flag stored with the user's info chooses between number
					// assignment or a redirect, and Login.
					boolean isNewUser = ContactDataAccess.getUserInfo(
							TFService.getTFInstance().getProfile().getUserId()).getBoolean("key_new_user");

					if (isNewUser) {
						if (TFService.getTFInstance().canRedirectToAssignNumberScreen()) {
							intent = new Intent(this, AssignNumber.class);
							NavigationAction.ASSIGN_NUMBER.infest(intent);
						} else {
							intent = TFService.getTFInstance().getRedirectNewUserIntent(this, intent);
						}
					} else {
						intent = new Intent(this, Login.class);
						NavigationAction.LOGIN.infest(intent);
					}
					logLaunchEvent("launcher/recents");
					intent.putExtra("finish_all", true);
				}
			} else if (Preferences.onboarding.shouldCreateAccount()) {
				intent = new Intent(this, CreateAccount.class);
				NavigationAction.CREATE_ACCOUNT.infest(intent);
			} else if (Preferences.onboarding.shouldLogin()) {
				intent = new Intent(this, Login.class);
				NavigationAction.LOGIN.infest(intent);
			} else if (Preferences.numberAssign.needsNumberAssignment()) {
				intent = new Intent(this, AssignNumber.class);
				NavigationAction.ASSIGN_NUMBER.infest(intent);
			} else if ((TFService.getTFInstance().getProfile().getNumberSet() != null || TFService.getTFInstance().getProfile()
					.getRegisteredNumber() != null) && hasValidCountry()) {
				intent = new Intent(this, Login.class);
				NavigationAction.LOGIN.infest(intent);
				logLaunchEvent("launcher/recents");
			} else {
				intent = new Intent(this, Welcome.class);
				NavigationAction.WELCOME.infest(intent);
				// Welcome gets the stored code first, then the code gathered during loading, else
				// "US". For example, with nothing stored and no 1042 reply, the extra is "US".
				if (!TextUtils.isEmpty(Preferences.store.identity.getCountryCode()))
					countryCode = Preferences.store.identity.getCountryCode();
				else if (TextUtils.isEmpty(countryCode))
					countryCode = "US";
				intent.putExtra("extra_country_code", countryCode);
				logLaunchEvent("launcher/recents");
			}
		} else if (intent.hasExtra("from_notification")) {
			// landing_screen values: 1 opens the inbox, 2 a conversation, 3 the call screen, 4 an
			// ad conversation. Unknown values, -1, and 3 with calling disabled fall back to a
			// fresh inbox intent.
			int landingScreen = getIntent().getIntExtra("landing_screen", -1);
			boolean landingHandled = false;
			switch (landingScreen) {
			case 1:
				// setClass reuses the launching intent, so its extras travel to the inbox.
				intent.setClass(TFApplication.getTFApplication(), InboxActivity.class);
				landingHandled = true;
				break;
			case 2:
				AnalyticsEvent.create("Opens Conversation")
						.withId(UniqueIdHolder.uniqueIdProvider)
						.addParam("Opens Conversation", "notification tray")
						.send();
				intent = new Intent(this, ConversationActivity.class);
				NavigationAction.CONVERSATION.infest(intent);
				intent.putExtra("from_notification", true);
				// Copies all extras of the notification intent onto the conversation intent.
				intent.putExtras(getIntent());
				landingHandled = true;
				clearTopOnly = true;
				break;
			case 3: {
				if (VoiceManager.getInstance().isCallingEnabled()) {
					intent.setClass(this, CallScreen.class);
					NavigationAction.GOTO_CALL_THEN_RETURN.infest(intent);
					landingHandled = true;
				} else {
					// With calling disabled, the call notification is cleared and landingHandled
					// stays false, so the inbox opens.
					PingerNotificationManager.clearCallNotification();
				}
			}
				break;
			case 4:
				intent = new Intent(this, AdvertisementConversationActivity.class);
				intent.putExtra("key_conversation_type", 0);
				landingHandled = true;
				intent.putExtras(getIntent());
				break;
			default:
				break;
			}
			if (landingHandled) {
				intent.putExtra("from_notification", true);
			} else {
				intent = new Intent(this, InboxActivity.class);
			}
			logLaunchEvent("notification tray");
		} else {
			// Logged-in launch that is neither a deep link nor a notification tap: the route is
			// chosen by the intent action.
			if (!TextUtils.isEmpty(intent.getAction())
					&& (intent.getAction().equals(Intent.ACTION_CALL)
							|| intent.getAction().equals("android.intent.action.CALL_PRIVILEGED"))) {
				// The scheme-specific part of a tel: URI is the number itself, which is normalized
				// before the contact lookup.
				String number = AppConfig.PhoneNumbers.normalize(intent.getData().getSchemeSpecificPart());
				ContactAddressInfo contact = ContactDataAccess.getOrCreateContact(number);
				intent = new Intent(this, DialpadActivity.class);
				NavigationAction.GOTO_CALL_THEN_RETURN.infest(intent);
				intent.putExtra("contact_address", contact);
				intent.putExtra("contact_address_address", contact.getAddressE164());
				intent.putExtra("navigate_to_call_contact_address", contact);
				intent.putExtra("dial_intent_address", number);
			} else if (!TextUtils.isEmpty(intent.getAction())
					&& (intent.getAction().equals(Intent.ACTION_VIEW)
							|| intent.getAction().equals(Intent.ACTION_DIAL))) {
				String number = null;
				// When the app was relaunched from recents, the dialpad is not prefilled with the
				// number.
				final boolean launchedFromHistory = (intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0;
				if (intent.getAction().equals(Intent.ACTION_VIEW)) {
					// Contact-sync mime types and content URIs are resolved by querying the first
					// row of the URI, reading its data1 and mimetype columns.
					if (getString(R.string.contact_sync_call_mime_type).equals(intent.getType())
							|| getString(R.string.contact_sync_text_mime_type).equals(intent.getType())
							|| ("content".equals(intent.getScheme()) && intent.getData() != null)) {
						Cursor c = getContentResolver().query(intent.getData(), null, null, null, null);
						if (c != null) {
							if (c.moveToFirst()) {
								String address = AppConfig.PhoneNumbers.resolveAddress(this,
										c.getString(c.getColumnIndex("data1")));
								if (!TextUtils.isEmpty(address)) {
									if (AppConfig.PhoneValidator.isValid(address)) {
										final ContactAddressInfo contact = ContactDataAccess.getOrCreateContact(address);
										final String type = c.getString(c.getColumnIndex("mimetype"));
										// A row from a contact sync entry opens the dialpad for
										// the call mime type and a conversation for the text mime
										// type. Any other type, an empty address or an invalid
										// address opens the inbox below.
										if (getString(R.string.contact_sync_call_mime_type).equals(type)) {
											intent = new Intent(this, DialpadActivity.class);
											NavigationAction.GOTO_CALL_THEN_RETURN.infest(intent);
											intent.putExtra("contact_address", contact);
											intent.putExtra("contact_address_address", contact.getAddressE164());
											intent.putExtra("navigate_to_call_contact_address", contact);
											intent.putExtra("dial_intent_address", address);
										} else if (getString(R.string.contact_sync_text_mime_type).equals(type)) {
											intent = AppConfig.Components.createConversationIntent(getApplicationContext(), false, contact.getAddressE164(),
													contact.getAddressType(), contact.getDisplayNameOrAddress(), contact.getPictureUrl(),
													contact.getNativeContactId(), -1L, null, null, false);
											intent.putExtra("finish_all", true);
										}
									}
								}
							}
							// The cursor is closed on every path once it was non-null, including
							// when moveToFirst fails.
							c.close();
						}
					} else if ("tel".equals(intent.getScheme()) && intent.getData() != null) {
						number = AppConfig.PhoneNumbers.normalize(intent.getData().getSchemeSpecificPart());
					} else if ("pinger".equals(intent.getScheme())
							|| getString(R.string.indexing_custom_scheme_name).equals(intent.getScheme())) {
						intent = new Intent(this, InboxActivity.class);
						intent.putExtra("finish_all", true);
					} else if (intent.getExtras() != null) {
						number = AppConfig.PhoneNumbers.normalize(intent.getExtras().getString("address"));
						clearTopOnly = true;
					}
				} else if (intent.getData() != null) {
					number = AppConfig.PhoneNumbers.normalize(intent.getData().getSchemeSpecificPart());
				}
				// A non-empty number opens a conversation when clearTopOnly is set, otherwise the
				// dialpad.
				if (!TextUtils.isEmpty(number)) {
					final ContactAddressInfo contact = ContactDataAccess.getOrCreateContact(number);
					if (clearTopOnly) {
						intent = AppConfig.Components.createConversationIntent(TFApplication
								.getTFApplication().getApplicationContext(), false,
								contact.getAddressE164(), contact.getAddressType(),
								contact.getDisplayNameOrAddress(), contact.getPictureUrl(),
								contact.getNativeContactId(), -1L, null, null, false);
						intent.putExtra("from_notification", false);
						NavigationAction.CONVERSATION.infest(intent);
					} else {
						intent = new Intent(this, DialpadActivity.class);
						if (!launchedFromHistory) {
							intent.putExtra("dial_intent_address", number);
						}
						NavigationAction.GOTO_CALL_THEN_RETURN.infest(intent);
						intent.putExtra("contact_address", contact);
						intent.putExtra("contact_address_address", contact.getAddressE164());
						intent.putExtra("navigate_to_call_contact_address", contact);
					}
				} else if (intent == getIntent()) {
					intent = new Intent(this, InboxActivity.class);
				}
			} else if (!TextUtils.isEmpty(intent.getAction()) && intent.getAction().equals(Intent.ACTION_SENDTO)) {
				// Only numbers that pass validation open a conversation; anything else opens the
				// inbox.
				String number = AppConfig.PhoneNumbers.normalize(getIntent().getData().getSchemeSpecificPart());
				if (!TextUtils.isEmpty(number) && AppConfig.PhoneValidator.isValid(number)) {
					ContactAddressInfo contact = ContactDataAccess.getOrCreateContact(number);
					String sms_body = getIntent().getStringExtra("sms_body");
					intent = AppConfig.Components.createConversationIntent(getApplicationContext(), false, contact.getAddressE164(), contact.getAddressType(),
							contact.getDisplayNameOrAddress(), contact.getPictureUrl(), contact.getNativeContactId(), -1L, sms_body, null, false);
					if (!TextUtils.isEmpty(sms_body)) {
						// The body is also stored under the key produced by decodeString.
						intent.putExtra(decodeString(0, (byte) 0, (short) 0).intern(), sms_body);
					}
					intent.putExtra("finish_all", true);
				} else {
					intent = new Intent(this, InboxActivity.class);
				}
			} else if (!TextUtils.isEmpty(intent.getAction()) && intent.getAction().equals(Intent.ACTION_SEND)) {
				// Shared text, or else a shared stream, opens SearchContacts in mode 0. A SEND
				// intent without either opens the inbox.
				if (intent.getExtras() != null && intent.getExtras().containsKey(Intent.EXTRA_TEXT)) {
					final String text = intent.getExtras().getString(Intent.EXTRA_TEXT);
					intent = new Intent(this, SearchContacts.class);
					intent.putExtra("mode", 0);
					intent.putExtra(decodeString(0, (byte) 0, (short) 0).intern(), text);
					intent.putExtra("finish_all", true);
				} else if (null != intent.getExtras() && intent.getExtras().containsKey(Intent.EXTRA_STREAM)) {
					String mime = intent.getType();
					String path = intent.getExtras().get(Intent.EXTRA_STREAM).toString();
					intent = new Intent(this, SearchContacts.class);
					intent.putExtra("mode", 0);
					intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					// vCard or contact-item streams are resolved through the contact resolver; any
					// other stream is passed on as an attachment path.
					if (!TextUtils.isEmpty(mime)
							&& (mime.equalsIgnoreCase("text/x-vcard") || mime.equalsIgnoreCase("vnd.android.cursor.item/contact"))) {
						intent.putExtra(decodeString(0, (byte) 0, (short) 0).intern(),
								AppConfig.ContactResolver.resolve(this, path));
					} else {
						intent.putExtra("attachment_path", path);
					}
					// Streams from the Photos provider on Lollipop and later, or from Chrome, get
					// key_skip_finish instead of finish_all.
					if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
							&& path.startsWith("content://com.google.android.apps.photos.content"))
							|| path.startsWith("content://com.android.chrome")) {
						intent.putExtra("key_skip_finish", true);
					} else {
						intent.putExtra("finish_all", true);
					}
				} else {
					intent = new Intent(this, InboxActivity.class);
				}
			} else if (isNotificationPreferencesIntent(getIntent())) {
				intent = new Intent(this, Options.class);
			} else {
				intent = new Intent(this, InboxActivity.class);
				intent.putExtra("finish_all", true);
				logLaunchEvent("launcher/recents");
			}
		}
		// Without clearTopOnly, SINGLE_TOP is added, so an existing instance at the top receives
		// the intent instead of a new one being created.
		if (clearTopOnly) {
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		} else {
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		}
		return intent;
	}

	/**
	 * Returns true only when the URI resolves to a link whose login requirement equals the current
	 * login state. It then retargets the given intent in place; on a mismatch, normal routing
	 * runs.
	 */
	private boolean handleDeepLink(Intent intent) {
		Assertions.check(BuildFlags.debugEnabled && intent != null, "Intent is null...");
		DeepLinks.LinkAction deepLink = DeepLinks.resolve(intent.getData());
		if (deepLink == null) return false;
		if (deepLink.hasToBeLoggedIn() != TFService.getTFInstance().isLogged()) return false;
		if (deepLink.hasToBeLoggedIn()) {
			intent.setClass(this, InboxActivity.class);
			// additional logic for loggedIn users deep_links
			if (deepLink instanceof ActionType) {
				final ActionType deepLinkPage = (ActionType) deepLink;
				// RATE_US also sets preference flag 1
				if (deepLinkPage.equals(ActionType.RATE_US)) {
					Preferences.store.flags.setFlag((byte) 1, true);
				}
			}
		} else {
			// additional logic for non_loggedIn users deep_links
			if (deepLink instanceof ActionType) {
				final ActionType deepLinkPage = (ActionType) deepLink;
				switch (deepLinkPage) {
				// Registration links send a logged-out user to CreateAccount; other logged-out
				// action types keep the intent's current target.
				case OPEN_REGISTRATION:
					intent.setClass(this, CreateAccount.class);
					NavigationAction.CREATE_ACCOUNT.infest(intent);
					break;
				default:
					Assertions.check(BuildFlags.debugEnabled, "This will never happen...");
					break;
				}
			}
		}
		return true;
	}

	/**
	 * Matches the system's app-notification-settings entry: a MAIN action with the notification
	 * preferences category, checked only on Lollipop and later.
	 */
	private boolean isNotificationPreferencesIntent(Intent intent) {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
				!TextUtils.isEmpty(intent.getAction()) &&
				intent.getAction().equals(Intent.ACTION_MAIN) &&
				intent.hasCategory(Notification.INTENT_CATEGORY_NOTIFICATION_PREFERENCES);
	}

	/**
	 * Looks up the stored country code, not the countryCode field.
	 */
	private boolean hasValidCountry() {
		return CountryRegistry.getInstance().findCountry(Preferences.store.identity.getCountryCode()).isValid();
	}

	private void logLaunchEvent(String originName) {
		AnalyticsEvent.create("Launches App")
				.withId(UniqueIdHolder.uniqueIdProvider)
				.addParam("Launches App", originName)
				.send();
		// Marking the launch as logged stops showChooserOrProceed from sending its launch event
		// again.
		TFService.getTFInstance().setLaunchEventLogged(true);
	}

	@Override
	public boolean onErrorMessage(Message msg) {
		// IO errors on 1028, 2004 and 2005 are consumed, and the splash waits for the timeout. An
		// IO error on any other message moves on at once. Non-IO errors go to the superclass.
		switch (msg.what) {
		case 1028:
		case 2004:
		case 2005:
			if (MessageDescriptions.isIOError(msg)) {
				/*
				 * waiting for timeout otherwise
				 */
				return true;
			}
			break;
		default:
			if (MessageDescriptions.isIOError(msg)) {
				AppLogger.getInstance().log(Level.INFO,
						"TFSplash onErrorMessage moving on after: " + (System.currentTimeMillis() - startTime));
			    proceedToNext();
			}
			break;
		}
		return super.onErrorMessage(msg);
    }

	@Override
	protected void onLogoutConfirmed() {
		proceedToNext();
	}

	@Override
	public boolean onSuccessMessage(Message msg) {
		switch (msg.what) {
		case 1023: {
			// The ready flag is set only when a country code is already known; otherwise the 1023
			// reply leaves it unchanged.
			if (!isReady() && isReady() || TextUtils.isEmpty(countryCode)) {
				/*
				 * we will have to wait the CC. We have not ready yet...
				 */
			} else if (!isReady()) setReady(true);
			CheckUdidRequest.UsernameCheckResult dataHolder = (CheckUdidRequest.UsernameCheckResult) msg.obj;
			// For a system-generated username, the NumberSet is keyed by the email instead of the
			// username.
			if (dataHolder.isUsernameFound()) {
				ProfileSettings.NumberSet numberSet = new ProfileSettings.NumberSet(dataHolder.isSystemGeneratedUsername() ? 
						dataHolder.getEmail() : dataHolder.getUsername(), 
							dataHolder.getOwner(), dataHolder.getAssignedPhone(), dataHolder.getProduct());
				TFService.getTFInstance().getProfile().setNumberSet(numberSet);
			}
			AppLogger.getInstance().log(Level.INFO,
					"TFSplash got UDID and init service after: " + (System.currentTimeMillis() - startTime));
			proceedIfReady();
		}
			break;
		case 1042:
			if (!isReady()) setReady(true);
			AppLogger.getInstance().log(Level.INFO,
					"TFSplash found CC after: " + (System.currentTimeMillis() - startTime));
			// Storing the code fills one of proceedIfReady's conditions, but moving on still waits
			// for the timeout and the A/B reply.
			countryCode = ((CountryCodeRequest.CountryCodeResponse) msg.obj).getCountryCode();
			proceedIfReady();
			break;
		case 1055:
			// Only a reply whose owner feature name matches the pending test clears it; replies
			// for other tests are ignored.
			if (abTest != null && abTest.getName().equals(((AbTestingRequest.AbTestOption) msg.obj).getOwner().getFeatureName())) {
				AppLogger.getInstance().info("TFSplash got a long waited ab testing response back. try to proceed");
				abTest = null;
				proceedIfReady();
			}
			break;
		case 2115:
			timedOut = true;
			proceedIfReady();
			break;
		default:
			break;
		}
		return super.onSuccessMessage(msg);
	}

	private synchronized void setReady(boolean ready) {
		this.ready = ready;
	}

	private synchronized boolean isReady() {
		return ready;
	}

	/**
	 * Runs after each relevant reply and proceeds only when all three conditions hold.
	 * Synchronized with the ready accessors.
	 */
	private synchronized void proceedIfReady() {
		if (!TextUtils.isEmpty(countryCode) && timedOut && abTest == null) {
			Country country =
					CountryRegistry.getInstance().findCountry(countryCode);
			// An invalid country, or one whose dial code equals "US", is stored as "US". For
			// example, a code that findCountry reports as invalid becomes "US" before being saved.
			if (!country.isValid() || "US".equals(country.getDialCode()))
				countryCode = "US";
			Preferences.store.identity.setCountryCode(countryCode);
			AppLogger.getInstance().log(Level.INFO,
					"TFSplash got both UDID & CC moving on after: " + (System.currentTimeMillis() - startTime));
			proceedToNext();
		}
	}

	/** Decodes an obfuscated string from {@link #STRING_DATA}. */
	private static String decodeString(int offset, byte start, short length) {
		// Output length is length*3+4. The first byte comes from the offset, and each later byte
		// adds the next table entry plus 2, reading from start*3+4.
		int size = length * 3 + 4;
		byte[] data = STRING_DATA;
		int value = 116 - offset * 2;
		int count = 0;
		int index = start * 3 + 4;
		byte[] out = new byte[size];
		if (data == null) {
			value = size + index + 2;
			index++;
		}
		while (true) {
			out[count++] = (byte) value;
			if (count == size) {
				// The String(byte[], int) constructor uses 0 as the high byte, so each char equals
				// its byte read as unsigned.
				return new String(out, 0);
			}
			value = value + data[index] + 2;
			index++;
		}
	}

}
