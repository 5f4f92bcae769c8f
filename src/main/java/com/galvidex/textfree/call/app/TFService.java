/*
 * Keeps the signed-in user's profile in private shared preferences and reacts to request results
 * and push events posted on the EventBus, turning each into profile updates, contact and group
 * changes, analytics and follow-up requests. initialize registers this component for a fixed set
 * of event codes; after that onRequestCompleted handles each result under the object's monitor,
 * first splitting on success or error and then on resp.what. Profile reads and writes go through
 * getProfile and updateProfileLocally under profileLock, and updateProfileAndSync also posts the
 * profile to the server. When push mode is off, poll, schedulePoll and the 1028 handlers form a
 * loop of notification polls with a backoff table, while getURL makes callers wait for a poll URL
 * delivered by the 1027 result.
 */
package com.galvidex.textfree.call.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Pair;

import com.crashlytics.android.Crashlytics;
import com.galvidex.common.app.PingerApplication;
import com.galvidex.common.components.AbstractContextAwareComponent;
import com.galvidex.common.logger.ServerLogger;
import com.galvidex.common.store.Preferences;
import com.galvidex.ppa.R;
import com.galvidex.textfree.call.beans.ContactAddressAndName;
import com.galvidex.textfree.call.contacts.ContactsSyncService;
import com.galvidex.textfree.call.messages.NativeCommunicationsSyncService;
import com.galvidex.textfree.call.messages.PingerCommunicationsService;
import com.galvidex.textfree.call.push.PushNotificationTracker;
import com.galvidex.textfree.call.voice.managers.VoiceManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimerTask;
import java.util.logging.Level;

import app.core.AccountSession;
import app.core.AddGroupMembersRequest;
import app.core.AlarmScheduler;
import app.core.AnalyticsEvent;
import app.core.AnalyticsHelper;
import app.core.AnswersEvents;
import app.core.ApiRequest;
import app.core.RestApiRequest;
import app.core.AppConfig;
import app.core.AppContextProvider;
import app.core.AppLogger;
import app.core.AppboyProfileUpdateRunnable;
import app.core.Assertions;
import app.core.AuthManager;
import app.core.AuthRequest;
import app.core.BillingManager;
import app.core.BitmapResultCallback;
import app.core.BlockTextRequest;
import app.core.BuildFlags;
import app.core.CleanupTask;
import app.core.ClientInfoBarHelper;
import app.core.ComponentAnnotation;
import app.core.ConnectionManager;
import app.core.ContactDataAccess;
import app.core.ContactUpdateTask;
import app.core.ConversationItem;
import app.core.CrashReportRequest;
import app.core.CrashReporter;
import app.core.CrashlyticsLogger;
import app.core.DialogHelper;
import app.core.EnumLookup;
import app.core.ErrorReportManager;
import app.core.EventBus;
import app.core.FailedRequestHandler;
import app.core.FeatureFlag;
import app.core.FeaturesRequest;
import app.core.FeedbackProbabilityRequest;
import app.core.FileUploadRequest;
import app.core.GcmRegistrar;
import app.core.GetAutoRepliesRequest;
import app.core.GetGreetingsRequest;
import app.core.GetGroupsRequest;
import app.core.GetRedirectStateRequest;
import app.core.GetUsernameRequest;
import app.core.GroupMembersRequest;
import app.core.ImageKeys;
import app.core.MessageDescriptions;
import app.core.NotificationDismissalRefresher;
import app.core.NotificationPollRequest;
import app.core.OperationResult;
import app.core.PhoneNumberInfoRequest;
import app.core.PhoneNumberVerificationRequest;
import app.core.PhoneRegisterRequest;
import app.core.PingerNotificationManager;
import app.core.PollerConnectRequest;
import app.core.PostPhoneRegisterRequest;
import app.core.Preconditions;
import app.core.PrefetchAndClearTask;
import app.core.ProfileRequest;
import app.core.ProfileSettings;
import app.core.ProfileUpdateRequest;
import app.core.PstnRedirectStateManager;
import app.core.PushMessageHandlerTask;
import app.core.PushTestRequest;
import app.core.RateApplicationRequest;
import app.core.RegisterAccountRequest;
import app.core.RemoveGroupMemberRequest;
import app.core.Request;
import app.core.RequestCallback;
import app.core.RequestDispatcher;
import app.core.ResourcePathRequest;
import app.core.RingtoneChoice;
import app.core.SendTextMessageRequest;
import app.core.ServerLoggerHook;
import app.core.ServiceShutdownTask;
import app.core.SingleAutoreplyTask;
import app.core.SwitchUserAuthRequest;
import app.core.SyncProfileTask;
import app.core.TestPushLogTask;
import app.core.TaskNoopPostExecute;
import app.core.TimeFormatter;
import app.core.TimerHolder;
import app.core.UniqueIdHolder;
import app.core.UrlHolder;
import app.core.UsernamePasswordRequest;
import app.core.VolleyErrorListener;
import app.core.VolleyImageManager;
import app.core.WifiMappingRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single component per process: initialize stores it in the static instance, and other classes
 * reach it through getTFInstance; it is also the RequestCallback for most requests it sends, so
 * their answers come back into onRequestCompleted.
 */
@ComponentAnnotation
public class TFService extends AbstractContextAwareComponent implements UrlHolder, Handler.Callback, RequestCallback {
	private static final String LOG_TAG = "TFService: ";
	/**
	 * handleApplicationEntered re-runs the international number requery only while the persisted
	 * count is below this, so across all launches it runs at most twice.
	 */
	private static final int MAX_INTERNATIONAL_NUMBERS_REQUERY_ATTEMPTS = 2;

	/**
	 * Keys under which initCrashlytics records build and server details; the per-user keys below
	 * are filled by setCrashlyticsEnvironmentInfo and set back to null by
	 * clearCrashlyticsEnvironmentInfo at logout.
	 */
	private static final String CRASHLYTICS_BUILD_TAG = "BUILD_NUMBER";
	private static final String CRASHLYTICS_ADLIB_VERSION_TAG = "ADLIB_VERSION";
	private static final String CRASHLYTICS_ADLIB_BUILD_TAG = "ADLIB_BUILD";
	private static final String CRASHLYTICS_SERVER = "SERVER";
	private static final String CRASHLYTICS_KEY_PHONE_NUMBER = "PHONE_NUMBER";
	private static final String CRASHLYTICS_KEY_NAME = "NAME";
	private static final String CRASHLYTICS_KEY_USER_ID = "USER_ID";
	private static final String CRASHLYTICS_KEY_EMAIL = "EMAIL";
	private static final String CRASHLYTICS_KEY_USERNAME = "USERNAME";
	/**
	 * checkSilentNight compares a push's "sound" extra with this value; an exact match makes the
	 * resulting notification silent.
	 */
	public static final String TONE_NONE = "tone_none";

	public static final int ERROR_REPORTING_ENABLED = 1;
	public static final int PERF_EVENT_REPORTING_ENABLED = 1;

	/**
	 * poll sets both the read and the connect timeout of each NotificationPollRequest to 30000 ms.
	 */
	private static final int POLLER_SOCKET_TIMEOUT = 30000;
	private static final int POLLER_CONNECT_TIMEOUT = 30000;
	/**
	 * syncProfileWithServer treats a profile post started less than 1000 ms ago as still running
	 * and retries 1100 ms later instead of sending a second one.
	 */
	private static final int POST_PROFILE_TIMEOUT = 1000;

	/**
	 * Set at the start of initialize; getTFInstance returns null until then.
	 */
	private static TFService instance;

	/**
	 * Table read only by decodeString.
	 */
	private static final byte[] decodeKey = new byte[] {10, 25, 11, 97};
	private static int decodeSeedA = 21;
	/**
	 * Overwritten by decodeString on each loop step with (decodeStepMod + 3) % 128.
	 */
	private static int decodeStepIndex = 0;
	private static int decodeStepMod = 1;

	/**
	 * Computed when the class loads, so AppContextProvider must already hold a context at that
	 * point; the name is the package name plus ".application".
	 */
	public static final String SHARED_PREFERENCES_NAME = AppContextProvider.getInstance().getContext().getPackageName() + ".application";
	/**
	 * Delays in ms before the next poll after a failed poll: 1 s, 5 s, then 5 s more each step up
	 * to 60 s, then 2, 3, 4 and 5 minutes; once the index reaches the last entry, further failures
	 * keep retrying every 300000 ms.
	 */
	private static final int[] POLLER_RESTART_DELAYS = {
		1000, 5000, 10000, 15000, 20000, 25000, 30000, 35000, 40000, 45000, 50000, 55000, 60000, 120000,
		180000, 240000, 300000
	};

	public static TFService getTFInstance() {
		return instance;
	}

	/**
	 * Opened in initialize; getProfile loads from it and updateProfileLocally writes to it, so it
	 * must be set before any profile access.
	 */
	protected SharedPreferences preferences;
	/**
	 * Cached profile; null means the next getProfile rebuilds it from preferences. clear and the
	 * 1020 error branch set it to null.
	 */
	protected ProfileSettings profile;
	/**
	 * Guards the cached profile and writes of it to preferences; updateProfileAndSync takes it
	 * again around updateProfileLocally, which Java's reentrant monitors allow.
	 */
	private Object profileLock = new Object();
	/**
	 * Poll URL from the last 1027 result; getURL returns it and onLogout resets it so the next
	 * session asks again.
	 */
	private String pollUrl;
	/**
	 * Pending PollerConnectRequest, or null; getURL starts a new one only when this is null or no
	 * longer pending.
	 */
	private PollerConnectRequest reqPC;
	/**
	 * In-flight NotificationPollRequest; while it is non-null poll sends nothing, and both 1028
	 * branches set it back to null.
	 */
	private NotificationPollRequest reqPU;
	/**
	 * Monitor for pollUrl and reqPC: getURL waits on it and both 1027 branches call notifyAll on
	 * it.
	 */
	private final Object lockPC = new Object();
    /**
     * Position in POLLER_RESTART_DELAYS; the 1028 error branch advances it and the 1028 success
     * branch resets it to 0.
     */
    private int pollerDelayIndex;
	private boolean exitedFromResult;
	/**
	 * Read in the 1025 branch: launchEventLogged is reset only when this is true and
	 * exitedFromResult is false.
	 */
	private boolean exitedFromUserLeaveHint;
	private boolean isLogoutInProgress;
	private boolean launchEventLogged;
	/**
	 * Makes the 1024 branch run callCheckLogin once per component instance, on the first entry
	 * into the app.
	 */
	private boolean loginChecked;
	/**
	 * Posted 300 ms after each 1021 result; removing it first means a burst of results leads to a
	 * single run.
	 */
	private Runnable appboyRunnable = new AppboyProfileUpdateRunnable(this);
	/**
	 * Created in initialize and handed to the push handling, test push and cleanup tasks so they
	 * share one record.
	 */
	private PushNotificationTracker pushNotificationTracker;

	/**
	 * Erases every key in this component's preferences and drops the cached profile under the
	 * lock, so the next getProfile starts from an empty profile; apply updates the in-memory
	 * preferences at once and writes to disk in the background.
	 */
	public void clear(){
		synchronized(profileLock){
			preferences.edit().clear().apply();
			profile = null;
		}
	}

	/**
	 * Builds the profile lazily from preferences on first use or after it was dropped, so this
	 * never returns null.
	 */
	public ProfileSettings getProfile(){
		synchronized(profileLock){
			if(profile == null){
				profile = new ProfileSettings();
				profile.loadFrom(preferences);
			}
			return profile;
		}
	}

	/**
	 * Sets and persists the credentials, records the login time and notifies AccountSession; the
	 * 1047 branch passes the account id as nickname and the password as registeredNumber.
	 */
	public void setLoggedInAccountCredentials(String nickname, String registeredNumber){
        getProfile().setCredentials(nickname, registeredNumber);
        updateProfileLocally();
		Preferences.App.Login.setLastLoginTime(System.currentTimeMillis());
		AccountSession.onLoggedIn();
	}

	@Override
	public void initialize(Context context) {
		super.initialize(context);

		instance = TFService.this;
        AppLogger.getInstance().log(Level.INFO, "TFService.onCreate()");
		// Refused requests are re-authorised or end the session through this handler.
		FailedRequestHandler.getInstance();

		// Each code registered here is one onRequestCompleted branches on; the third argument is
		// -1 for most codes, 0 for some and Integer.MIN_VALUE for others, with its meaning defined
		// by EventBus.
		EventBus.getInstance().addListener(1021, this, -1);
		EventBus.getInstance().addListener(1025, this, -1);
		EventBus.getInstance().addListener(1024, this, -1);
		EventBus.getInstance().addListener(1016, this, -1);
		EventBus.getInstance().addListener(1040, this, -1);
		EventBus.getInstance().addListener(1061, this, -1);
		EventBus.getInstance().addListener(1063, this, -1);
		EventBus.getInstance().addListener(1027, this, -1);
		EventBus.getInstance().addListener(1028, this, -1);
		EventBus.getInstance().addListener(2011, this, -1);
		EventBus.getInstance().addListener(2065, this, -1);
		EventBus.getInstance().addListener(2064, this, -1);
		EventBus.getInstance().addListener(1047, this, -1);
		EventBus.getInstance().addListener(2112, this, -1);
		EventBus.getInstance().addListener(2083, this, Integer.MIN_VALUE);
		EventBus.getInstance().addListener(1049, this, Integer.MIN_VALUE);
		EventBus.getInstance().addListener(2096, this, -1);
		EventBus.getInstance().addListener(2095, this, -1);
		EventBus.getInstance().addListener(1017, this, -1);
		EventBus.getInstance().addListener(2109, this, -1);
		EventBus.getInstance().addListener(1001, this, -1);
		EventBus.getInstance().addListener(1019, this, -1);
		EventBus.getInstance().addListener(2089, this, -1);
		EventBus.getInstance().addListener(2141, this, -1);
		EventBus.getInstance().addListener(2142, this, -1);
		EventBus.getInstance().addListener(1020, this, -1);
		EventBus.getInstance().addListener(2153, this, -1);
		EventBus.getInstance().addListener(2009, this, -1);
		EventBus.getInstance().addListener(2160, this, -1);
		EventBus.getInstance().addListener(2159, this, -1);
		EventBus.getInstance().addListener(2162, this, -1);
		EventBus.getInstance().addListener(2161, this, -1);
		EventBus.getInstance().addListener(2015, this, -1);
		EventBus.getInstance().addListener(1004, this, Integer.MIN_VALUE);
		EventBus.getInstance().addListener(2166, this, -1);
		EventBus.getInstance().addListener(2192, this, 0);
		EventBus.getInstance().addListener(2185, this, Integer.MIN_VALUE);
		EventBus.getInstance().addListener(2188, this, Integer.MIN_VALUE);
		EventBus.getInstance().addListener(4031, this, -1);
		EventBus.getInstance().addListener(2198, this, 0);
		EventBus.getInstance().addListener(1066, this, 0);
		EventBus.getInstance().addListener(1067, this, 0);
		EventBus.getInstance().addListener(1064, this, -1);
		EventBus.getInstance().addListener(1065, this, -1);
		EventBus.getInstance().addListener(2147, this, -1);
		pushNotificationTracker = new PushNotificationTracker(context);

		// Private mode keeps the file readable only by this app's user id.
		preferences = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
		ErrorReportManager.getInstance().unregister();

		VoiceManager.init(context);
		// The task runs off the calling thread under the given label, so initialize returns
		// without waiting for it.
		AppConfig.contentValues.runAsync(new ServiceShutdownTask(TFService.this), true, "Initializing ring tones and libphonenr");
	}

	@Override
	public void onRequestCompleted(final Request req, final Message resp){
		synchronized(this){
			// Success and error results use separate switches; a code only does something in the
			// switch that lists it and falls to default otherwise.
			if(!MessageDescriptions.isError(resp)){
				switch(resp.what){
					case 1001: {
						final AuthRequest.AuthResult authResult = (AuthRequest.AuthResult) resp.obj;
						// Each flag enables reporting only when it equals 1; any other value turns
						// it off.
						Preferences.Reporting.setErrorReportingEnabled(authResult.getReportErrors() == 1);
						Preferences.Reporting.setPerfReportingEnabled(authResult.getReportPerf() == 1);

						// A value of 1 here only writes a line to the log.
						if (authResult.getUploadLogFile() == 1) {
							AppConfig.contentValues.log(LOG_TAG, "UserAuth request response received");
						}
						break;
					}

					case 1004: {
						// The response carries one sub-result per address; arg1 of 0 marks a
						// sub-result as a success.
						final ArrayList<Message> results = (ArrayList<Message>)resp.obj;
						// Empty result list: nothing is run and no event is posted.
						if (results.size() > 0) {
							final ArrayList<String> successAddresses = new ArrayList<String>();
							for (int i = 0; i < results.size(); i++) {
								if (results.get(i).arg1 == 0) {
									successAddresses.add(((BlockTextRequest.BlockResult) results.get(i).obj).getAddress());
								}
							}
							// With at least one success, only the first successful address is
							// passed on and the break skips the event; e.g. arg1 values [3, 0]
							// pass the second address, while [3, 4] post the event with arg1 3.
							if (successAddresses.size() > 0) {
								new TaskNoopPostExecute(TFService.this).execute(successAddresses.get(0));
								break;
							}
							Message event = Message.obtain();
							event.what = 2155;
							event.arg1 = results.get(0).arg1; // push an event that will remove the throbber and re-enable UI
							EventBus.getInstance().post(event);
						}
						break;
					}

					case 1016: {
						// The username is taken from the request that was sent, not from the
						// response.
						final String userName = ((UsernamePasswordRequest) req).getUsername();
						getProfile().setUsername(userName);
						updateProfileLocally();
						checkLogin();
						break;
					}

					case 1019: {
						SwitchUserAuthRequest.AuthResult switchResult = (SwitchUserAuthRequest.AuthResult) resp.obj;
						// User ids must be set before the continuity check below, which compares
						// them with the id stored at the last login; the current time zone is
						// kept.
						getProfile().setUserIds(switchResult.getAccountId(), getProfile().getTimeZone());
						handleUserLoginSessionContinuity(false);
						Preferences.Reporting.setErrorReportingEnabled(switchResult.getReportErrors() == 1);
						Preferences.Reporting.setPerfReportingEnabled(switchResult.getReportPerf() == 1);

						if (switchResult.getUploadLogFile() == 1) {
							AppConfig.contentValues.log(LOG_TAG, "SwitchDeviceAndUserAuth request response received");
						}

						final String userName = ((SwitchUserAuthRequest) req).getLoginName();
						getProfile().setUsername(userName);
						updateProfileLocally();
						AuthManager.getInstance().reset();
						// The sign-in answered with the new user's session: it is held from here on, before the login requests go out.
						AuthManager.getInstance().setSession(switchResult.getAccountId(), switchResult.getToken());
						Preferences.User.Account.setRegistered(true);
						// A temporary password or an earlier PSTN detection makes
						// handleAccountLoggedIn set the PSTN calling state directly instead of
						// asking for the redirect state.
						handleAccountLoggedIn(switchResult.getHasTemporaryPassword() || Preferences.App.Auth.PstnDetection.isDetected());

						checkLogin();
						// Cleared only after the login steps above read it, so the next sign-in
						// starts undetected.
						Preferences.App.Auth.PstnDetection.reset();
						break;
					}

					case 1020:
						// The pending flag makes the infobar follow the auto-reply setting once
						// per change; it is cleared after that one update.
						if (Preferences.AutoReply.isInfobarUpdatePending()) {
							if (getProfile().isOooAutoReply()) {
								ClientInfoBarHelper.addClientInfoBarAsync(context, ClientInfoBarHelper.InfoBarType.AUTO_REPLY_ON, context.getString(R.string.auto_reply_on));
							} else {
								ClientInfoBarHelper.deleteClientInfoBarAsync(ClientInfoBarHelper.InfoBarType.AUTO_REPLY_ON.getClientUniqueId());
							}
							Preferences.AutoReply.setInfobarUpdatePending(false);
						}
						if(isLogged()) {
							// For a logged-in user the profile's phone number is cleared and the
							// change persisted.
							getProfile().setPhoneNumber(null);
							updateProfileLocally();
						}
						break;

					case 1021: {
						// The profile is persisted first, then the server's notificationToken is
						// compared with the local one; an empty local token skips the check.
						updateProfileLocally();
						final JSONObject profileJson = (JSONObject) resp.obj;
						final String localToken = Preferences.Notifications.getNotificationToken();
						if (profileJson != null && !TextUtils.isEmpty(localToken)) {
							final String serverToken = profileJson.optString("notificationToken");
							// On a mismatch the whole profile is posted again so the server gets
							// the local token; forgotten is true when the server held no token at
							// all.
							if (!TextUtils.equals(serverToken, localToken)) {
								boolean forgotten = TextUtils.isEmpty(serverToken) && !TextUtils.isEmpty(localToken);
								updateProfileAndSync();
								AppLogger.getInstance().info("TFService: Server client notificationToken mismatch. Client had the chance to refresh it. Was completely forgotten: " + forgotten);
							}
						}
						TFApplication.getInstance().getHandler().removeCallbacks(appboyRunnable);
						TFApplication.getInstance().getHandler().postDelayed(appboyRunnable, 300L);
						break;
					}

					case 1024:
						// Returns rather than breaks when the flavour is enabled, so no entry work
						// runs; 1025 does its work only in the opposite case.
						if (TFApplication.getTFApplication().isFlavorEnabled()) {
							return;
						}
						handleApplicationEntered();
						// The first entry of a process does the login-time work for the user an earlier process stored.
						if (!loginChecked) {
							loginChecked = true;
							callCheckLogin();
						}
						break;

					case 1025:
						if (!TFApplication.getTFApplication().isFlavorEnabled()) {
							return;
						}
						if (!exitedFromResult && exitedFromUserLeaveHint) {
							launchEventLogged = false;
						}
						if (isLogged()) {
							updateProfileAndSync();
						}
						// Values of 0 or less mean neither a dismissal nor a refresh has been
						// recorded, so a first refresh is started.
						if (Preferences.NotificationDismissal.getLastDismissal() <= 0L && Preferences.NotificationDismissal.getLastRefresh() <= 0L) {
							refreshNotificationDismissalTimestamp();
						}
						break;

					case 1027:
						synchronized(lockPC) {
							// Stores the URL and wakes every thread waiting in getURL; clearing
							// reqPC lets a later getURL start a new request once pollUrl is reset.
							pollUrl = ((PollerConnectRequest.ConnectInfo)resp.obj).getUrl();
							lockPC.notifyAll();
							reqPC = null;
						}
						break;

					case 1028: {
						final NotificationPollRequest.PollResult result = (NotificationPollRequest.PollResult)resp.obj;
                        // A successful poll resets the backoff and clears reqPU before scheduling,
                        // so the timer's poll is allowed to send; the server delay is in seconds,
                        // e.g. 15 becomes 15000 ms.
                        pollerDelayIndex = 0;
						reqPU = null;
						schedulePoll(result.getDelay() * 1000);
						final long lastContactList = Preferences.Communications.getLastSyncTimestamp();
						// New items trigger a fetch only after a first sync has stored a timestamp
						// greater than 0.
						if (lastContactList > 0 && result.getNewItems()) {
							PingerCommunicationsService.startGetCommunications(TFApplication.getTFApplication().getApplicationContext(), false);
						}
						break;
					}

					case 1040:
					case 1063: {
                        final Bundle bundle = (Bundle)resp.obj;

                        AppLogger.getInstance().info("GCM Data: " + AppConfig.contentValues.bundleToString(bundle));

                        // The "fc" extra selects the push feature; the same bundle feeds
                        // handlePushNotificationFeature below.
                        String featureCode = bundle.getString("fc");

						// checkShouldClearExpiredBSMOnGCM returns true in this class, so here the
						// clearing depends on login and the flavour.
						if (isLogged() && TFApplication.getTFApplication().isFlavorEnabled() && checkShouldClearExpiredBSMOnGCM(featureCode)) {
							clearExpiredBSM("Clearing Expired BSM's when GCM is received");
						}

						Preferences.Notifications.setLastGcmTime(System.currentTimeMillis());
						// Count and time of received pushes are persisted so they survive
						// restarts.
						long count = Preferences.Notifications.getGcmCount() + 1;
						Preferences.Notifications.setGcmCount(count);

						if(TFService.getTFInstance().isLogged()){

							// The first push received while logged in switches out of poll mode;
							// poll checks this flag and stops sending.
							if (!Preferences.Connection.isGcmMode()) {
								Preferences.Connection.setGcmMode(true); // switch out of the poller mode
								AnswersEvents.logPollerGcmTransition(true, "GCM Message Received");
							}

							// Message.obtain(resp) hands the task its own copy of the message,
							// since the task runs after this method has returned.
							AppConfig.contentValues.runAsync(new PushMessageHandlerTask(pushNotificationTracker, Message.obtain(resp), System.currentTimeMillis()), true, "Handling received push");
            				// Pushes without a feature code stop here, after the generic handling
            				// task has been queued.
            				if (featureCode == null) return;

							AppLogger.getInstance().info("GCM featureCode = " + featureCode);
							handlePushNotificationFeature(featureCode, bundle);
						}
						break;
					}

					case 2147: {
						// A test push is logged at once and a cleanup is posted to run after the
						// scheduled delay, given the absolute time it is due.
						final PushTestRequest.PushTestSchedule schedule = (PushTestRequest.PushTestSchedule) resp.obj;
						AppConfig.contentValues.runAsync(new TestPushLogTask(pushNotificationTracker, schedule.getRecord()), true, "Monitoring test push");
						TFApplication.getTFApplication().getHandler().postDelayed(new CleanupTask(pushNotificationTracker, System.currentTimeMillis() + schedule.getDelayMillis()), schedule.getDelayMillis());
						break;
					}

					case 1047: {
						final RegisterAccountRequest.RegistrationResult registrationResult = (RegisterAccountRequest.RegistrationResult) resp.obj;
						// The new account's session is stored before the continuity check and the
						// credentials, with true marking a first-time login.
						AuthManager.getInstance().setSession(registrationResult.getClientKey(), registrationResult.getToken());
						handleUserLoginSessionContinuity(true);
						setLoggedInAccountCredentials(registrationResult.getAccountId(), registrationResult.getPassword());
						// Flags the account as new in the contacts store, as the 2095 branch
						// checks for this key.
						ContactDataAccess.updateUserInfo("key_new_user", Boolean.valueOf(true));
						AnalyticsHelper.AppboyHelper.changeUser(registrationResult.getAccountId());
						BillingManager.getInstance().setup("onRequestCompleted(REGISTER_WITH_LANG)");
						break;
					}

					case 1049: {
						Preconditions.check(BuildFlags.DEBUG && resp.obj instanceof Boolean, "Connectivity obj should be Boolean!");
						final boolean connected = (Boolean) resp.obj;
						// A connection restarts billing setup and records the change; losing it
						// only records it; both cases then update the data-off infobar and try a
						// pending crash report.
						if (connected) {
							BillingManager.getInstance().setup("ConnectivityChanged");
							Preferences.App.Connectivity.onConnected();
						} else {
							Preferences.App.Connectivity.onDisconnected();
						}
						addOrDismissDataOffInfobar(connected);
						checkSendCrashReport();
						break;
					}

					case 1061:
						// Reminds the registrar and polls; poll itself returns at once in push
						// mode or when logged out.
						GcmRegistrar.getInstance().remind();
						poll();
						// At most once every 24 hours (86400000 ms) a missing-push exception is
						// logged; e.g. a registration 90 minutes ago logs "90 minutes ago", and
						// none logs "never".
						if (System.currentTimeMillis() - Preferences.Connection.getLastGcmCheckTime() > 86400000L) {
							final long lastRegistration = Preferences.Notifications.getLastGcmRegistrationTime();
							CrashlyticsLogger.log("Last GCM registration was "
									+ (lastRegistration > 0L ? (System.currentTimeMillis() - lastRegistration) / 60000L + " minutes ago" : "never"));
							CrashlyticsLogger.logException(new Exception("Missing GCM Notification"));
							Preferences.Connection.setLastGcmCheckTime(System.currentTimeMillis());
						}
						break;

					case 1064: {
						final String userId = getTFInstance().getProfile().getUserId();
						// The profile's user id is copied into the login preferences only when
						// none is stored there yet.
						if (TextUtils.isEmpty(Preferences.App.Login.getUserId()) && !TextUtils.isEmpty(userId)) {
							Preferences.App.Login.setUserId(userId);
						}
						Preferences.App.Analytics.setPinVerified(true);
						// The pending flag makes the PIN event tracked once, after which it is
						// cleared.
						if (Preferences.App.Analytics.isPinEventPending()) {
							AnalyticsHelper.LifecycleEvents.trackPinEntered();
							Preferences.App.Analytics.setPinEventPending(false);
						}
						break;
					}

					case 1065:
						TFApplication.getTFApplication().getPreferencesStore()
							.scheduleAlarm(context, "com.galvidex.textfree.TRACK_POLLING_MECHANISM", 0L, 86400000L);
						break;

					case 1066: {
						final FeaturesRequest.FeaturesResult featuresResult = (FeaturesRequest.FeaturesResult) resp.obj;
						Message event = Message.obtain();
						// Diffs the previous and current feature sets and reposts the changed
						// flags as 1067, which this component also listens for.
						event.obj = AppConfig.listHelper.getChangedFlags(featuresResult.getPreviousFeatures(), featuresResult.getCurrentFeatures());
						event.what = 1067;
						EventBus.getInstance().post(event);
						break;
					}

					case 1067: {
						final List changedFlags = (List) resp.obj;
						if (changedFlags != null) {
							// A change to HIDE_ADS sends 2104; oldShowAds holds the flag's value
							// read after the change.
							if (changedFlags.contains(FeatureFlag.HIDE_ADS)) {
								boolean oldShowAds  = Preferences.Features.isEnabled(FeatureFlag.HIDE_ADS);
								AppLogger.getInstance().log(Level.INFO, "Sending hide ads updated event with showAds=" + oldShowAds + " oldShowAds");
								RequestDispatcher.getInstance().sendWhat(2104);
							}
							if (changedFlags.contains(FeatureFlag.WIFI_CALLING)) {
								boolean wifiFlag = Preferences.Features.isEnabled(FeatureFlag.WIFI_CALLING);
								// Only turning WIFI_CALLING off updates the PSTN state; turning it
								// on does nothing here.
								if (!wifiFlag) {
									PstnRedirectStateManager.getInstance().updatePstnState(PstnRedirectStateManager.PstnRedirectState.WIFI_CALLING, wifiFlag);
								}
							}
						}
						break;
					}

					case 2011: {
						final boolean enabled = (Boolean) resp.obj;
						getProfile().setNotificationsEnabled(enabled);
						updateProfileLocally();
						break;
					}

					case 2015:
					case 2074:
						AnalyticsHelper.LifecycleEvents.trackSignupActive();
						AnalyticsHelper.LifecycleEvents.trackLoginActive();
						break;

					case 2064: {
						// Only with a known user id: an empty unsynced count marks a first
						// session, and the user is flagged new when not logged in.
						if (!TextUtils.isEmpty(getTFInstance().getProfile().getUserId())){
							if (ContactDataAccess.countUnsynced() == 0) {
								setFirstSession();
							}

							ContactDataAccess.updateCurrentUserInfo("key_new_user", Boolean.valueOf(!isLogged()));
						}

						Preferences.App.State.setNumberPostPending(false);

						final PostPhoneRegisterRequest registerRequest = (PostPhoneRegisterRequest) req;

						// Before login the posted phone number becomes the username.
						if (!isLogged()){
							getProfile().setUsername(registerRequest.getPhoneNumber());
						}

						getProfile().setValidationState(ProfileSettings.ValidationState.NUMBER_POSTED);
						updateProfileLocally();
						break;
					}

					case 2065: {
						final PhoneRegisterRequest.PhoneRegisterResponse registerResponse = (PhoneRegisterRequest.PhoneRegisterResponse) resp.obj;

						// The server's validation state string is mapped to an enum value and
						// applied to the cached profile below.
						ProfileSettings.ValidationState newValidationState = ProfileSettings.ValidationState.getFromString(registerResponse.getValidationState());
						if (!isLogged())
						{
							// Before login, a PENDING state only updates username and state; VALID
							// also stores the registered number and persists, and any state with
							// an event string is reported.
							if (newValidationState != ProfileSettings.ValidationState.PENDING)
							{
								if (newValidationState == ProfileSettings.ValidationState.VALID)
								{
									AnalyticsEvent.start("Registration Revised").withUniqueId(UniqueIdHolder.uniqueIdProvider).withValue("Registration Revised", "Account validated").send();
									getProfile().setRegisteredNumber(registerResponse.getPhoneNumber());
									updateProfileLocally();
								}

								if (newValidationState.getEventString() != null)
								{
									AnalyticsEvent.start("Account Validation Status").withUniqueId(UniqueIdHolder.uniqueIdProvider).withValue("Account Validation Status", newValidationState.getEventString()).send();
								}
							}
							getProfile().setUsername(registerResponse.getPhoneNumber());
							getProfile().setValidationState(newValidationState);

						}
						else
						{
							getProfile().setValidationState(newValidationState);
							// When logged in, a VALID state stores the registered number and may
							// send 2123 when the server asks for verification; the profile is then
							// persisted.
							if(newValidationState == ProfileSettings.ValidationState.VALID){
								getProfile().setRegisteredNumber(registerResponse.getPhoneNumber());
								if(registerResponse.isVerificationRequired()){
									EventBus.getInstance().sendEvent(2123);
								}
							}
							updateProfileLocally();
						}
						// handleApplicationEntered waits 24 hours after this time before asking
						// for the registered number again.
						Preferences.Connection.setLastRegistrationStatusTime(System.currentTimeMillis());
						break;
					}

					case 2083: {
						final FileUploadRequest.UploadResult uploadResult = (FileUploadRequest.UploadResult) resp.obj;
						// The old picture's cache entry is removed before the URL changes, since
						// the key is built from the current URL and size.
						VolleyImageManager.getInstance().getMemoryCacheAdapter().removeFromCache(ImageKeys.forProfile(
							getProfile().getProfilePicUrl(), AppConfig.contactNameBinder.get(100), AppConfig.contactNameBinder.get(100)
						));

						final String pictureUrl = uploadResult.getPicUrl();
						getProfile().setProfilePicUrl(pictureUrl);
						updateProfileLocally();
						// The new picture is loaded at the same width and height that were used to
						// build the cache key.
						VolleyImageManager.getInstance().loadImage(pictureUrl, AppConfig.contactNameBinder.get(100), AppConfig.contactNameBinder.get(100),
							new BitmapResultCallback(this), new VolleyErrorListener(this));
						break;
					}

					case 2095: {
						final PhoneNumberVerificationRequest.VerificationResult assignResult = (PhoneNumberVerificationRequest.VerificationResult) resp.obj;
						// The assigned number is stored, and a formatted form is added only when
						// the profile has none yet.
						getProfile().setPingerNumber(assignResult.getPhoneNumber());
						if (getProfile().getFormattedNumber() == null) {
							getProfile().setFormattedNumber(AppConfig.contentValues.formatNumber(assignResult.getPhoneNumber()));
						}
						// A user flagged new in the contacts store gets a first-session mark and
						// the new-user preference.
						if (ContactDataAccess.getUserInfo(getProfile().getUserId()).getBooleanOr("key_new_user", false)) {
							setFirstSession();
							Preferences.Communications.setNewUser(true);
						}
						updateProfileLocally();
						checkLogin();
						requestRegisteredPhoneNumber();
						ClientInfoBarHelper.addClientInfoBarAsync(context, ClientInfoBarHelper.InfoBarType.NUMBER_ASSIGNED,
							context.getString(R.string.pinger_assign_number, context.getString(R.string.brand_name),
								AppConfig.numberDisplay.format(assignResult.getPhoneNumber())));
						break;
					}

					case 2096: {
						final PhoneNumberInfoRequest.PhoneNumberInfo numberInfo = (PhoneNumberInfoRequest.PhoneNumberInfo) resp.obj;
						// For a live number: if storing it turned a logged-out state into a
						// logged-in one, the login steps run.
						if (!numberInfo.isExpired()) {
							boolean wasLogged = isLogged();
							getProfile().setPingerNumber(numberInfo.getPhoneNumber());
							if (!wasLogged && isLogged()) {
								checkLogin();
							}
						} else {
							// An expired number is cleared and all known addresses are sent for a
							// group lookup; with no addresses nothing is sent.
							getProfile().setPingerNumber(null);
							Map<String, Long> map = ContactDataAccess.getAddressToIdMap();
							if(map.size() > 0) {
								new GroupMembersRequest(map).send();
							}
						}
						updateProfileLocally();
						break;
					}

					case 2109: {
						final FeedbackProbabilityRequest.Probability feedbackProbability = (FeedbackProbabilityRequest.Probability) resp.obj;

						Preferences.Communications.setFeedbackProbability(feedbackProbability.getProportion());
						Preferences.Feedback.setLastFeedbackRequestTime(System.currentTimeMillis());

						break;
					}

					case 2112: {
						final RingtoneChoice toneChoice = (RingtoneChoice) resp.obj;
						if (toneChoice != null) {
							// Only ringtone and text tone choices change the cached profile; other
							// types are ignored, and nothing is persisted here.
							switch (toneChoice.getToneType()) {
								case RINGTONE:
									getProfile().setRingTonePath(toneChoice.getToneSource());
									break;
								case TEXTONE:
									getProfile().setTextTonePath(toneChoice.getToneSource());
									break;
								default:
									break;
							}
						}
						break;
					}

					case 2141:
						// Acts only when arg1 equals this logger's hashCode, so messages stamped
						// with a different value are ignored.
						if(resp.arg1 == AppLogger.getInstance().hashCode()) {
							AppLogger.getInstance().clearLogFile();
						}
						break;

					case 2142:
						if(resp.arg1 == AppLogger.getInstance().hashCode()) {
							// Level.parse throws IllegalArgumentException for a name it does not
							// know.
							Level newLevel = Level.parse((String)resp.obj);
							Preferences.Logging.setLogLevel(newLevel);
							AppLogger.getInstance().setLevel(newLevel);
						}
						break;

					case 2153:
						// Stored only in the cached profile; it is not persisted here.
						getProfile().setUsername((String) resp.obj);
						break;

					case 2159: {
						HashMap<String, Long> groupIdsByNumber = new HashMap<String, Long>();
						ArrayList<Pair<String, Byte>> groupInfoPairs = new ArrayList<Pair<String, Byte>>();
						for(String groupNumber: ((GetGroupsRequest.GroupListResult) resp.obj).getGroups()) {
							// Every group number is inserted with address flag 1; the returned ids
							// line up by position with the pairs.
							groupInfoPairs.add(new Pair<String, Byte>(groupNumber, Byte.valueOf((byte) 1)));
						}
						List<Long> ids = ContactDataAccess.insertAddresses(groupInfoPairs);
						for(int i=0; i<ids.size(); ++i) {
							// Only ids above 0 are looked up; e.g. groups [A, B] with ids [7, 0]
							// send a lookup for A with id 7 only.
							if(ids.get(i) > 0) {
								groupIdsByNumber.put(groupInfoPairs.get(i).first, ids.get(i));
							}
						}
						if(groupIdsByNumber.size() > 0) {
							new GroupMembersRequest(groupIdsByNumber).send();
						}
						break;
					}

					case 2160: {
						final GroupMembersRequest.GroupLookupResult groupLookupResult = (GroupMembersRequest.GroupLookupResult)resp.obj;
						if(groupLookupResult.getGroups() != null) {
							final List<Pair<Long, String>> groupNumberPairs = new ArrayList<Pair<Long, String>>();
							final List<Long> groupIds = new ArrayList<Long>();
							for (GroupMembersRequest.GroupInfo groupInfo : groupLookupResult.getGroups()) {
								groupIds.add(Long.valueOf(groupInfo.getId()));
								for(ContactAddressAndName contactAndName: groupInfo.getMembers()) {
									// Each member address is created if needed and stored in its
									// E.164 form, paired with its group id.
									final String address = ContactDataAccess.getOrCreateContact(contactAndName.getAddress()).getAddressE164();
									Assertions.check(BuildFlags.DEBUG && !TextUtils.isEmpty(address), "ContactAddress is empty");
									groupNumberPairs.add(new Pair<Long, String>(Long.valueOf(groupInfo.getId()), address));
								}
							}
							ContactDataAccess.updateAddressNames(groupNumberPairs);
							// Cleanup the group participants not returned by server as group member list changed.
							List<Pair<Long, String>> groupAddressPairsInDB = ContactDataAccess.getGroupAddressPairs(groupIds);
							// Pairs the server did not return are removed; Pair.equals compares
							// both members, so a pair is kept only when group id and address both
							// match.
							groupAddressPairsInDB.removeAll(groupNumberPairs);
							if(groupAddressPairsInDB.size() > 0) {
								ContactDataAccess.removeGroupMembers(groupAddressPairsInDB);
							}
							if(!TFApplication.getTFApplication().isFlavorEnabled()) {
								ContactsSyncService.requestPostSync(TFApplication.getTFApplication().getApplicationContext());
							}
						}
						// Runs whether or not groups were returned: the user's own number is
						// removed from each rejected group, those addresses are marked unread and
						// 2163 is sent.
						if(groupLookupResult.getRejectedNumbers().size() > 0) {
							String myPingerNumber = AppConfig.phoneNumberFormatter.format(getProfile().getPingerNumber(), (byte) 1);
							for(String rejectedNumber: groupLookupResult.getRejectedNumbers()) {
								long groupId = ContactDataAccess.getIdAndFlagByAddress(rejectedNumber, false).first.longValue();
								Preconditions.check(BuildFlags.DEBUG && groupId > 0, "Group id is invalid");
								ContactDataAccess.removeGroupMembers(Collections.singletonList(Pair.create(Long.valueOf(groupId), myPingerNumber)));
							}
							ContactDataAccess.setReadStatus(groupLookupResult.getRejectedNumbers(), false);
							EventBus.getInstance().sendEvent(2163);
						}
						break;
					}

					case 2161: {
						// The conversation id of the group being left comes from the request, as
						// does the group's phone number.
						long conversationIdForGroupToBeLeft = ((RemoveGroupMemberRequest) req).getMemberId();
						ContactDataAccess.markAddressesAsRead(((RemoveGroupMemberRequest) req).getGroupPhoneNumber(), false);
						ContactDataAccess.removeGroupMembers(Collections.singletonList(Pair.create(Long.valueOf(conversationIdForGroupToBeLeft), AppConfig.phoneNumberFormatter.format(getProfile().getPingerNumber(), (byte) 1))));
						// INSERT record to inform user as a local notification that user left the group.
						final ConversationItem conversationItem = new ConversationItem((byte) 1, (byte) 1);
						conversationItem.setAddress(((RemoveGroupMemberRequest) req).getGroupPhoneNumber());
						conversationItem.setAddressType((byte) 1);
						conversationItem.setMessageText(PingerApplication.getInstance().getString(R.string.removed_from_group_conversation));
						// The item's message state is 3 when the request asked to notify and 5
						// otherwise.
						conversationItem.setMessageState(((RemoveGroupMemberRequest) req).isNotify() ? (byte) 3 : (byte) 5);
						conversationItem.setSyncState((byte) 1);
						long serverTimeInMillis = System.currentTimeMillis();
						long reqTimeInMillis = ((RemoveGroupMemberRequest) req).getExpiry();
						// With a request expiry above 0 the item is stamped one ms after it, e.g.
						// 1000 becomes 1001; otherwise the current time is used.
						conversationItem.setTimestamp(reqTimeInMillis > 0 ? (reqTimeInMillis + 1) : serverTimeInMillis);
						conversationItem.setMessageType((byte) 6);
						conversationItem.setGroupLocalId(conversationIdForGroupToBeLeft);
						ContactDataAccess.insertConversationItemsWithNotify(Collections.singletonList(conversationItem), false, false);
						AppLogger.getInstance().info("TFService: " + "Left group. Inserting an item as read: " + ((RemoveGroupMemberRequest) req).isNotify() + ". Overriding timestamp: " + (reqTimeInMillis > 0));
						break;
					}

					case 2162: {
						final AddGroupMembersRequest.AddMembersResult membersResult = (AddGroupMembersRequest.AddMembersResult)resp.obj;
						if(membersResult.getUnmatched().size() == 0) { // no numbers were accepted, delete this group
							AppLogger.getInstance().info("TFService: No memebers are accepted. Attempting to delete the group: " + membersResult.isNotify());
							if(membersResult.isNotify()) {
								ContactDataAccess.updateGroupPhone(membersResult.getGroupPhoneNumber());
							}
							break;
						}
						// Each unmatched number is created as a contact if needed and paired with
						// the group id.
						final List<Pair<Long, String>> groupNumberPairs = new ArrayList<Pair<Long, String>>();
						for(String number: membersResult.getUnmatched()) {
							final String address = ContactDataAccess.getOrCreateContact(number).getAddressE164();
							Assertions.check(BuildFlags.DEBUG && !TextUtils.isEmpty(address), "ContactAddress is empty");
							groupNumberPairs.add(new Pair<Long, String>(Long.valueOf(membersResult.getGroupId()), address));
						}
						// Add current user as a participant for this group.
						groupNumberPairs.add(Pair.create(Long.valueOf(membersResult.getGroupId()), ContactDataAccess.getOrCreateContact("+" + getProfile().getPingerNumber()).getAddressE164()));
						ContactDataAccess.updateAddressNames(groupNumberPairs);
						break;
					}

					case 2166: {
						final WifiMappingRequest.WifiMappingResult mappingResult = (WifiMappingRequest.WifiMappingResult) resp.obj;
						// A null result leaves the next request time as it was; the in-progress
						// flag is cleared either way, as in the error branch.
						if (mappingResult != null) {
							Preferences.WifiMapping.setNextRequestTime(mappingResult.getNextRequestTime());
						}
						Preferences.WifiMapping.setRequestInProgress(false);
						break;
					}

					case 2185: {
						final JSONArray autoReplies = (JSONArray) resp.obj;
						// The list is stored both as a JSON string in preferences and in memory,
						// and the new count is reported.
						Preferences.AutoReply.setAutoReplies(autoReplies.toString());
						AppConfig.customMessages.setAutoReplies(autoReplies);
						AnalyticsEvent.getInstance().withKey(AnalyticsEvent.Destination.APPBOY).withValue("Custom Auto-reply", Integer.valueOf(AppConfig.customMessages.getAutoReplyCount())).send();
						break;
					}

					case 2188: {
						final JSONArray greetings = (JSONArray) resp.obj;
						Preferences.Greetings.setGreetings(greetings.toString());
						AppConfig.customMessages.setGreetings(greetings);
						AnalyticsEvent.getInstance().withKey(AnalyticsEvent.Destination.APPBOY).withValue("Custom Greetings", Integer.valueOf(AppConfig.customMessages.getGreetingCount())).send();
						AppConfig.greetings.refresh();
						break;
					}

					case 2192:
						// A true value sets the rating state to 1; false changes nothing.
						if ((Boolean) resp.obj) {
							Preferences.App.Rating.setRatingState((byte) 1);
						}
						break;

					case 2198:
						// Non-Long payloads are ignored; the Long is measured against now and the
						// stored level is written only when it changed.
						if (resp.obj instanceof Long) {
							final Long contactId = (Long) resp.obj;
							final long now = System.currentTimeMillis();
							final int levelToTag = Preferences.App.State.getTimeLevel();
							final TimeFormatter.TimeDistance timeDistance = TimeFormatter.TimeDistance.between(contactId, now);
							if (levelToTag != timeDistance.getLevel()) {
								Preferences.App.State.setTimeLevel(timeDistance.getLevel());
							}
						}
						break;

					default:
						break;
				}
			}
			else{
				switch(resp.what){
					case 1004: {
						// Any error on this request still posts 2155, carrying the response's
						// arg1.
						Message event = Message.obtain();
						event.what = 2155;
						event.arg1 = resp.arg1;
						EventBus.getInstance().post(event);
						break;
					}

					case 1019:
						// A failed sign-in still tracks the login event once if it was not tracked
						// before.
						if(!Preferences.App.Analytics.isLoginTracked()){
							AnalyticsHelper.LifecycleEvents.trackLogin();
						}
						break;

					case 1020:
						// Dropping the cache makes the next getProfile reload from preferences,
						// discarding unsaved in-memory edits.
						profile = null;
						break;

					case 1027:
						// Waiters wake with pollUrl still null and receive null from getURL;
						// clearing reqPC lets the next call try again.
						synchronized(lockPC) {
							lockPC.notifyAll();
							reqPC = null;
						}
						break;

					case 1028:
						reqPU = null;
                        // Backoff: three failures in a row wait 1000, 5000 and 10000 ms; the index
                        // stops at the last entry, so later failures wait 300000 ms each.
                        schedulePoll(POLLER_RESTART_DELAYS[pollerDelayIndex]);
                        if(!(pollerDelayIndex >= POLLER_RESTART_DELAYS.length - 1))
                        {
                            pollerDelayIndex = (pollerDelayIndex + 1);
                        }
						break;

					case 2015:
						// With arg2 of 420, the user's own number is removed from the recipient's
						// group, the conversation is marked unread and 2163 is sent.
						if (420 == resp.arg2) {
							final String recipientId = ((SendTextMessageRequest) req).getRecipientId();
							long conversationId = ContactDataAccess.getIdAndFlagByAddress(recipientId, false).first.longValue();
							Preconditions.check(BuildFlags.DEBUG && conversationId > 0, "Group id is invalid");
							ContactDataAccess.markAddressesAsRead(recipientId, false);
							ContactDataAccess.removeGroupMembers(Collections.singletonList(Pair.create(Long.valueOf(conversationId), AppConfig.phoneNumberFormatter.format(getProfile().getPingerNumber(), (byte) 1))));
							EventBus.getInstance().sendEvent(2163);
						}
						break;

					case 2064:
						// Only arg1 of -6 with one of four arg2 codes is reported, each with its
						// own label; other errors are ignored.
						if (resp.arg1 == -6) {
							if (resp.arg2 == 1800) {
								AnalyticsEvent.start("Post Phone Register").withUniqueId(UniqueIdHolder.uniqueIdProvider).withValue("Post Phone Register", "Validation System Error").send();
							} else if (resp.arg2 == 1802) {
								AnalyticsEvent.start("Post Phone Register").withUniqueId(UniqueIdHolder.uniqueIdProvider).withValue("Post Phone Register", "User Has a Registered Number").send();
							} else if (resp.arg2 == 1804) {
								AnalyticsEvent.start("Post Phone Register").withUniqueId(UniqueIdHolder.uniqueIdProvider).withValue("Post Phone Register", "Unsupported Phone Number").send();
							} else if (resp.arg2 == 1806) {
								AnalyticsEvent.start("Post Phone Register").withUniqueId(UniqueIdHolder.uniqueIdProvider).withValue("Post Phone Register", "Validation Failed Pinger Number").send();
							}
						}
						break;

					case 2065:
						if (resp.arg1 == -6) {
							// arg2 of 1801 with arg1 of -6 clears the registered number.
							if (resp.arg2 == 1801) {
								onUserHasNoRegisteredPhone();
							}
						}
						break;

					case 2083:
						Preferences.Connection.resetProfilePictureUpload();
						break;

					case 2166:
						Preferences.WifiMapping.setRequestInProgress(false);
						break;

					case 2188:
						// Greetings are refreshed whether the fetch worked or not.
						AppConfig.greetings.refresh();
						break;

					default:
						break;
				}
			}
		}
	}

	/**
	 * Hook for subclasses; in this class every push with a login and the flavour enabled clears
	 * expired BSM items.
	 */
	protected boolean checkShouldClearExpiredBSMOnGCM(String featureCode) {
		return true;
	}

	/**
	 * Runs the prefetch-and-clear task off the calling thread; message is only the task's label.
	 */
	private void clearExpiredBSM(String message) {
		AppConfig.contentValues.runAsync(new PrefetchAndClearTask(TFService.this), true, message);
	}

	/**
	 * A stored crash id above 0 is sent only while connected; it is reset to -1 before sending, so
	 * a report goes out at most once even when no throwable was stored.
	 */
	public void checkSendCrashReport() {
		final long crashId = Preferences.App.State.getCrashId();
		if (crashId > 0 && AppConfig.connectivity.isConnected()) {
			Preferences.App.State.setCrashId(-1L);
			Throwable throwable = Preferences.App.State.getCrashThrowable();
			if (throwable != null) {
				CrashReportRequest request = new CrashReportRequest(crashId, throwable);
				request.send();
			}
		}
	}

	/**
	 * Runs on each entry into the app; most of it needs a logged-in user, while the requery, wifi
	 * mapping and analytics sync steps do not.
	 */
	protected void handleApplicationEntered() {
		EventBus.getInstance().sendEvent(4007);
		final int invocations = Preferences.App.State.getInternationalRequeryCount();
		if (Preferences.App.State.isInternationalRequeryNeeded() && invocations < MAX_INTERNATIONAL_NUMBERS_REQUERY_ATTEMPTS) {
			ContactsSyncService.requeryInternationalNumbers(TFApplication.getTFApplication().getApplicationContext());
			Preferences.App.State.setInternationalRequeryCount(invocations + 1);
		}
		// Sent only once the stored next time has passed and no request is pending; the flag is
		// set before sending and cleared by both 2166 branches, and an empty operations list sends
		// nothing.
		if (System.currentTimeMillis() >= Preferences.WifiMapping.getNextRequestTime() && !Preferences.WifiMapping.isRequestInProgress()) {
			final List<OperationResult> operations = AppConfig.connectivity.getOperations(TFApplication.getTFApplication().getApplicationContext());
			if (!operations.isEmpty()) {
				Preferences.WifiMapping.setRequestInProgress(true);
				new WifiMappingRequest(operations).send();
			}
		}
		if (isLogged()) {
			// An empty greetings string means they were never fetched, so both auto-replies and
			// greetings are requested.
			if (TextUtils.isEmpty(Preferences.Greetings.getGreetings())) {
				TFService.getTFInstance().updateAutoReplyAndVoicemailGreetings();
			}
			if (!VoiceManager.getInstance().isReady()) {
				Preferences.Voice.markRefreshNeeded();
			}
			VoiceManager.getInstance().setActive(false);

			clearExpiredBSM("Clear Expired BSM's from onApplicaitonEntered");

			// At most one feedback request a day, e.g. a request at time T allows the next at T +
			// 86400000 ms.
			if (Preferences.Feedback.getLastFeedbackRequestTime() + 86400000L <= System.currentTimeMillis()) {
				new FeedbackProbabilityRequest().send();
			}

			// Both conditions must hold: no assigned number yet and 24 hours since the last
			// registration status was stored by the 2065 branch.
			if (TextUtils.isEmpty(getProfile().getPingerNumber()) &&
				Preferences.Connection.getLastRegistrationStatusTime() + 86400000L <= System.currentTimeMillis()) {
				// Check if the request happened in the last 24 hours before making new one.
				requestRegisteredPhoneNumber();
			}

			// With no account but a stored token, poll mode is turned on and the token replaced
			// with a marker text; as that text is not empty, this runs again on each entry while
			// no account exists.
			if(AppConfig.accounts.getAccount() == null && !TextUtils.isEmpty(Preferences.Notifications.getNotificationToken())) {
				Preferences.Connection.setGcmMode(false);
				AnswersEvents.logPollerGcmTransition(false, "Google account not detected");
				Preferences.Notifications.setNotificationToken("Google Account Deleted");
				updateProfileLocally();
				poll();
			}

			if (Preferences.App.State.isPollRequired()) {
				poll();
			}
			new PhoneNumberInfoRequest().send();
			new ProfileRequest(getProfile()).send();
			// Message fetching is skipped during a call; contacts sync either way.
			if (!isCallOngoing()) {
				PingerCommunicationsService.startGetCommunications(TFApplication.getTFApplication().getApplicationContext(), false);
			}
			ContactsSyncService.requestPostSync(TFApplication.getTFApplication().getApplicationContext());
			ContactsSyncService.requestGetSync(TFApplication.getTFApplication().getApplicationContext());
			BillingManager.getInstance().setup("onApplicationEntered()");
			if (TFApplication.getTFApplication().getApplicationContext().getResources().getBoolean(R.bool.start_billing_sync)) {
				BillingManager.getInstance().sync();
			}
			refreshNotificationDismissalTimestamp();
			if(Preferences.App.Rating.shouldRequestRating()) {
				new RateApplicationRequest().send();
			}

			BillingManager.getInstance().refreshInventory();

			// Built as language-country, e.g. "en-US"; compared ignoring case, and the profile is
			// posted only when it differs.
			final String language = Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry();
			if (!language.equalsIgnoreCase(getProfile().getLanguage())) {
				getProfile().setLanguage(language);
				updateProfileAndSync();
			}

			refreshClassOfServices();

			addOrDismissDataOffInfobar(AppConfig.connectivity.isConnected());
		}

		// Runs for logged-in and logged-out users alike.
		AnalyticsHelper.AppboyHelper.syncIfDue();
	}

	/**
	 * hasRegisteredNumber is tested before contains is called; a username that contains the
	 * registered number is replaced with the assigned number, then the registered number is
	 * cleared and saved.
	 */
	public void onUserHasNoRegisteredPhone() {
		if (getProfile().hasRegisteredNumber() && getProfile().getUsername()
			.contains(getProfile().getRegisteredNumber())) {
			getProfile().setUsername(getProfile().getPingerNumber());
		}
		getProfile().setRegisteredNumber(null);
		updateProfileLocally();
	}

	/**
	 * Connected removes the data-off infobar; disconnected adds it with its message.
	 */
	private void addOrDismissDataOffInfobar(boolean isConnected) {
		if (isConnected) {
			ClientInfoBarHelper.deleteClientInfoBarAsync(ClientInfoBarHelper.InfoBarType.DATA_OFF.getClientUniqueId());
		} else {
			ClientInfoBarHelper.addClientInfoBarAsync(context, ClientInfoBarHelper.InfoBarType.DATA_OFF, context.getString(R.string.no_data_connection));
		}
	}

	/**
	 * Public entry to the private checkLogin, which runs the login steps only when isLogged is
	 * true.
	 */
	public void callCheckLogin() {
		checkLogin();
	}

	/**
	 * Results with code 2065 are cast to PhoneRegisterRequest.PhoneRegisterResponse and update the
	 * validation state.
	 */
	protected void requestRegisteredPhoneNumber() {
		new PhoneRegisterRequest(false).send();
	}

	/**
	 * Compares the profile's user id with the one stored at the last login; any difference,
	 * including one side being null, wipes groups and image caches, then the current id is stored.
	 */
	protected void handleUserLoginSessionContinuity(boolean isFirstTimeLogin) {
		String userId = getTFInstance().getProfile().getUserId();
		if (!TextUtils.equals(userId, Preferences.App.Login.getUserId())) {
			// while two different users are being logged at the same device in a series, old cached data should be wiped out
			onDifferentUserLoggedIn();
		}
		Preferences.App.Login.setUserId(userId);
	}

	protected void onDifferentUserLoggedIn() {
		ContactDataAccess.clearGroups();
		VolleyImageManager.getInstance().clearCaches();
	}

	/**
	 * Marks a first session when nothing is unsynced, flags the user as not new, schedules the
	 * first contacts sync and posts the login requests; gcmDetected true sets PSTN calling
	 * directly instead of asking for the redirect state.
	 */
	private void handleAccountLoggedIn(boolean gcmDetected) {
		if (ContactDataAccess.countUnsynced() == 0) {
			setFirstSession();
		}

		ContactDataAccess.updateCurrentUserInfo("key_new_user", Boolean.valueOf(false));
		ContactsSyncService.scheduleInitialSync(TFApplication.getTFApplication().getApplicationContext());

		EventBus.getInstance().postAll(getMandatoryLoginRequests());

		if(!gcmDetected) {
			new GetRedirectStateRequest().send();
		} else {
			PstnRedirectStateManager.getInstance().updatePstnState(PstnRedirectStateManager.PstnRedirectState.PSTN_CALLING, true);
		}
	}

	/**
	 * Returns two requests, the profile fetch first and then the phone number info request marked
	 * as part of login.
	 */
	public List<ApiRequest> getMandatoryLoginRequests() {
		boolean showAds = Preferences.Features.isEnabled(FeatureFlag.HIDE_ADS);
		Preconditions.check(BuildFlags.DEBUG && showAds == false, "Default state of showAds should be 1 and is " + !showAds);

		final ProfileRequest request = new ProfileRequest(getProfile());

		final PhoneNumberInfoRequest req = new PhoneNumberInfoRequest();
		req.setPartOfLogin(true);

		List<ApiRequest> requests = new ArrayList<ApiRequest>();
		requests.add(request);
		requests.add(req);
		return requests;
	}

	/**
	 * Maps the short codes found in a push's "fc" and "fc2" extras to features; codes without a
	 * constant give no match.
	 */
	public enum PushFeatureCode implements EnumLookup.TextMatchable {
		INCOMING_MESSAGE("im"),
		INCOMING_CALL("ic"),
		MISSED_CALL("mc"),
        VOICEMAIL_RECEIPT("vm"),
        EARNED_MINUTES("em"),
        CONTACT_UPDATE("cu"),
        PHONE_REGISTRATION("pr"),
        MESSAGE_STATUS_UPDATE("su"),
        INCOMING_RMS_MESSAGE("rs"),
        TEST_PUSH_NOTIFICATION("tp"),
        FLAGSHIP_GROUP("fm"),
        FLAGSHIP_GROUP_SYSTEM("fs"),
        BSM_MESSAGE("bsm"),
        UPLOAD_LOG_FILE("ul"),
        SUBSCRIPTION_EXPIRED("se"),
        ASSIGNED_PHONE_CHANGED("apc");

        private String text;

        private PushFeatureCode(String text) {
            this.text = text;
        }

        @Override
        public boolean hasText(String text) {
            // Exact, case-sensitive comparison, so "IM" does not match INCOMING_MESSAGE.
            return this.text.equals(text);
        }

        public String getText() {
            return text;
        }
    }

	/**
	 * Hook: here true only when the tone path equals TONE_NONE exactly.
	 */
	protected boolean checkSilentNight(String tunePath) {
		return TextUtils.equals(TONE_NONE, tunePath);
	}

	/**
	 * An unknown code does nothing; cases that break end with a message fetch at the bottom, while
	 * cases that return, and the default, skip it.
	 */
	protected void handlePushNotificationFeature(String featureCode, Bundle extras) {
		final PushFeatureCode pushFeatureCode = EnumLookup.findByText(PushFeatureCode.class, featureCode);
		if(pushFeatureCode != null) {
			final boolean isSilent = checkSilentNight(extras.getString("sound"));
			switch (pushFeatureCode) {
				case INCOMING_MESSAGE:
					String senderNumber = extras.getString("sid");
					String senderType = extras.getString("sType");
					String pushNotificationId = extras.getString("messageId");
					String timestamp = extras.getString("timestamp");
					final String pictureUrl = extras.getString("pictureUrl");
					boolean showNotification = true;

					Assertions.check(BuildFlags.DEBUG && !TextUtils.isEmpty(senderNumber), "the gcm field: sid has invalid data: " + senderNumber);
					Assertions.check(BuildFlags.DEBUG && !TextUtils.isEmpty(senderType), "the gcm field: sType has invalid data: " + senderType);
					Assertions.check(BuildFlags.DEBUG && !TextUtils.isEmpty(pushNotificationId), "the gcm field: messageId has invalid data: " + pushNotificationId);
					Assertions.check(BuildFlags.DEBUG && !TextUtils.isEmpty(timestamp), "the gcm field: timestamp has invalid data: " + timestamp);
					Assertions.check(BuildFlags.DEBUG && AppConfig.phoneValidator.isValid(timestamp), "could not parse number from gcm field: timestamp because it has value: " + timestamp);
					// Missing sender, type, id or timestamp, or a timestamp the validator rejects,
					// drops the item entirely.
					if(TextUtils.isEmpty(senderNumber) || TextUtils.isEmpty(senderType) || TextUtils.isEmpty(pushNotificationId) || TextUtils.isEmpty(timestamp) || !AppConfig.phoneValidator.isValid(timestamp)) {
						showNotification = false;
					}
					if(showNotification) {
						final ConversationItem conversationItem = new ConversationItem((byte) 1, (byte) 1);
						conversationItem.setAddressType(AppConfig.contentValues.toAddressType(senderType));
						conversationItem.setAddress(AppConfig.phoneNumberFormatter.normalize(senderNumber));
						conversationItem.setServerExternalId(pushNotificationId);
						conversationItem.setMessageState((byte) 5);
						// The push timestamp is in seconds, e.g. "12" becomes 12000 ms.
						conversationItem.setTimestamp(Long.valueOf(timestamp) * 1000L);
						String groupVal = extras.getString("fc2");
						// A FLAGSHIP_GROUP code in "fc2" makes the message type 5,
						// FLAGSHIP_GROUP_SYSTEM makes it 6, anything else leaves it unchanged.
						if (!TextUtils.isEmpty(groupVal)) {
							PushFeatureCode groupFeatureCode = EnumLookup.findByText(PushFeatureCode.class, groupVal);
							if(groupFeatureCode == PushFeatureCode.FLAGSHIP_GROUP) {
								conversationItem.setMessageType((byte) 5);
							} else if(groupFeatureCode == PushFeatureCode.FLAGSHIP_GROUP_SYSTEM) {
								conversationItem.setMessageType((byte) 6);
							}
						}
						String newJsonUrl = null;
						if (!TextUtils.isEmpty(pictureUrl)) {
							try {
								// pictureUrl is a JSON array; only its first entry is used, with
								// backslashes removed, e.g. "a\/b" becomes "a/b"; a parse failure
								// is logged and leaves the URL null.
								final JSONArray jsonArray = new JSONArray(pictureUrl);
								if (jsonArray.length() > 0) {
									final String url = jsonArray.getString(0);
									newJsonUrl = url.replaceAll("\\\\", "");
								}
							} catch (JSONException e) {
								AppLogger.getInstance().logStackTrace(Level.SEVERE, e);
							}
							conversationItem.setMediaUrl(newJsonUrl);
							// With a picture field present, the item is still shown unless both
							// the URL and the text end up empty.
							showNotification = !(TextUtils.isEmpty(newJsonUrl) && TextUtils.isEmpty(getGCMMessage(extras)));
						}

						final String gcmMessage = getGCMMessage(extras);
						// The literal text "picture message" is blanked when a URL was found, so
						// only the media is shown.
						conversationItem.setMessageText("picture message".equals(gcmMessage) && !TextUtils.isEmpty(newJsonUrl) ? "" : gcmMessage);

						if (showNotification) {
							AppConfig.contentValues.post(new SingleAutoreplyTask(TFService.this, conversationItem), "Insert new ConversationItem from GCM");
						}
					}
					break;
				case MESSAGE_STATUS_UPDATE:
				case INCOMING_RMS_MESSAGE:
				case MISSED_CALL:
				case VOICEMAIL_RECEIPT:
					break;
				case CONTACT_UPDATE:
					if (!TFApplication.getInstance().isFlavorEnabled()) {
						ContactsSyncService.requestGetSync(TFApplication.getTFApplication().getApplicationContext());
					}
					return;
				case EARNED_MINUTES:
					VoiceManager.getInstance().setActive(false);
					return;
				case INCOMING_CALL:
					if (TFApplication.getTFApplication().isFlavorEnabled()) {
						VoiceManager.getInstance().onIncomingCall();
					}
					return;
				case BSM_MESSAGE:
					// These return, so no message fetch follows.
					createBSMNotification(extras.getString("senderName"), extras.getString("message"), extras.getString("profilePic"), isSilent, extras.getString("url"));
					return;
				case UPLOAD_LOG_FILE:
					//upload log to server
					ServerLogger.sendLogsToServer("GCM featureCode received");
					return;
				case SUBSCRIPTION_EXPIRED:
					createSubscriptionExpiredNotification(extras.getString("sid"), extras.getString("message"), isSilent);
					return;
				case ASSIGNED_PHONE_CHANGED:
					new PhoneNumberInfoRequest().send();
					return;
				default:
					return;
			}
			PingerCommunicationsService.startGetCommunicationsWithCheck(TFApplication.getTFApplication().getApplicationContext(), false, false);
		}
	}

	/**
	 * Prefers the messageText inside "fullMessage" when it is non-empty and differs from
	 * "message"; e.g. "hi" and "hi there" give "hi there", while equal texts or a parse failure
	 * give "message".
	 */
	private String getGCMMessage(Bundle extras) {
		String fullMessage = null;
		final String message = extras.getString("message");
		try {
			final JSONObject jsonObj = new JSONObject(extras.getString("fullMessage"));
			fullMessage = jsonObj.getString("messageText");
		} catch (JSONException e) {
			AppLogger.getInstance().logStackTrace(Level.SEVERE, e);
		}
		return !(TextUtils.isEmpty(fullMessage) || fullMessage.equals(message))? fullMessage : message;
	}

	/**
	 * The sender id becomes the title, with no picture, no action and no campaign id.
	 */
	private void createSubscriptionExpiredNotification(String title, String text, boolean isSilent) {
		createBSMNotification(title, text, null, isSilent, false, null);
	}

	/**
	 * BSM gcm implementation.
	 */
	private void createBSMNotification(String displayName, String text, String pic, boolean isSilent, String campaignId) {
		// Allows an action on the notification and keeps the campaign id.
		createBSMNotification(displayName, text, pic, isSilent, true, campaignId);
	}

	/**
	 * Same as the full form without a campaign id.
	 */
	protected void createBSMNotification(String displayName, String text, String pic, boolean isSilent, boolean canSetAction) {
		createBSMNotification(displayName, text, pic, isSilent, canSetAction, null);
	}

	protected void createBSMNotification(String displayName, String text, String pic, boolean isSilent, boolean canSetAction, String campaignId) {
		// An empty name or text drops the notification, and with the flavour disabled nothing is
		// built; otherwise the work runs on a new thread.
		if (TextUtils.isEmpty(displayName) || TextUtils.isEmpty(text)) {
			return;
		}
		if (TFApplication.getTFApplication().isFlavorEnabled()) {
			Thread thread = new Thread(new ContactUpdateTask(TFService.this, canSetAction, displayName, pic, text, isSilent, campaignId));
			thread.start();

		}
	}

	/**
	 * Shows a cancelable dialog with one OK button, registered under clientId.
	 */
	public void handleCallingInternationallyFailure(FragmentManager fragmentManager, String tag, String clientId) {
		final String message = context.getString(R.string.error_calling_outside_US_Canada, context.getString(R.string.brand_name));
		DialogHelper.showDialog(fragmentManager, DialogHelper.newButtonDialogCancelable(message, null, -1, context.getString(R.string.button_ok), false), clientId);
	}

	/**
	 * Marks the current user's first session and records when it started.
	 */
	private void setFirstSession() {
		ContactDataAccess.updateCurrentUserInfo("first_session", Boolean.valueOf(true));
		ContactDataAccess.updateCurrentUserInfo("first_session_timestamp", Long.valueOf(System.currentTimeMillis()));
	}

	/**
	 * Logged in means a username is stored and the profile reports an assigned number; isExpired
	 * is the case of a username without one.
	 */
	public boolean isLogged(){
	    return getProfile().getUsername() != null && getProfile().hasPingerNumber();
	}

	public boolean isExpired(){
		return getProfile().getUsername() != null && getProfile().getPingerNumber() == null;
	}

	/**
	 * getProfile creates a profile when none is cached, so the check rests on expiry and a
	 * non-empty user id.
	 */
	public boolean canGoToInbox() {
		return isExpired() && getProfile() != null && !TextUtils.isEmpty(getProfile().getUserId());
	}

	/**
	 * Hooks that subclasses can replace; here assigning a number is always allowed and the calling
	 * intent is returned unchanged.
	 */
	public boolean canRedirectToAssignNumberScreen() {
		return true;
	}

	public Intent getRedirectNewUserIntent(Context context, Intent callingIntent) {
		return callingIntent;
	}

	public static class ServiceAlarmReciever extends BroadcastReceiver{

		/**
		 * Cancels the scheduled alarm whose action matches the received intent.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			AlarmScheduler.cancelAlarm(context, intent.getAction());
		}
	}

	/**
	 * Plain flag read and written by callers; nothing in this class sets it.
	 */
	public boolean isLogoutInProgress() {
		return isLogoutInProgress;
	}

	public void setLogoutInProgress(boolean isLogoutInProgress) {
		this.isLogoutInProgress = isLogoutInProgress;
	}

	protected void onLogin() {
		BillingManager.getInstance().setup("onLogin()");
		VoiceManager.getInstance().setActive(false);
		// The profile fetch, two resource paths and, when supported, the username request are sent
		// together in one batch with the message fetch.
		final List<RestApiRequest> batchRequest = new ArrayList<RestApiRequest>();
		final ProfileRequest profileRequest = new ProfileRequest(getProfile());
		batchRequest.add(profileRequest);
		batchRequest.add(new ResourcePathRequest(2));
		batchRequest.add(new ResourcePathRequest(1));
		if (context.getResources().getBoolean(R.bool.has_username_registration_support)) {
			batchRequest.add(new GetUsernameRequest());
		}
		PingerCommunicationsService.startBatchGetCommunications(TFApplication.getTFApplication().getApplicationContext(), false, false, batchRequest.toArray(new RestApiRequest[batchRequest.size()]));
		if (!TFApplication.getTFApplication().isFlavorEnabled()) {
			ContactsSyncService.requestPostSync(TFApplication.getTFApplication().getApplicationContext());
			ContactsSyncService.requestGetSync(TFApplication.getTFApplication().getApplicationContext());
		}

		// Reads the autopopulate setting stored in the contacts store for this user, true when
		// none is stored.
		getProfile().setAutopopulateEnabled(ContactDataAccess.getUserInfo(getProfile().getUserId()).getBooleanOr("key_autopopulate", true));
		if (!TFApplication.getTFApplication().isFlavorEnabled()) {
			VoiceManager.getInstance().initialize();
		}
		// Starts polling; poll returns at once when push mode is on.
		poll();
		new FeedbackProbabilityRequest().send();
		setCrashlyticsEnvironmentInfo();
		new GetGroupsRequest().send();
		TFApplication.getTFApplication().getPreferencesStore().refresh();
		updateAutoReplyAndVoicemailGreetings();

		BillingManager.getInstance().refreshInventory();

		// The user id is stored so the next login's continuity check can compare against it.
		Preferences.App.Login.setUserId(getProfile().getUserId());
		AnalyticsHelper.AppboyHelper.changeUser(getProfile().getUserId());
		AnalyticsEvent.getInstance().withKey(AnalyticsEvent.Destination.APPBOY).withValue("Is logged in", Boolean.valueOf(true)).send();
		AnalyticsHelper.AppboyHelper.flushData();
		refreshClassOfServices();
		AnalyticsHelper.LifecycleEvents.trackLogin();

		// Sent last, after all login work has been queued.
		EventBus.getInstance().sendEvent(6002);
	}

	private void checkLogin() {
		if (isLogged()) {
			onLogin();
		}
	}

	private void updateAutoReplyAndVoicemailGreetings() {
		new GetAutoRepliesRequest().send();
		new GetGreetingsRequest().send();
	}

	public void refreshClassOfServices() {
		new FeaturesRequest().send();
	}

	/**
	 * Hook returning false in this class.
	 */
	public boolean shouldUpdatePayingUser() {
		return false;
	}

	public float getBalance() {
		return VoiceManager.getInstance().getBalance();
	}

	/**
	 * Installs crash reporting with build and server keys; user keys are added only when logged
	 * in, and server logging gets its exception hook last.
	 */
	public void initCrashlytics() {
		CrashReporter.install(TFApplication.getTFApplication().getApplicationContext(), new Crashlytics());
		CrashlyticsLogger.setKey(CRASHLYTICS_BUILD_TAG, TFApplication.getTFApplication().getBuildNumber());
		CrashlyticsLogger.setKey(CRASHLYTICS_ADLIB_VERSION_TAG, "16.19.1.1.1");
		CrashlyticsLogger.setKey(CRASHLYTICS_ADLIB_BUILD_TAG, "1");
		CrashlyticsLogger.setKey(CRASHLYTICS_SERVER, Preferences.Connection.getServer());

		if (isLogged()) {
			setCrashlyticsEnvironmentInfo();
		}
		ServerLogger.setExternalExceptionHandler(new ServerLoggerHook(this));
	}

	private void setCrashlyticsEnvironmentInfo() {
		final ProfileSettings profile = getProfile();
		CrashlyticsLogger.setKey(CRASHLYTICS_KEY_PHONE_NUMBER, profile.getPingerNumber());
		CrashlyticsLogger.setKey(CRASHLYTICS_KEY_NAME, profile.getFullName());
		CrashlyticsLogger.setKey(CRASHLYTICS_KEY_USERNAME, profile.getUsername());
		CrashlyticsLogger.setKey(CRASHLYTICS_KEY_USER_ID, profile.getUserId());
		// Email key falls back to the profile's phone number when no email is stored.
		CrashlyticsLogger.setKey(CRASHLYTICS_KEY_EMAIL, !TextUtils.isEmpty(profile.getEmail()) ? profile.getEmail() : profile.getPhoneNumber());
	}

	private void clearCrashlyticsEnvironmentInfo() {
		CrashlyticsLogger.setKey(CRASHLYTICS_KEY_PHONE_NUMBER, null);
		CrashlyticsLogger.setKey(CRASHLYTICS_KEY_NAME, null);
		CrashlyticsLogger.setKey(CRASHLYTICS_KEY_USERNAME, null);
		CrashlyticsLogger.setKey(CRASHLYTICS_KEY_USER_ID, null);
		CrashlyticsLogger.setKey(CRASHLYTICS_KEY_EMAIL, null);
	}

	/**
	 * Posts without suppressing the result.
	 */
	public void updateProfileAndSync() {
		updateProfileAndSync(false);
	}

	public void updateProfileAndSync(boolean updateSilent) {
		synchronized(profileLock) {
			updateProfileLocally();
		}
		// Sent outside the profile lock: the answer is delivered to this service's synchronized listener.
		syncProfileWithServer(updateSilent);
	}

	/**
	 * Saves the cached profile, loading it first when it was dropped, and applies the edit under
	 * the lock.
	 */
	public void updateProfileLocally() {
		synchronized(profileLock) {
			final SharedPreferences.Editor editor = preferences.edit();
			getProfile().saveTo(editor);
			editor.apply();
		}
	}

	/**
	 * Volatile so the timer and handler threads see the latest time; 0 at start, so the first post
	 * is never delayed.
	 */
	private volatile long timeOfLastProfileUpdate;
	public void syncProfileWithServer(boolean updateSilent) {
		// Example: a post at 10000 and a call at 10500 differ by 500 ms, not over 1000, so a
		// SyncProfileTask is posted 1100 ms later; Math.abs also catches a clock that moved
		// backwards.
		if (Math.abs(System.currentTimeMillis() - timeOfLastProfileUpdate) > POST_PROFILE_TIMEOUT) {
			AppLogger.getInstance().info("TFService: no Post Profile is currently running, all clear to call it now");
			callPostProfile(updateSilent);
		}
		else {
			AppLogger.getInstance().info("TFService: another Post Profile is currently running, delaying this request");
			TFApplication.getTFApplication().getHandler().postDelayed(new SyncProfileTask(this, updateSilent), POST_PROFILE_TIMEOUT + 100);
		}
	}

	private void callPostProfile(boolean updateSilent) {
		// The time is recorded before sending, so calls in the next second are deferred.
		timeOfLastProfileUpdate = System.currentTimeMillis();
		final ProfileUpdateRequest req = new ProfileUpdateRequest(getProfile());
		if(updateSilent) {
			// A silent update clears the listener before sending.
			req.setListener((RequestCallback)null);
		}
		req.send();
	}

	/** Schedules a poll after the given delay. */
	protected void schedulePoll(long delayMs){
		// Each call adds a new task on the shared timer, so several can be queued; the reqPU check
		// in poll stops extras from sending while one is in flight.
		final PollTimerTask tt = new PollTimerTask();
		TimerHolder.getTimer().schedule(tt, delayMs);
	}

	/**
	 * Runs on the timer's thread and calls poll there.
	 */
	class PollTimerTask extends TimerTask{
		@Override
		public void run() {
			poll();
		}
	}

	public void refreshNotificationDismissalTimestamp() {
		// Runs the refresher off the calling thread.
		AppConfig.contentValues.runAsync(new NotificationDismissalRefresher(TFService.this), true, "refreshNotificationDismissalTimestamp");
	}

	public void poll(){
		// Logged out or in push mode, polling stops and is marked inactive; any queued timer tasks
		// then end here.
		if(!isLogged() || Preferences.Connection.isGcmMode()) {
			Preferences.App.State.setPollerActive(false);
			return;
		}

		if (reqPU == null){
			Preferences.App.State.setPollerActive(true);
			final long timestamp = Preferences.Communications.getLastSyncTimestamp();
			long gsRequestCount = Preferences.Connection.getPollRequestCount();
			// The very first poll also asks for push registration; the count then grows by one and
			// is persisted.
			if (gsRequestCount == 0) {
				GcmRegistrar.getInstance().requestRegistration("Login");
			}
			gsRequestCount++;
			Preferences.Connection.setPollRequestCount(gsRequestCount);
			// The request asks for items since the last sync and delivers its result to this
			// component's onRequestCompleted.
			reqPU = new NotificationPollRequest(this, getProfile().getUserId());
			reqPU.setSince(timestamp);
			reqPU.setReadTimeout(POLLER_SOCKET_TIMEOUT);
			reqPU.setConnectTimeout(POLLER_CONNECT_TIMEOUT);
			reqPU.startWithListener(this);
		}
	}

	/**
	 * Reports whether the voice manager has an active call.
	 */
	public boolean isCallOngoing() {
		return VoiceManager.getInstance().isCallActive();
	}

	public void onLogout(boolean fullLogout, boolean userInitiated) {
		AppLogger.StepTimer timer = new AppLogger.StepTimer("reset");
		// The profile is captured before clear drops it, so its user id is still usable further
		// down.
		final ProfileSettings profile = getProfile();
		timer.logStepWithMessage("0");
		AppLogger.getInstance().log(Level.INFO, "PingerService.reset(" + fullLogout + ", " + userInitiated + ")");
		EventBus.getInstance().clearAll();
		clear();
		// The registration id is kept across the wipe only on a full logout, and the log level
		// only when the user asked to log out; both are read before Preferences.clear and restored
		// after.
		final String gcmId = fullLogout ? Preferences.Connection.getGcmRegistrationId() : null;
		final Level logLevel = userInitiated ? Preferences.Logging.getLogLevel() : null;
		Preferences.clear();
		ConnectionManager.getDefault().reset();
		if (gcmId != null) {
			Preferences.Connection.setGcmRegistrationId(gcmId);
		}
		if (logLevel != null) {
			Preferences.Logging.setLogLevel(logLevel);
		}
		AccountSession.onLoggedOut();
		// Reset so the next getURL requests a fresh poll URL.
		pollUrl = null;
		timer.logStepWithMessage("1");
		VoiceManager.getInstance().shutdown();
		timer.logStepWithMessage(decodeString(0, 0, (short) 0).intern());
		TFApplication.getTFApplication().getPreferencesStore().reset();
		timer.logStepWithMessage("3");
		PingerNotificationManager.clearAllNotifications();
		timer.logStepWithMessage("4");
		// With a known user id, that user is flagged as no longer new in the background.
		if(!TextUtils.isEmpty(profile.getUserId())){
			ContactDataAccess.updateUserInfoAsync("key_new_user", Boolean.valueOf(false), profile.getUserId());
			timer.logStepWithMessage("5");
		}
		timer.logStepWithMessage("6");
		// Native sync is started when the stored setting is off.
		if (!Preferences.App.Connectivity.isNativeSyncEnabled())  {
			NativeCommunicationsSyncService.start(TFApplication.getTFApplication().getApplicationContext());
		}
		timer.logStepWithMessage(decodeString(0, 5, (short) 0).intern());
		clearCrashlyticsEnvironmentInfo();
		timer.logStepWithMessage("8");
		// Voice is restricted last, after the other resets have run.
		VoiceManager.getInstance().setRestricted(true);
		timer.logStepWithMessage(decodeString(0, 7, (short) 0).intern());
	}

	@Override
	public String getURL(){
		synchronized(lockPC){
			if(pollUrl == null){
				if(reqPC == null || !reqPC.isPending()){
					reqPC = new PollerConnectRequest();
					reqPC.setListener(this);
					reqPC.execute();
				} else {
					try {
						lockPC.wait();
					} catch (InterruptedException e) {
						AppLogger.getInstance().logStackTrace(Level.SEVERE, e);
					}
				}
			}
			return pollUrl;
		}
	}

	/**
	 * No-op hook in this class.
	 */
	public void updateNABRingtone() {
	}

	/**
	 * Title and message for the expired-number dialog, the message including the brand name.
	 */
	public Pair<String, String> getNumberDialogTitleMessagePair() {
		final String title = context.getString(R.string.number_expired_title);
		final String message = context.getString(R.string.number_expired_message, context.getString(R.string.brand_name));
		final Pair<String, String> numberDialogTitleMessagePair = new Pair<String, String>(title, message);
		return numberDialogTitleMessagePair;
	}

	public boolean isLaunchEventLogged() {
		return launchEventLogged;
	}

	public void setLaunchEventLogged(boolean launchEventLogged) {
		this.launchEventLogged = launchEventLogged;
	}

	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}

	/** Decodes an encoded string constant using the bytes in decodeKey. */
	private static String decodeString(int offset, int base, short lengthSeed) {
		byte[] key = decodeKey;
		// Start value is base plus 50.
		int value = base + 50;
		int index = 0;
		// Output length comes from lengthSeed: 0 gives one byte; a larger seed gives zero or a
		// negative size.
		int length = 1 - lengthSeed * 2;
		int keyIndex = 4 - offset * 2;
		byte[] result = new byte[length];
		int last = length - 1;
		int previous = 0;
		int delta = 0;
		boolean step;
		// With decodeKey set the loop starts without stepping; only a null table makes it step
		// before the first byte.
		if (key == null) {
			previous = keyIndex;
			delta = value;
			step = true;
		} else {
			step = false;
		}
		// Each pass writes one byte, returns once the last index is written, and otherwise reads
		// the next key entry; following bytes are the previous byte minus that entry.
		while (true) {
			if (step) {
				keyIndex++;
				value = previous - delta;
				int counter = decodeStepMod + 3;
				decodeStepIndex = counter % 128;
			}
			result[index] = (byte) value;
			if (index == last) {
				// This String constructor makes each char from the hi byte 0 and one output byte.
				return new String(result, 0);
			}
			previous = value;
			index++;
			delta = key[keyIndex];
			step = true;
		}
	}
}
