/*
 * Base screen that sets the theme and action bar, checks login, expiry, upgrade and balance state
 * on start and resume, and routes numbered request messages to dialogs, analytics or navigation.
 * Dialogs come either as numbered dialogs built in onCreateDialog or as tagged fragments shown
 * through DialogHelper, whose button clicks return by tag to onDialogButtonClick. Logout runs as a
 * background task that sets the service's in-progress flag, sends the request, clears the session
 * and ends in doAfterLogout, which opens Login. Buying minutes launches GetMinutes with request
 * code 1033, and BillingManager gets the first look at every activity result. Fields such as
 * adExpiredNumber, startedPurchaseFlow and fromUserLeaveHint carry state between these callbacks.
 */
package com.galvidex.textfree.call.activities.base;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import com.galvidex.common.app.PingerApplication;
import com.galvidex.ppa.R;
import com.galvidex.textfree.call.activities.base.AssignNumber;
import com.galvidex.textfree.call.activities.GetMinutes;
import com.galvidex.textfree.call.activities.Login;
import com.galvidex.textfree.call.activities.InboxActivity;
import com.galvidex.textfree.call.activities.SearchContacts;
import com.galvidex.textfree.call.activities.TFSplash;
import com.galvidex.textfree.call.adlib.activities.AdlibFullScreenAdActivity;
import com.galvidex.textfree.call.app.TFService;
import com.galvidex.textfree.call.voice.managers.VoiceManager;
import com.galvidex.voice.CallDisposition;
import com.galvidex.voice.CallState;
import com.galvidex.voice.PTAPICallBase;

import app.core.ActivityBoundTask;
import app.core.AlertDialogCompat;
import app.core.AnalyticsEvent;
import app.core.AnswersEvents;
import app.core.ActionBarUtils;
import app.core.AppUtils;
import app.core.BillingManager;
import app.core.BuildFlags;
import app.core.Checks;
import app.core.Request;
import app.core.ContactDataAccess;
import app.core.DialogHelper;
import app.core.EmergencyCallDialog;
import app.core.ErrorReporter;
import app.core.EventBus;
import app.core.LogoutRequest;
import app.core.MessageDescriptions;
import app.core.NetworkErrorRunnable;
import app.core.PhoneNumberInfoRequest;
import app.core.PingerNotificationManager;
import app.core.Preconditions;
import com.galvidex.common.store.Preferences;
import app.core.ProductCatalog;
import app.core.Analytics;
import app.core.Session;
import app.core.SkuManager;
import app.core.UserProfile;

public class TFActivity extends AdlibFullScreenAdActivity implements
		DialogInterface.OnClickListener, DialogInterface.OnDismissListener, DialogInterface.OnKeyListener,
		DialogHelper.DialogListener {


	private static final String TAG_EMERGENCY_DIALOG = "emergency_dialog";

	/**
	 * adExpiredNumber is kept so expiredPopupShowing and onKey can recognise the expired-number
	 * dialog later.
	 */
	protected AlertDialogCompat adVoiceWarning;
	protected AlertDialogCompat adExpiredNumber;
	protected AlertDialogCompat facebookAlertDialog;
	/**
	 * Set true when GetMinutes is launched, and false again once BillingManager takes an activity
	 * result.
	 */
	protected boolean startedPurchaseFlow;

	/**
	 * The action bar's toolbar. It is looked up in configureActionBar, so it is set from onCreate on.
	 */
	protected Toolbar toolbar;

	/**
	 * Set by onUserLeaveHint and cleared on every start; it tells onStop whether the user left the app.
	 */
	protected boolean fromUserLeaveHint;

	/**
	 * Bound to the main looper, so actions posted from any thread run on the UI thread.
	 */
	private final Handler uiHandler = new Handler(Looper.getMainLooper());

	/**
	 * When this extra is true, finish opens the inbox before closing.
	 */
	public static final String KEY_FROM_NOTIFICATION = "from_notification";
	/**
	 * Read from the GetMinutes result to choose the product to buy.
	 */
	public static final String KEY_SELECTED_SKU = "selected_sku";		
	/**
	 * Ids for showDialog, turned into dialogs by onCreateDialog.
	 */
	private static final int DIALOG_FACEBOOK = 769;
	private static final int MINUTES_ALERT = 1001;
	private static final String TAG_INVITE_LOADING_DIALOG = "invite_dialog";
	private static final String TAG_LOADING_DIALOG = "loading_dialog";

	private static final boolean DETECT_PROBLEMS = false;

	private static final int DIALOG_LOGOUT = 1003;

	/**
	 * These tags let onDialogButtonClick tell which balance dialog a button belongs to.
	 */
	protected static final String TAG_INSUFFICIENT_BALANCE_DIALOG = "insufficient_balance_dialog";
	protected static final String TAG_TWO_MINS_DIALOG = "two_mins_dialog";

	/**
	 * True only when the last voice warning shown had id 1.
	 */
	protected boolean isInsufficientMinutesDialogShown;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The theme is set before super.onCreate, so views created from then on use it.
		setTheme(R.style.AppTheme);
		super.onCreate(savedInstanceState);
		// getSupportActionBar is used without a null check there, so the theme must give an action
		// bar.
		configureActionBar();
		initListeners();
	}

	/**
	 * Registers the screen's event listeners; subclasses add theirs.
	 */
	protected void initListeners() {
	}
	

	protected void configureActionBar() {
		
		ActionBar actionBar = getSupportActionBar();
		toolbar = (Toolbar) findViewById(R.id.action_bar);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bar_background));
		actionBar.setIcon(R.drawable.action_bar_icon_layer_list);
		actionBar.setHomeAsUpIndicator(getResources().getDrawable(R.drawable.action_bar_home_layer_list));
		actionBar.setTitle(getString(R.string.app_name));
		
		// The title view may not be found; then its colour and padding stay as they are.
		TextView title = (TextView) ActionBarUtils.findTitleView(this);
		if (title != null) {
			title.setTextColor(getResources().getColor(R.color.black_text_color));
			// Only the right padding changes, to padding_small; the other three sides keep their
			// values.
			title.setPadding(title.getPaddingLeft(), title.getPaddingTop(), (int) getResources().getDimension(R.dimen.padding_small), title.getPaddingBottom());
		}
	}

	@Override
	public boolean onOptionsItemSelected (MenuItem item) {
	    // Returning true consumes the up button, so subclasses change its effect through
	    // homeButtonPressed.
	    switch (item.getItemId()) {
	        case android.R.id.home:
	            homeButtonPressed();
	            return true;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}
	
	protected void homeButtonPressed() {
		onBackPressed(); // 返回到上个Activity
	}

	/**
	 * Removes the shadow the action bar draws under itself.
	 */
	protected void hideActionBarShadow() {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setElevation(0);
		}
	}

	/**
	 * Posts the action to the UI thread; it runs only if this activity is still alive then.
	 */
	public void runSafely(Runnable action) {
		uiHandler.post(new ActivityRunnableTask(this, action));
	}

	public void runSafelyDelayed(Runnable action, long delayMillis) {
		// Whether the activity is still alive is checked when the action runs, after the delay,
		// not when it is posted.
		uiHandler.postDelayed(new ActivityRunnableTask(this, action), delayMillis);
	}

	/**
	 * Runs the given action while the activity it was posted for is still usable.
	 */
	static class ActivityRunnableTask extends ActivityBoundTask {

		private final Runnable action;

		ActivityRunnableTask(TFActivity activity, Runnable action) {
			super(activity);
			this.action = action;
		}

		@Override
		protected void onRun() {
			action.run();
		}
	}
	
	/**
	 * Always the inbox; finish uses it when the screen came from a notification.
	 */
	public Intent getLastUsedMainActivity() {
		
		return new Intent(this, InboxActivity.class);
		
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {

		switch (id) {
		// The dialog is stored so it can be recognised later, and this activity becomes its
		// dismiss listener.
		case DIALOG_FACEBOOK:
			facebookAlertDialog = DialogHelper.createAlertDialog(this, getString(R.string.facebook_connect_error), null, null, null);
			facebookAlertDialog.setOnDismissListener(this);
			return facebookAlertDialog;

		case MINUTES_ALERT: {

				String alert = getString(R.string.hundred_points_remaining_body, getString(R.string.brand_name));
				return DialogHelper.createAlertDialog(this, alert, getString(R.string.hundred_points_remaining_title), null, null);

			}

		case DIALOG_LOGOUT: {
				ProgressDialog progressDialog = new ProgressDialog(this);
				progressDialog.setMessage(getString(R.string.logging_out));
				// It cannot be cancelled, so it stays until onLogoutComplete removes it.
				progressDialog.setCancelable(false);
				return progressDialog;
			}

		default:
			return super.onCreateDialog(id, args);
		}

	}

	/**
	 * A task that sends a request off the UI thread. When the request fails with a network error,
	 * the error message is kept and the logout dialog is replaced by the network error alert.
	 */
	public static abstract class NetworkRequestTask extends AsyncTask<Void, Void, String> {

		public final TFActivity activity;

		/**
		 * Holds the failed request's message, not a number; null until an IO error happens.
		 */
		private Message errorCode;

		protected NetworkRequestTask(TFActivity activity) {
			this.activity = activity;
		}

		public static Message getErrorCode(NetworkRequestTask task) {
			return task.errorCode;
		}

		/**
		 * Runs the request on the calling thread. Returns false after a network error, which is
		 * then shown on the UI thread.
		 */
		protected boolean sendRequest(Request request) {
			Message result = request.execute();
			// A null result counts as success.
			if (result != null && MessageDescriptions.isIOError(result)) {
				errorCode = result;
				// The error is handled through the activity's handler, not on the worker thread.
				activity.handler.post(new NetworkErrorRunnable(this));
				return false;
			}
			return true;
		}
	}

	public class LogoutTask extends NetworkRequestTask {
		
		/**
		 * clearSession decides whether the phone number is kept and passed on; reason only goes to
		 * the logout event.
		 */
		private boolean clearSession;
		private String reason;

		public LogoutTask(boolean clearSession, String reason) {
			super(TFActivity.this);
			this.clearSession = clearSession;
			this.reason = reason;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The flag is set before any background work, so onLogoutConfirmed ignores a second
			// request meanwhile.
			TFService.getTFInstance().setLogoutInProgress(true);
			showDialog(DIALOG_LOGOUT);
		}

		@Override
		protected String doInBackground(Void... params) {
			prepareLogout();

			String returnValue = null;
			if (clearSession) {
				// The number is read before clearProfile so doAfterLogout can write it back. With
				// clearSession true it comes back; with false the result is null and the profile
				// is left alone.
				returnValue = Session.getInstance().getProfile().getPhoneNumber();
			}
			if (!sendRequest(new LogoutRequest())) {
				TFService.getTFInstance().setLogoutInProgress(false);
				AnswersEvents.logLogout(reason, true);
				// Once cancelled, the task does not call onPostExecute, so onLogoutComplete and
				// doAfterLogout do not run.
				cancel(false);
				return null;
			}

			// Credentials and profile are cleared before the service's onLogout, and the flag is
			// cleared only after it.
			Session.getInstance().clearCredentials();
			Session.getInstance().clearProfile();

			TFService.getTFInstance().onLogout(clearSession, true);
			TFService.getTFInstance().setLogoutInProgress(false);
			AnswersEvents.logLogout(reason, false);

			return returnValue;
		}

		@Override
		protected void onPostExecute(String value) {
			// Completion goes through onLogoutComplete so a subclass can override it.
			onLogoutComplete(value);
		}

		protected void onLogoutComplete(String value) {
			super.onPostExecute(value);

			// removeDialog discards the dialog, so the next logout builds a fresh one.
			removeDialog(DIALOG_LOGOUT);

			doAfterLogout(value);
		}

		private void prepareLogout() {
			// Tracking is turned off before the logout request when the preference asks for an
			// analytics reset.
			if (Preferences.getInstance().shouldResetAnalytics()){

				Analytics.setTracking(false);
			}
		}
	}

	/**
	 * If the user is logged in and a saved zip exists, number assignment is unfinished, so this
	 * resumes AssignNumber and closes this screen. A user whose number the service cleared as
	 * expired gets the expired notice. If logged out but already activated, it does nothing.
	 */
	public void checkLoggedState() {

		Session session = Session.getInstance();

		if (session.isLoggedIn()) {
			// The zip is stored as "selected_zip" in the current user's info; null when there is
			// none.
			String zip = ContactDataAccess.getUserInfo(TFService.getTFInstance().getProfile().getUserId()).getStringOr("selected_zip", null);

			if (zip != null) {

				Intent intent = new Intent(this, AssignNumber.class);
				intent.putExtra("key_zip", zip);
				startActivity(intent);
				// This finish goes through the override below, so a screen opened from a
				// notification also opens the inbox.
				finish();

			}
		} else if (TFService.getTFInstance().isExpired()) {
			handleExpiredPhoneNumber();
		} else if (!Session.getActivation().isActivated()) {
			// Logged out, not expired and not activated: the splash opens on top, and this
			// activity is not finished.
			startActivity(new Intent(this, TFSplash.class));
		}

	}

	protected void startGetMinutesOrPoints() {
		startGetMinutesOrPoints(false, false, false);
	}

	protected void startGetMinutesOrPoints(boolean openVideoReward, boolean openPartnerOffers) {
		startGetMinutesOrPoints(false, openVideoReward, openPartnerOffers);
	}

	protected void startGetMinutesOrPoints(boolean showPurchaseList, boolean openVideoReward, boolean openPartnerOffers) {

		// While billing is still setting up, only a toast is shown and nothing is launched.
		if (!BillingManager.getInstance().isInitializing()) {

			Intent intent = null;
			
			switch (SkuManager.getInstance().getSku()) {
			// For SYM and ROW no intent is built, so nothing is started.
			case SYM:
			case ROW:
				Checks.check(BuildFlags.DEBUG && false, "ROW is not supported!!!");
				break;
			default:
				intent = new Intent(this, GetMinutes.class);
				intent.putExtra("show_purchase_list", showPurchaseList);
				intent.putExtra("open_video_reward", openVideoReward);
				intent.putExtra("open_partner_offers", openPartnerOffers);
				break;

			}

			if (intent != null) {
				startedPurchaseFlow = true;
				// 1033 is the request code onActivityResult handles to start the purchase.
				startActivityForResult(intent, 1033);
			}
		}else{
			Toast.makeText(this , R.string.in_app_billing_initialization_progress , Toast.LENGTH_SHORT).show();
		}
		
		// This runs on both branches, so billing setup starts here if it is not ready, even after
		// the toast.
		if(!BillingManager.getInstance().isReady()){
			BillingManager.getInstance().setup("TFActivity");
		}
			

	}

	@Override
	protected void onStart() {
		// Cleared on every start, so onStop only sees a leave hint given after this start.
		fromUserLeaveHint = false;
		EventBus.getInstance().post(2092);
		// checkLoggedState may finish the activity, but the later checks still run.
		checkLoggedState();
		checkExitedFromResult();
		checkUpgrade();
		super.onStart();
		Analytics.start();
	}

	@Override
	protected void onStop() {
		// Tells the session whether the stop came from the user leaving (fromUserLeaveHint) or
		// from other navigation.
		Session.getInstance().onActivityStopped(fromUserLeaveHint);
		super.onStop();
	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		fromUserLeaveHint = true;
	}

	private void checkExitedFromResult() {

		if (PingerApplication.getInstance().wasExitedFromResult()) {

			// Clears the flag that startActivityForResult sets for the listed request codes.
			Session.getInstance().setFromResult(false);
		}
	}

	private void checkUpgrade() {

		if (Preferences.getInstance().isUpgradeNeeded()) {
			DialogHelper.createAlertDialog(this, getString(R.string.msg_register4_text), getString(R.string.msg_register4_title), null, null).show();
			// The flag is cleared after showing, so the second call from onResume does not show it
			// again.
			Preferences.getInstance().setUpgradeNeeded(false);
		}
	}

	@Override
	public void onRequestCompleted(Request request, Message msg) {
		super.onRequestCompleted(request, msg);

		// Analytics are only sent when the base class shows a network error. A working network
		// sends Connectivity_2 plus server-error events; no network sends Connectivity_1 only.
		if (super.showNetworkError(request, msg)) {
			if (AppUtils.isNetworkAvailable(this)) {
				AnalyticsEvent.create("Network Error").putParam("type", "Connectivity_2").send();

				switch (msg.what) {
				case 1018:
					AnalyticsEvent.create("Server Error").putParam("location", "Switch Device").send();
					break;
				case 1026:
					AnalyticsEvent.create("Server Error").putParam("location", "Download Binary").send();
					break;
				case 2089:
					AnalyticsEvent.create("Server Error").putParam("location", "Get Communications").send();
					break;
				case 1020:
					AnalyticsEvent.create("Server Error").putParam("location", "Post Profile").send();
					break;
				case 1017:
					AnalyticsEvent.create("Server Error").putParam("location", "Password Recovery").send();
					break;
				case 1047:
					AnalyticsEvent.create("Server Error").putParam("location", "Register With Lang").send();
					break;
				case 2015:
					AnalyticsEvent.create("Server Error").putParam("location", "Send Message").send();
					break;
				case 2025:
					AnalyticsEvent.create("Server Error").putParam("location", "Upload Image").send();
					break;
				case 2084:
					AnalyticsEvent.create("Server Error").putParam("location", "Post Voicemail Greeting").send();
					break;
				case 1041:
					AnalyticsEvent.create("Server Error").putParam("location", "Change Password").send();
					break;
				case 2038: {
					// For 2038, msg.obj is the call. The emergency dialog appears only when the
					// call ended with the no-emergency-calls disposition.
					PTAPICallBase callBase = (PTAPICallBase) msg.obj;
					if (callBase.getCallState() == CallState.TERMINATED && callBase.getCallStatistics().getCallDisposition() == CallDisposition.TERMINATED_BY_NO_EMERGENCY_CALLS) {
						showEmergencyDialog(callBase.getPhoneAddress().getNumber());
					}
					break;
				}
				default:
					break;
				}
				// Sent for every code, after any location-specific event.
				AnalyticsEvent.create("Server Error").send();
			} else {
				AnalyticsEvent.create("Network Error").putParam("type",
						"Connectivity_1").send();
			}
		}
	}

	@Override
	protected void onResume() {

		super.onResume();

		checkUpgrade();

		// Subclasses return false from clearNotifications to keep notifications when this screen
		// resumes.
		if (clearNotifications()) {
			PingerNotificationManager.clearAllNotifications();
		}

		checkBalanceUpdated();
		

	}

	protected boolean clearNotifications(){
		return true;
	}

	/**
	 * Subclasses return true to show the badge of a call in progress.
	 */
	protected boolean canDisplayActiveCallBadge() {
		return false;
	}
	

	@Override
	public void finish() {
		ErrorReporter.getInstance().info(" FINISH ACTIVITY fromNot " + fromNotification());
		// When the screen was opened from a notification, closing it opens the main screen
		// (the inbox).
		if (fromNotification()) {
			startActivity(getLastUsedMainActivity());
		}

		super.finish();
	}

	protected void showEmergencyDialog(String number) {
		DialogHelper.showDialog(getSupportFragmentManager(), EmergencyCallDialog.newInstance(this, number), TAG_EMERGENCY_DIALOG);
	}

	
	/**
	 * Only cases that set handled skip the base class. 2126, 2100 and 2096 act here and are
	 * still passed to super.
	 */
	@Override
	public boolean onSuccessMessage(Message msg) {
		boolean handled = false;
		
		switch (msg.what) {

		case 2098:
			handled = true;
			// msg.obj is the warning id: 0 gives the two-minute dialog; any other value gives the
			// insufficient-balance dialog.
			showVoiceWarningDialog((Integer) msg.obj);
			break;
		case 2126:
			showDialog(MINUTES_ALERT);
			break;
			
		case 2100:
			checkBalanceUpdated();
			break;
			
		case 2096:
			if (((PhoneNumberInfoRequest.PhoneNumberInfo) msg.obj).isExpired()) {
				handleExpiredPhoneNumber();
			}
			break;
			
		case 2078:
			handled = true;
			Toast.makeText(this, R.string.fb_sync_alert, Toast.LENGTH_LONG).show();
			break;

			
		}

		return handled ? handled : super.onSuccessMessage(msg);
	}
	

	protected void checkBalanceUpdated() {

		// The isFinishing check keeps the dialog off a screen that is closing; the flag stays set
		// for the next screen.
		if (Preferences.getInstance().isBalanceUpdated() && (!isFinishing())) {
			AlertDialogCompat resetAlert = (new AlertDialogCompat.AlertBuilder(this)).create();
			// Seconds become whole minutes by integer division: 150 awarded seconds show as 2.
			resetAlert.setTitle(getString(R.string.just_got_more_minutes, Preferences.getInstance().getAwardedSeconds() / 60));
			resetAlert.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.cool_thanks), this);
			resetAlert.setMessage(getString(R.string.new_minutes_balance_1, VoiceManager.getInstance().getRemainingMinutes()));
			resetAlert.show();
			// Cleared after showing, so each award is announced once.
			Preferences.getInstance().setBalanceUpdated(false);
		}

	}

	
	@Override
	public boolean onErrorMessage(Message msg) {
		boolean handled = false;

		if (MessageDescriptions.isNetworkError(msg)) {
			// The location is "server" when the device has a network and "internet" when it does
			// not.
			AnalyticsEvent.create("Network Problem").putParam("location", (AppUtils.isNetworkAvailable(this) ? "server" : "internet")).send();
		}

		switch (msg.what) {
		case 1028:
		case 2029: {
			// With ARG1_HANDLE_ERROR, 1028 and 2029 are consumed here without reaching super;
			// other arg1 values fall through to it.
			if (msg.arg1 == MessageDescriptions.ARG1_HANDLE_ERROR) {
				return true;
			}
		}
			break;
		case 2108:
			handled = true;
			// The invite loading dialog is removed before the network error alert appears.
			handleInviteMessage(null);
			showNetworkErrorAlert(msg);
			break;
		case 2130:
		case 2131:
		case 2132:
		case 2133:
			handled = true;
			// adNetworkError comes from the base class; the DIALOG_FACEBOOK alert appears only
			// while it is null.
			if (adNetworkError == null) {
				showDialog(DIALOG_FACEBOOK);
			}
			break;

		}

		return handled ? handled : super.onErrorMessage(msg);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {

		// These request codes mark the session as waiting for a result before the screen starts;
		// other codes leave it as it is.
		switch (requestCode) {
		case 1008:
		case 1011:
		case 1014:
		case 1016:
		case 1017:
		case 1018:
		case 1023:
		case 1024:
		case 1029:
			Session.getInstance().setFromResult(true);
			break;
		default:
			break;
		}

		super.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// BillingManager gets the result first; if it takes it, no case below runs.
		if (!BillingManager.getInstance().handleActivityResult(requestCode, resultCode, data)) {
			switch (requestCode) {

			// 1027 is the search started from onKeyDown; its result is ignored.
			case 1027:
				break;
			case 1033:
				if (resultCode == RESULT_OK) {
					// On RESULT_OK the data is assumed to carry KEY_SELECTED_SKU.
					String selectedSku = data.getStringExtra(KEY_SELECTED_SKU);
					BillingManager.getInstance().launchPurchaseFlow(this, ProductCatalog.getProductForSku(selectedSku));
				}
				break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
			}
		} else {
			startedPurchaseFlow = false;
		}
	}

	@Override
	protected boolean fromNotification() {
		// False when the extra is missing.
		return getIntent().getBooleanExtra(KEY_FROM_NOTIFICATION, false);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			Analytics.trackPage("Search Contacts");
			Intent intent = new Intent(this, SearchContacts.class);
			intent.putExtra("mode", 1);
			// Uses request code 1027, whose result onActivityResult ignores.
			startActivityForResult(intent, 1027);
			overridePendingTransition(R.anim.slide_in_up, R.anim.lock_screen_behind_enter);
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// The key is consumed only when it is the search key on the expired-number dialog; other
		// keys and dialogs get default handling.
		return (dialog == adExpiredNumber) && event.getKeyCode() == KeyEvent.KEYCODE_SEARCH;
	}

	@Override
	protected void onLogoutConfirmed() {

		// Both messages of one refusal (1054 and the refused re-auth) come here: one logout runs.
		if (TFService.getTFInstance().isLogoutInProgress()) {
			return;
		}
		// Registered users log out through the server with clearSession true; others skip the
		// request and go to doAfterLogout with their current number.
		if (Session.getInstance().isRegistered()) {
			new LogoutTask(true, "Logout confirmed").execute(new Void[0]);
		} else {
			doAfterLogout(Session.getInstance().getProfile().getPhoneNumber());
		}

	}

	protected void handleExpiredPhoneNumber() {
		// This guard prevents a second expired notice.
		if (!expiredPopupShowing()) {
			// Built fresh each time, so adExpiredNumber always points to the latest notice.
			adExpiredNumber = DialogHelper.createAlertDialog(
					this,
					getString(R.string.number_expired_message,
							getString(R.string.brand_name)),
					getString(R.string.number_expired_title), null, null);
			adExpiredNumber.setButton(DialogInterface.BUTTON_POSITIVE,
					getString(R.string.number_expired_button_text),
					new AssignNumberDialogListener());
			adExpiredNumber.setOnKeyListener(this);
			// Not cancellable: the positive button is the way out, and it opens AssignNumber.
			adExpiredNumber.setCancelable(false);
			adExpiredNumber.show();

			Button b = adExpiredNumber.getButton(DialogInterface.BUTTON_POSITIVE);
			// The button is reached after show and given two lines for its text.
			b.setMinLines(2);
		}
	}

	protected boolean expiredPopupShowing() {
		return (adExpiredNumber != null) && adExpiredNumber.isShowing();
	}

	class AssignNumberDialogListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {

			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				Intent assignNumber = new Intent(TFActivity.this,
						AssignNumber.class);

				// Passes on whether this screen was started from login, false if not set.
				assignNumber.putExtra("started_from_login", getIntent()
						.getBooleanExtra("started_from_login", false));
				startActivity(assignNumber);
				break;
			default:
				break;
			}

			// Any button dismisses the dialog; only the positive one also opens AssignNumber.
			dialog.dismiss();
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}

	@Override
	public void onDismiss(final DialogInterface arg0) {
	}

	protected void showVoiceWarningDialog( int id) {

		String description = null;
		
		// -1 marks "not set"; only the SYM and default branches set real resources.
		int twoLeftResId = -1;
		int buttonResId = -1;
		
		Checks.check(BuildFlags.DEBUG && SkuManager.getInstance().getSku() != SkuManager.BuildSku.ROW, "ROW SKU not supported yet!");
		
		switch(SkuManager.getInstance().getSku() ) {
		case SYM:
			description = getString(R.string.message_not_enough_calling_points, getString(R.string.brand_name));
			twoLeftResId = R.string.message_two_minutes_alert_sym;
			buttonResId = R.string.buy_points;
			break;
		case ROW:
			break;
		default:
			description = getString(R.string.message_not_enough_calling_minutes);
			twoLeftResId = R.string.message_two_minutes_alert_non_sym;
			buttonResId = R.string.get_minutes;
			break;
		}
				
		Preconditions.check(BuildFlags.DEBUG && !TextUtils.isEmpty(description) , "insufficientBalanceResId, twoLeftResId, buttonResId were not set!");
		

		
		if( id == 0 ) {
			// With id 0, the two-minute text replaces the insufficient-balance text.
			description = getString(twoLeftResId);
		}
	
		
		final String tag = (id == 0) ? TAG_TWO_MINS_DIALOG : TAG_INSUFFICIENT_BALANCE_DIALOG;
		
		// id 2 would use the insufficient-balance tag yet leave this false; only 1 sets it.
		isInsufficientMinutesDialogShown = id == 1;

		// Cancelable, with the SKU's action button and a close button; clicks come back to
		// onDialogButtonClick by tag.
		DialogHelper.showDialog(getSupportFragmentManager(), DialogHelper.newNeutralButtonDialogCancelable(description, null, -1, getString(buttonResId),
				getString(R.string.button_close), false), tag);
	}

	public void handleInviteMessage(String message) {
		// The message is not used; this only dismisses the invite loading dialog.
		DialogHelper.dismissDialog(getSupportFragmentManager(), TAG_INVITE_LOADING_DIALOG);
	}

	/**
	 * Shows or removes the loading dialog. It is shown with a tag, so it is found again to be
	 * removed.
	 */
	public void setLoadingDialogVisible(boolean visible) {
		if (visible) {
			DialogHelper.showDialog(getSupportFragmentManager(), DialogHelper.newLoadingDialog(this), TAG_LOADING_DIALOG);
		} else {
			DialogHelper.dismissDialog(getSupportFragmentManager(), TAG_LOADING_DIALOG);
		}
	}

	/**
	 * With a name on the profile the result is a newline, a dash, that name and the brand suffix.
	 * Without one it is empty.
	 */
	protected String getSuffix() {
		UserProfile profile = Session.getInstance().getProfile();
		Checks.check(BuildFlags.DEBUG && profile != null, "aquired profile is null");
		if (TextUtils.isEmpty(profile.getFullName())) {
			return "";
		} else {
			return "\n-" + profile.getFullName() + getString(R.string.on_Textfree, getString(R.string.brand_name));
		}
	}

	protected void doOnVoiceWarningDismiss() {
	}

	protected void doAfterLogout(String number) {
		if (number != null) {
			// A null number leaves the profile as it is. Login always starts, and this activity is
			// not finished here.
			Session.getInstance().getProfile().setPhoneNumber(number);
		}

		startActivity(new Intent(this, Login.class));
	}

	@Override
	public void onDismiss(DialogFragment dialog) {
	}

	@Override
	public void onCancel(DialogFragment dialog) {
	}

	@Override
	public void onDialogButtonClick(final int which, final DialogFragment dialog) {
		String tag = dialog.getTag();

		switch (which) {
		case DialogInterface.BUTTON_POSITIVE:
			// Only the positive button of either balance dialog, on SKUs other than SYM and ROW,
			// opens GetMinutes; other buttons and tags do nothing.
			if ((TAG_INSUFFICIENT_BALANCE_DIALOG.equals(tag) || TAG_TWO_MINS_DIALOG.equals(tag)) && SkuManager.getInstance().getSku() != SkuManager.BuildSku.SYM && SkuManager.getInstance().getSku() != SkuManager.BuildSku.ROW) {
				Analytics.trackAction("active call");
				startGetMinutesOrPoints();
			}
			break;
		}
	}
}
