package com.galvidex.textfree.call.activities.base;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.galvidex.common.app.PingerApplication;
import com.galvidex.ppa.R;
import com.galvidex.ppa.activities.AssignNumber;
import com.galvidex.ppa.activities.GetMinutes;
import com.galvidex.ppa.activities.Login;
import com.galvidex.ppa.activities.MainScreen;
import com.galvidex.ppa.activities.Recents;
import com.galvidex.ppa.activities.SearchContacts;
import com.galvidex.ppa.activities.TFSplash;
import com.galvidex.ppa.adlib.activities.AdlibFullScreenAdBaseActivity;
import com.galvidex.ppa.voice.managers.VoiceManager;
import com.galvidex.voice.CallDisposition;
import com.galvidex.voice.CallState;
import com.galvidex.voice.PTAPICallBase;

import java.util.List;

import o.ApiRequest;
import o.ActionBarUtils;
import o.AppUtils;
import o.BillingManager;
import o.BuildFlags;
import o.CallLogStore;
import o.Checks;
import o.ChatHistory;
import o.Contact;
import o.ContactRepository;
import o.DataCleaner;
import o.DialogManager;
import o.EmergencyCallConfirmListener;
import o.EmergencyCallListener;
import o.EmergencyCancelListener;
import o.ErrorReporter;
import o.EventLogger;
import o.EventTracker;
import o.FacebookDismissListener;
import o.IdleTimer;
import o.InviteSender;
import o.LocalDataWiper;
import o.LocalSettings;
import o.MessageChecks;
import o.MosDialog;
import o.NotificationManager;
import o.Preconditions;
import o.Preferences;
import o.PhoneNumberResponses;
import o.ProfileStore;
import o.QualityFeedbackRunnable;
import o.Analytics;
import o.Session;
import o.SkuManager;
import o.UserProfile;
import o.Validator;

/**
 * Base screen for the app. It sets up the action bar, routes numbered and fragment dialogs, runs
 * logout, starts the minutes purchase flow, and handles shared success and error messages before
 * passing them to the base activity.
 */
public class TFActivity extends AdlibFullScreenAdBaseActivity implements
		DialogInterface.OnClickListener, DialogInterface.OnDismissListener, DialogInterface.OnKeyListener,
		DialogManager.ButtonListener {


	private static final int EMERGENCY_ALERT = 1002;
	private static final String EMERGENCY_NUMBER = "emergency_number";

	protected AlertDialog adVoiceWarning;
	protected AlertDialog adEmercencyCalling;
	protected AlertDialog adExpiredNumber;
	protected AlertDialog facebookAlertDialog;
	protected boolean startedPurchaseFlow;

	public static final String KEY_FROM_NOTIFICATION = "from_notification";
	public static final String KEY_SELECTED_SKU = "selected_sku";		
	private static final int DIALOG_FACEBOOK = 769;
	private static final int MINUTES_ALERT = 1001;
	private static final String TAG_INVITE_LOADING_DIALOG = "invite_dialog";

	private static final boolean DETECT_PROBLEMS = false;

	private static final int DIALOG_LOGOUT = 1003;

	protected static final String TAG_INSUFFICIENT_BALANCE_DIALOG = "insufficient_balance_dialog";
	protected static final String TAG_TWO_MINS_DIALOG = "two_mins_dialog";

	protected boolean isInsufficientMinutesDialogShown;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// The theme must be set before super.onCreate, because views created there read their
		// styling from it.
		setTheme(R.style.AppTheme);
		super.onCreate(savedInstanceState);
		configureActionBar();
	}
	

	public void configureActionBar() {
		
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bar_background));
		actionBar.setIcon(R.drawable.action_bar_icon_layer_list);
		actionBar.setHomeAsUpIndicator(getResources().getDrawable(R.drawable.action_bar_home_layer_list));
		actionBar.setTitle(getString(R.string.app_name));
		
		TextView title = (TextView) ActionBarUtils.findTitleView(this);
		if (title != null) {
			title.setTextColor(getResources().getColor(R.color.black_text_color));
			title.setPadding(title.getPaddingLeft(), title.getPaddingTop(), (int) getResources().getDimension(R.dimen.padding_small), title.getPaddingBottom());
		}
	}

	@Override
	public boolean onOptionsItemSelected (MenuItem item) {
	    switch (item.getItemId()) {
	        case android.R.id.home:
	            homeButtonPressed();
	            return true;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}
	
	public void homeButtonPressed() {
		onBackPressed(); // 返回到上个Activity
	}
	
	public Intent getLastUsedMainActivity() {
		
		if(Preferences.getInstance().shouldOpenRecents()) {
			return new Intent(this, Recents.class);
		}
			
		return new Intent(this, MainScreen.class);
		
	}

	/**
	 * This runs on every showDialog, including the first one right after onCreateDialog. The
	 * positive listener set here therefore replaces the one set at creation, and it takes the
	 * number from this call's bundle.
	 */
	@Override
	public void onPrepareDialog(int id, Dialog dialog, Bundle args) {
		switch (id) {
		case EMERGENCY_ALERT:
			String emergencyNumber = args.getString(EMERGENCY_NUMBER);
			Checks.check(BuildFlags.DEBUG && emergencyNumber != null,
					"Emergency number is null !");
			adEmercencyCalling.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.button_ok),
					new EmergencyCallListener(this, emergencyNumber));
			break;
		}
		super.onPrepareDialog(id, dialog, args);
	}

	@Override
	public Dialog onCreateDialog(int id, Bundle args) {

		switch (id) {
		case DIALOG_FACEBOOK:
			// A Dialog keeps only the last dismiss listener, so FacebookDismissListener is the one
			// that runs. This activity's onDismiss is not called for this dialog.
			facebookAlertDialog = AppUtils.createDialog(this, R.string.facebook_connect_error, -1);
			facebookAlertDialog.setOnDismissListener(this);
			facebookAlertDialog.setOnDismissListener(new FacebookDismissListener(this));
			return facebookAlertDialog;

		case MINUTES_ALERT: {

				String alert = getString(R.string.hundred_points_remaining_body, getString(R.string.brand_name));
				return AppUtils.createDialog(this, alert, getString(R.string.hundred_points_remaining_title));

			}

		case EMERGENCY_ALERT:
				String emergencyNumber = args.getString(EMERGENCY_NUMBER);
				Checks.check(BuildFlags.DEBUG && emergencyNumber != null, "Emergency number is null !");
				adEmercencyCalling = AppUtils.createDialog(this, getString(R.string.emergency_calling_message), "");
				
				adEmercencyCalling.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.button_ok),
											new EmergencyCallConfirmListener(this, emergencyNumber));
				adEmercencyCalling.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.button_cancel),
											new EmergencyCancelListener(this));
				return adEmercencyCalling;
				

		// The dialog cannot be cancelled, so it stays up until LogoutTask removes it in
		// onLogoutComplete.
		case DIALOG_LOGOUT: {
				ProgressDialog progressDialog = new ProgressDialog(this);
				progressDialog.setMessage(getString(R.string.logging_out));
				progressDialog.setCancelable(false);
				return progressDialog;
			}

		default:
			return super.onCreateDialog(id, args);
		}

	}

	/**
	 * Logout runs off the UI thread. The progress dialog shows before the work starts and is
	 * removed after it ends. When clearSession is true, the result is the old phone number.
	 */
	public class LogoutTask extends AsyncTask<Void, Void, String> {
		
		private boolean clearSession;

		public LogoutTask(boolean clearSession) {
			this.clearSession = clearSession;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showDialog(DIALOG_LOGOUT);
		}

		@Override
		protected String doInBackground(Void... params) {
			prepareLogout();

			String returnValue = null;
			if (clearSession) {
				// The number must be read before clearProfile below, or it would be lost.
				returnValue = Session.getInstance().getProfile().getPhoneNumber();
			}
			ChatHistory.clear();

			CallLogStore.getInstance().clear();
			Session.getInstance().clearCredentials();
			Session.getInstance().clearProfile();

			DataCleaner.clearAll();

			return returnValue;
		}

		@Override
		protected void onPostExecute(String value) {
			onLogoutComplete(value);
		}

		/**
		 * This runs on the UI thread. removeDialog drops the cached dialog, so the next logout
		 * builds a new one.
		 */
		protected void onLogoutComplete(String value) {
			super.onPostExecute(value);

			removeDialog(DIALOG_LOGOUT);

			doAfterLogout(value);
		}

		/**
		 * This runs on the background thread, before any stored data is cleared.
		 */
		private void prepareLogout() {
			new LocalDataWiper().wipe();

			if (Preferences.getInstance().shouldResetAnalytics()){

				Analytics.setTracking(false);
			}
		}
	}

	/**
	 * If the user is logged in and a saved zip exists, number assignment is unfinished, so this
	 * resumes AssignNumber and closes this screen. If logged in without a zip, it checks for an
	 * expired number. If logged out but already activated, it does nothing.
	 */
	public void checkLoggedState() {

		Session session = Session.getInstance();

		if (session.isLoggedIn()) {
			String zip = LocalSettings.getInstance().getString("selected_zip", null);

			if (zip != null) {

				Intent intent = new Intent(this, AssignNumber.class);
				intent.putExtra("key_zip", LocalSettings.getInstance().getString("selected_zip", null));
				AppUtils.launch(this, intent);
				finish();

			} else {
				ignoreMOS();
				handleExpiredPhoneNumber();
			}
		} else if (!Session.getActivation().isActivated()) {
			AppUtils.launch(this, TFSplash.class);
		}

	}

	protected void startGetMinutesOrPoints() {
		startGetMinutesOrPoints(false, false, false);
	}

	/**
	 * Only NON_SYM builds an intent. For any other SKU type the intent stays null and nothing
	 * starts. Billing setup is still started whenever it is not set up, even after a launch or
	 * while initializing.
	 */
	protected void startGetMinutesOrPoints(boolean showPurchaseList, boolean openVideoReward, boolean openPartnerOffers) {

		if (!BillingManager.getInstance().isInitializing()) {

			Intent intent = null;
			
			switch (SkuManager.getInstance().getSkuType()) {
			case NON_SYM:
				intent = new Intent(this, GetMinutes.class);
				intent.putExtra("show_purchase_list", showPurchaseList);
				intent.putExtra("open_video_reward", openVideoReward);
				intent.putExtra("open_partner_offers", openPartnerOffers);
				break;
			default:
				Checks.check(BuildFlags.DEBUG && false, "ROW is not supported!!!");
				break;

			}

			if (intent != null) {
				startedPurchaseFlow = true;
				// The result comes back to onActivityResult as 1033, which then launches the
				// purchase.
				startActivityForResult(intent, 1033);
			}
		}else{
			Toast.makeText(this , R.string.in_app_billing_initialization_progress , Toast.LENGTH_SHORT).show();
		}
		
		if(!BillingManager.getInstance().isSetup()){
			BillingManager.getInstance().setup();
		}
			

	}

	@Override
	public void onStart() {
		// The login checks run before super.onStart, so a redirect or finish happens before this
		// screen fully starts.
		EventLogger.getInstance().send(2092);
		checkLoggedState();
		checkExitedFromResult();
		checkUpgrade();
		super.onStart();
		Analytics.start();
	}

	@Override
	public void onStop() {
		Session.getInstance().onActivityStopped(fromUserLeaveHint);
		super.onStop();
	}

	/**
	 * This clears the session's from-result flag once the application reports the app was exited
	 * from a result screen.
	 */
	private void checkExitedFromResult() {

		if (PingerApplication.getInstance().wasExitedFromResult()) {

			Session.getInstance().setFromResult(false);
		}
	}

	/**
	 * The flag is cleared once the dialog shows, so the notice appears only once. The call in
	 * onResume right after onStart finds it already cleared.
	 */
	private void checkUpgrade() {

		if (Preferences.getInstance().isUpgradeNeeded()) {
			AppUtils.createDialog(this, R.string.msg_register4_text, R.string.msg_register4_title).show();
			Preferences.getInstance().setUpgradeNeeded(false);
		}
	}

	/**
	 * This only acts when the base class reports a network error. Connectivity_2 means the server
	 * was reachable, so the failure is logged per request. Connectivity_1 means there was no
	 * connection.
	 */
	@Override
	public void onRequestCompleted(ApiRequest request, Message msg) {
		super.onRequestCompleted(request, msg);

		if (super.showNetworkError(request, msg)) {
			if (AppUtils.isServerConnected()) {
				EventTracker.getInstance().logEvent("Network Error", "type", "Connectivity_2", true);

				switch (msg.what) {
				case 1018:
					AppUtils.reportError("Server Error", "Switch Device", 1);
					EventTracker.getInstance().logEvent("Server Error", "location", "Switch Device");
					break;
				case 1026:
					AppUtils.reportError("Server Error", "Download Binary", 1);
					break;
				case 2089:
					AppUtils.reportError("Server Error", "Get Communications", 1);
					EventTracker.getInstance().logEvent("Server Error", "location", "Get Communications");
					break;
				case 1020:
					AppUtils.reportError("Server Error", "Post Profile", 1);
					EventTracker.getInstance().logEvent("Server Error", "location", "Post Profile");
					break;
				case 1017:
					AppUtils.reportError("Server Error", "Password Recovery", 1);
					EventTracker.getInstance().logEvent("Server Error", "location", "Password Recovery");
					break;
				case 1047:
					AppUtils.reportError("Server Error", "Register With Lang", 1);
					EventTracker.getInstance().logEvent("Server Error", "location", "Register With Lang");
					break;
				case 2015:
					AppUtils.reportError("Server Error", "Send Message", 1);
					EventTracker.getInstance().logEvent("Server Error", "location", "Send Message");
					break;
				case 2025:
					AppUtils.reportError("Server Error", "Upload Image", 1);
					EventTracker.getInstance().logEvent("Server Error", "location", "Upload Image");
					break;
				case 2084:
					AppUtils.reportError("Server Error", "Post Voicemail Greeting", 1);
					break;
				case 1041:
					AppUtils.reportError("Server Error", "Change Password", 1);
					EventTracker.getInstance().logEvent("Server Error", "location", "Change Password");
					break;
				case 2038: {
					PTAPICallBase callBase = (PTAPICallBase) msg.obj;
					// For 2038, msg.obj is a call object. The emergency dialog shows only for a
					// terminated call whose disposition is no emergency calls.
					if (callBase.getCallState() == CallState.TERMINATED && callBase.getCallStatistics().getCallDisposition() == CallDisposition.TERMINATED_BY_NO_EMERGENCY_CALLS) {
						showEmergencyDialog(callBase.getPhoneAddress().getNumber());
					}
					break;
				}
				default:
					break;
				}
				// This generic event is logged for every code, including the ones not listed
				// above.
				EventTracker.getInstance().logEvent("Server Error");
			} else {
				EventTracker.getInstance().logEvent("Network Error", "type",
						"Connectivity_1", true);
			}
		}
	}

	private void showQualityFeedbackScreen(String name, String message) {
		handler.post(new QualityFeedbackRunnable(this, name, message));
	}

	@Override
	public void onResume() {

		super.onResume();
		if (Preferences.getInstance().isFeedbackPending()) {
			// The flag is cleared first, so the feedback screen shows at most once per pending
			// request. -1 means no contact was stored.
			Preferences.getInstance().setFeedbackPending(false);
			int cid = Preferences.getInstance().getFeedbackContactId();
			if (cid != -1) {
				showQualityFeedbackScreen(((Contact) ContactRepository.getInstance().getContact(cid)).getName(), Preferences.getInstance().getFeedbackMessage());
			}
		}

		checkUpgrade();

		if (clearNotifications()) {
			NotificationManager.getInstance().cancelAll();
		}

		checkBalanceUpdated();
		

	}

	/**
	 * Subclasses return false to keep app notifications when this screen resumes.
	 */
	protected boolean clearNotifications(){
		return true;
	}
	

	@Override
	public void finish() {
		ErrorReporter.getInstance().info(" FINISH ACTIVITY fromNot " + fromNotification());
		// When the screen was opened from a notification, closing it opens the last used main
		// screen (Recents or MainScreen).
		if (fromNotification()) {
			startActivity(getLastUsedMainActivity());
		}

		super.finish();
	}

	protected void hideMOS() {

		if (mosDialog != null) {
			mosDialog.dismiss();
		}
	}

	/**
	 * The number travels in the bundle to onCreateDialog and onPrepareDialog.
	 */
	protected void showEmergencyDialog(String number) {
		Bundle bundle = new Bundle();
		bundle.putString(EMERGENCY_NUMBER, number);
		showDialog(EMERGENCY_ALERT, bundle);
	}

	
	/**
	 * Only cases that set handled skip the base class. 2126, 1052, 2100 and 2096 act here and are
	 * still passed to super.
	 */
	@Override
	public boolean onSuccessMessage(Message msg) {
		boolean handled = false;
		
		switch (msg.what) {

		case 2098:
			handled = true;
			showVoiceWarningDialog((Integer) msg.obj);
			break;
		case 2126:
			showDialog(MINUTES_ALERT);
			break;
			
		case 1052:
			showMOS();
			break;
		case 2136:
			hideMOS();
			handled = true;
			break;
			
		case 2100:
			checkBalanceUpdated();
			break;
			
		case 2096:
			if (((PhoneNumberResponses.PhoneNumberResponse) msg.obj).isExpired()) {
				ignoreMOS();
				handleExpiredPhoneNumber();
			}
			break;
			
		case 2108:
			InviteSender.InviteResult inviteResult = (InviteSender.InviteResult) msg.obj;
			handleInviteMessage(inviteResult.getMessage());
			handled = true;
			break;
			
		case 2078:
			handled = true;
			Toast.makeText(this, R.string.fb_sync_alert, Toast.LENGTH_LONG).show();
			break;

			
		case 2135:
			EventLogger.getInstance().send(1048);
			handled = true;
			break;
			
		}

		return handled ? handled : super.onSuccessMessage(msg);
	}
	

	protected void checkBalanceUpdated() {

		// The dialog is not shown while finishing. The flag stays set, so a later screen can show
		// it.
		if (Preferences.getInstance().isBalanceUpdated() && (!isFinishing())) {
			AlertDialog resetAlert = (new AlertDialog.Builder(this)).create();
			// This is integer division, so 150 awarded seconds shows as 2 minutes.
			resetAlert.setTitle(getString(R.string.just_got_more_minutes, Preferences.getInstance().getAwardedSeconds() / 60));
			resetAlert.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.cool_thanks), this);
			resetAlert.setMessage(getString(R.string.new_minutes_balance_1, VoiceManager.getInstance().getRemainingMinutes()));
			resetAlert.show();
			Preferences.getInstance().setBalanceUpdated(false);
		}

	}

	
	@Override
	public boolean onErrorMessage(Message msg) {
		boolean handled = false;

		if (MessageChecks.isNetworkError(msg)) {
			AppUtils.reportError("Network Problem", (AppUtils.isServerConnected() ? "server" : "internet"), 1);
		}

		switch (msg.what) {
		case 1028:
		// For 1028 and 2029, an error already marked as handled returns right away, skipping the
		// base class.
		case 2029: {
			if (MessageChecks.isHandledError(msg)) {
				return true;
			}
		}
			break;
		case 2108:
			handled = true;
			handleInviteMessage(null);
			showNetworkErrorAlert(msg);
			break;
		case 2130:
		case 2131:
		case 2132:
		case 2133:
			handled = true;
			// The Facebook error dialog is skipped while a network error alert is already set.
			if (adNetworkError == null) {
				showDialog(DIALOG_FACEBOOK);
			}
			break;

		}

		return handled ? handled : super.onErrorMessage(msg);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {

		// These request codes mark the session as coming from a result screen.
		// checkExitedFromResult clears the mark.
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
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The billing helper sees every result first. If it consumes one, the purchase flow is
		// over and no case below runs.
		if (!BillingManager.getInstance().getHelper().handleActivityResult(requestCode, resultCode, data)) {
			switch (requestCode) {

			case 1027:
				break;
			case 1033:
				if (resultCode == RESULT_OK) {
					// GetMinutes returns the chosen SKU, and its purchase launches with request
					// code 1034.
					String selectedSku = data.getStringExtra(KEY_SELECTED_SKU);
					BillingManager.getInstance().getHelper().launchPurchase(this, selectedSku, 1034, BillingManager.getInstance());
				}
				break;
			default:
				ignoreMOS();
				super.onActivityResult(requestCode, resultCode, data);
				break;
			}
		} else {
			startedPurchaseFlow = false;
		}
	}

	@Override
	protected boolean hasMOS() {
		
		// Registered and unregistered users read different config keys.
		return ProfileStore.getInstance().getConfig(Session.getInstance().isRegistered() ? "normal" : "no_registration") != null;
	}

	@Override
	protected Dialog createMOS() {
		// No MOS dialog is made while the expired number notice is up, so the two never stack.
		if (expiredPopupShowing()) {
			return null;
		} else {
			return new MosDialog(this);
		}
	}

	@Override
	protected boolean fromNotification() {
		return getIntent().getBooleanExtra(KEY_FROM_NOTIFICATION, false);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			EventTracker.getInstance().logScreen("Search Contacts");
			Intent intent = new Intent(this, SearchContacts.class);
			intent.putExtra("mode", 1);
			startActivityForResult(intent, 1027);
			overridePendingTransition(R.anim.slide_in_up, R.anim.lock_screen_behind_enter);
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// The search key is consumed only on the expired number dialog, so it cannot open
		// SearchContacts over that notice.
		return (dialog == adExpiredNumber) && event.getKeyCode() == KeyEvent.KEYCODE_SEARCH;
	}

	@Override
	protected void onLogoutConfirmed() {

		// A registered user gets a full logout that keeps the phone number. Otherwise the app goes
		// straight to Login with the current number.
		if (Session.getInstance().isRegistered()) {
			new LogoutTask(true).execute(new Void[0]);
		} else {
			doAfterLogout(Session.getInstance().getProfile().getPhoneNumber());
		}

	}

	protected void handleExpiredPhoneNumber() {
		// This guard prevents a second expired notice. MOS is hidden first so it does not cover
		// the notice.
		if (!expiredPopupShowing()) {
			hideMOS();

			adExpiredNumber = AppUtils.createDialog(
					this,
					getString(R.string.number_expired_message,
							getString(R.string.brand_name)),
					getString(R.string.number_expired_title));
			adExpiredNumber.setButton(DialogInterface.BUTTON_POSITIVE,
					getString(R.string.number_expired_button_text),
					new AssignNumberDialogListener());
			adExpiredNumber.setOnKeyListener(this);
			// The dialog cannot be cancelled, so the only way out is the assign number button.
			adExpiredNumber.setCancelable(false);
			adExpiredNumber.show();

			// AlertDialog creates its buttons in show(), so getButton works only after that call.
			Button b = adExpiredNumber.getButton(AlertDialog.BUTTON_POSITIVE);
			b.setMinLines(2);
		}
	}

	protected boolean expiredPopupShowing() {
		return (adExpiredNumber != null) && adExpiredNumber.isShowing();
	}

	/**
	 * This carries started_from_login over to AssignNumber.
	 */
	class AssignNumberDialogListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {

			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				Intent assignNumber = new Intent(TFActivity.this,
						AssignNumber.class);

				assignNumber.putExtra("started_from_login", getIntent()
						.getBooleanExtra("started_from_login", false));
				AppUtils.launch(TFActivity.this, assignNumber);
				break;
			default:
				break;
			}

			dialog.dismiss();
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}

	@Override
	public void onDismiss(final DialogInterface arg0) {
	}

	/**
	 * An id of 0 shows the two minutes warning. Any other id shows insufficient balance, and the
	 * shown flag is set only for id 1.
	 */
	protected void showVoiceWarningDialog( int id) {

		String description = null;
		
		int twoLeftResId = -1;
		int buttonResId = -1;
		
		Checks.check(BuildFlags.DEBUG && SkuManager.getInstance().getSkuType() != SkuManager.SkuType.ROW, "ROW SKU not supported yet!");
		
		switch(SkuManager.getInstance().getSkuType() ) {
		case NON_SYM:
			description = getString(R.string.message_not_enough_calling_minutes);
			twoLeftResId = R.string.message_two_minutes_alert_non_sym;
			buttonResId = R.string.get_minutes;
			break;
		case SYM:
			description = getString(R.string.message_not_enough_calling_points, getString(R.string.brand_name));
			twoLeftResId = R.string.message_two_minutes_alert_sym;
			buttonResId = R.string.buy_points;
			break;
		}
				
		Preconditions.check(BuildFlags.DEBUG && !TextUtils.isEmpty(description) , "insufficientBalanceResId, twoLeftResId, buttonResId were not set!");
		

		
		if( id == 0 ) {
			description = getString(twoLeftResId);
		}
	
		
		final String tag = (id == 0) ? TAG_TWO_MINS_DIALOG : TAG_INSUFFICIENT_BALANCE_DIALOG;
		
		isInsufficientMinutesDialogShown = id == 1;

		DialogManager.show(getSupportFragmentManager(), DialogManager.newInstance(description, null, -1, getString(buttonResId),
				getString(R.string.button_close), false), tag);
	}

	/**
	 * The loading dialog stays up until handleInviteMessage, which the 2108 success and error
	 * paths both call.
	 */
	protected void getInviteMessage(List<Contact> contacts, InviteSender.InviteCallback callback, String suffix, String type) {
		DialogManager.show(getSupportFragmentManager(), DialogManager.newLoadingInstance(this), TAG_INVITE_LOADING_DIALOG);

		new InviteSender(contacts, callback, suffix, type).send();
	}

	public void handleInviteMessage(String message) {
		DialogManager.dismiss(getSupportFragmentManager(), TAG_INVITE_LOADING_DIALOG);
	}

	/**
	 * With a display name the result is a newline, a dash, that name and the brand suffix. Without
	 * one it is a newline plus the subtitle, or empty when there is no subtitle either.
	 */
	protected String getSuffix() {
		UserProfile profile = Session.getInstance().getProfile();
		Validator.validate(BuildFlags.DEBUG && profile != null, "aquired profile is null");
		if (TextUtils.isEmpty(profile.getDisplayName())) {
			return TextUtils.isEmpty(profile.getSubtitle()) ? "" : ("\n" + profile.getSubtitle());
		} else {
			return "\n-" + profile.getDisplayName() + getString(R.string.on_Textfree, getString(R.string.brand_name));
		}
	}

	protected void doOnVoiceWarningDismiss() {
	}

	protected void doAfterLogout(String number) {
		// clearProfile ran during logout, so the saved number is written back onto the new profile
		// before Login opens.
		if (number != null) {
			Session.getInstance().getProfile().setPhoneNumber(number);
		}

		AppUtils.launch(this, Login.class);
	}

	@Override
	public void onUserInteraction() {
		super.onUserInteraction();

		// Any touch or key resets the idle timer.
		IdleTimer.getInstance().reset();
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
			// The positive button of either voice warning opens the purchase flow, but only for
			// NON_SYM.
			if ((TAG_INSUFFICIENT_BALANCE_DIALOG.equals(tag) || TAG_TWO_MINS_DIALOG.equals(tag)) && SkuManager.getInstance().getSkuType() == SkuManager.SkuType.NON_SYM) {
				Analytics.trackAction("active call");
				startGetMinutesOrPoints();
			}
			break;
		}
	}
}
