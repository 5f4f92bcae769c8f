package com.galvidex.ppa.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galvidex.ppa.R;
import com.galvidex.textfree.call.activities.base.TFActivity;
import com.galvidex.ppa.app.TFApplication;
import com.galvidex.ppa.ui.callscreen.AnswerDeclineView;
import com.galvidex.ppa.voice.managers.VoiceManager;
import com.galvidex.ppa.volley.PingerNetworkImageView;
import com.galvidex.voice.CallDisposition;
import com.galvidex.voice.CallState;
import com.galvidex.voice.CallType;
import com.galvidex.voice.ConnectionQuality;
import com.galvidex.voice.PTAPICallBase;

import java.util.Random;

import app.core.Analytics;
import common.ActiveCallRunnable;
import app.core.Assertions;
import app.core.BuildConfig;
import common.CallEndedRunnable;
import common.CallFragment;
import common.CallHelper;
import common.CallStatsReporter;
import common.Contact;
import common.ContactAddress;
import common.ContactManager;
import common.ContactPhoto;
import common.DialingRules;
import app.core.DialogHelper;
import common.DialpadFragment;
import app.core.EventBus;
import common.IncomingCallFragment;
import app.core.Logger;
import app.core.Preconditions;
import common.Settings;
import common.Utils;

/**
 * Screen for a single call. It opens in ringing (incoming) mode or active/outgoing mode, and
 * switches from incoming to active when the call's ESTABLISHED notification arrives.
 */
public class CallScreen extends TFActivity implements View.OnClickListener, AnswerDeclineView.Listener, DialpadFragment.Listener, CallHelper.Listener {

	/**
	 * Milliseconds between refreshes of the duration text (message 7001), and the delay before
	 * leaving after an already terminated call.
	 */
	private static int UPDATE_DELAY_MS = 500;

	enum CallMode {
		INCOMING,
		ACTIVE_OR_OUTGOING
	}

	public static void returnFromScreen(CallScreen screen) {
		screen.returnToConversation();
	}

	private PingerNetworkImageView contactPictureView;
	private TextView qualityText;
	private TextView balanceText;
	private TextView contactNameText;
	private TextView phoneNumberText;
	private TextView contactText;
	private TextView statusText;
	private ImageButton endCallButton;

	private CallMode callMode;
	private String callId;
	private ContactAddress contactAddress;
	private boolean callTerminated;
	private boolean callFailed;

	private CallHelper callHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.call_screen_layout);

		findViews();
		setupListeners();

		registerMessageHandlers();

		// Created before loadContact, which may place the call through it.
		callHelper = new CallHelper(this, this, false);

		// Must run before setCallMode, which reads the callMode set here.
		readCallState();

		setCallMode(callMode);

		// While the app is initializing, loading the contact waits for message 1015. That handler
		// dismisses this loading dialog and then calls loadContact.
		if (TFApplication.getInstance().isInitializing()) {
			DialogHelper.show(getSupportFragmentManager(), DialogHelper.createLoadingDialog(this), "loading_dialog");
		} else {
			loadContact();
		}
	}

	private void findViews() {
		qualityText = (TextView) findViewById(R.id.call_quality);
		balanceText = (TextView) findViewById(R.id.balance);
		contactNameText = (TextView) findViewById(R.id.contact_name);
		phoneNumberText = (TextView) findViewById(R.id.phone_number);
		contactText = (TextView) findViewById(R.id.contact_text);
		statusText = (TextView) findViewById(R.id.status);
		endCallButton = (ImageButton) findViewById(R.id.end_call);
		contactPictureView = (PingerNetworkImageView) findViewById(R.id.contact_picture);
		contactPictureView.setMaxSize(Utils.dpToPx(100), Utils.dpToPx(100));
		contactPictureView.setDefaultImageResId(android.R.color.transparent);
		contactPictureView.setErrorImageResId(android.R.color.transparent);
		contactPictureView.setEmptyView(findViewById(R.id.rl_empty_layout));
	}

	@Override
	protected boolean hasMOS() {
		return false;
	}

	private void loadContact() {
		int contactAddressId = getIntent().getIntExtra("contact_address_id", -1);
		Preconditions.check(BuildConfig.DEBUG && contactAddressId != -1, "Contact id should not be empty");

		contactAddress = (ContactAddress) ContactManager.getInstance().getAddressById(contactAddressId);
		Preconditions.check(BuildConfig.DEBUG && contactAddress != null, "Contact address should not be null");

		// A call is placed only when no call id was passed in. Calls from the dialpad go straight
		// through onCallContact, all others through CallHelper.
		if (TextUtils.isEmpty(callId)) {
			if (getIntent().getBooleanExtra("from_dialpad", false)) {
				onCallContact(contactAddress);
			} else {
				callHelper.callContact(contactAddress);
			}
		}
	}

	private void readCallState() {
		callId = getIntent().getStringExtra("call_id");
		if (TextUtils.isEmpty(callId)) {
			callMode = CallMode.ACTIVE_OR_OUTGOING;
		} else {
			PTAPICallBase pc = VoiceManager.getInstance().getCallById(callId);
			Preconditions.check(BuildConfig.DEBUG && pc != null, "Call should not be null");

			// Incoming mode applies only to a call that is neither outgoing nor established, so an
			// already answered incoming call opens in active mode.
			if (pc.getCallType() != CallType.OUTGOING && pc.getCallState() != CallState.ESTABLISHED) {
				callMode = CallMode.INCOMING;
			} else {
				callMode = CallMode.ACTIVE_OR_OUTGOING;
			}

			// A call that has already terminated makes onResume schedule the return after
			// UPDATE_DELAY_MS.
			callTerminated = pc.getCallState() == CallState.TERMINATED;
		}

		// A ringing call must wake the screen and show over the keyguard. When the call is
		// established, SHOW_WHEN_LOCKED and DISMISS_KEYGUARD are cleared again, but the screen-on
		// flags stay.
		if (callMode == CallMode.INCOMING) {
			final Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
					WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
			window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

			Utils.showOnLockScreen(this);
		} else {
			Utils.hideFromLockScreen(this);
		}
	}

	private void setCallMode(CallMode mode) {
		showFragmentForMode(mode);
		// The end button shows only in active mode; incoming mode uses the answer/decline fragment
		// instead.
		endCallButton.setVisibility(mode == CallMode.ACTIVE_OR_OUTGOING ? View.VISIBLE : View.GONE);
	}

	private void showFragmentForMode(CallMode mode) {
		CallFragment f = null;
		switch (mode) {
			case INCOMING:
				IncomingCallFragment icf = new IncomingCallFragment();
				icf.setListener(this);
				f = icf;
				break;
			case ACTIVE_OR_OUTGOING:
				Bundle args = new Bundle();
				// The mode is passed by ordinal, so reordering DialpadFragment.Mode changes what
				// the fragment receives.
				args.putInt("dialpad_type", DialpadFragment.Mode.ACTIVE_CALL.ordinal());
				DialpadFragment dpf = new DialpadFragment();
				dpf.setArguments(args);
				dpf.setListener(this);
				f = dpf;
				break;
			default:
				Assertions.check(BuildConfig.DEBUG, "This should not happen");
				break;

		}

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.dialpad_fragment, f, "call_fragment");
		// This also runs from call-state messages, which may arrive after state is saved. Allowing
		// state loss avoids the exception there, at the cost of the change possibly not surviving
		// a restore.
		ft.commitAllowingStateLoss();
	}

	private void setupListeners() {
		endCallButton.setOnClickListener(this);
	}

	private void registerMessageHandlers() {
		// Each id registered here needs a case in onSuccessMessage; otherwise it only reaches
		// super.
		EventBus.getInstance().register(2106, this);
		EventBus.getInstance().register(2099, this);
		EventBus.getInstance().register(2097, this);
		EventBus.getInstance().register(2037, this);
		EventBus.getInstance().register(2038, this);
		EventBus.getInstance().register(1015, this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		scheduleCallEndedReturn();
		updateQuality();
		updateBalance();
		updateContactInfo();
		updateStatusText();

		refreshIfEstablished();
	}

	/**
	 * Brings the active-call UI in line with a call that was already established when this screen
	 * resumed.
	 */
	private void refreshIfEstablished() {
		PTAPICallBase pc = VoiceManager.getInstance().getCurrentCall();
		if (pc != null && pc.getCallState() == CallState.ESTABLISHED) {
			postEstablishedState(true);
		}
	}

	private void scheduleCallEndedReturn() {
		if (callTerminated) {
			handler.postDelayed(new CallEndedRunnable(this), UPDATE_DELAY_MS);
		}
	}

	/**
	 * Without a display name, the number takes the name line and the separate number line is
	 * hidden.
	 */
	private void updateContactInfo() {
		if (contactAddress == null) {
			return;
		}
		Contact c = contactAddress.getContact();

		String displayName = c.getDisplayName(false);
		if (TextUtils.isEmpty(displayName)) {
			contactNameText.setText(contactAddress.getNumber());
			phoneNumberText.setVisibility(View.GONE);
		} else {
			contactNameText.setText(displayName);
			phoneNumberText.setVisibility(View.VISIBLE);
			phoneNumberText.setText(contactAddress.getNumber());
		}

		contactText.setText(Utils.formatPhoneNumber(contactAddress.getNumber()));

		ContactPhoto contactPhoto = c.getPicture();
		if (contactPhoto != null) {
			contactPictureView.setImageUrl(contactPhoto.getUrl());
		} else {
			contactPictureView.setImageResource(android.R.color.transparent);
		}

	}

	private void updateStatusText() {
		boolean isIncoming = false;

		PTAPICallBase call = VoiceManager.getInstance().getCurrentCall();
		if (call != null) {
			isIncoming = (call.getCallState() == CallState.INC_RINGING);
		}

		// The tag records which mode was last displayed. Once the current call is gone, "ending"
		// is shown only if an active or outgoing call was on screen; otherwise the text is
		// blanked.
		if (isIncoming) {
			statusText.setTag(CallMode.INCOMING);
			statusText.setText("");
		} else {
			if (call != null) {
				if (call.isEstablished()) {
					int callDuration = call.getCallStatistics().getCallDurationSeconds();
					statusText.setText(Utils.formatDuration(this, callDuration, R.string.duration_format));

					// Re-posts itself every UPDATE_DELAY_MS so the duration ticks. The chain stops
					// once there is no current call.
					sendEmptyMessage(7001, UPDATE_DELAY_MS);
				} else {
					statusText.setText(R.string.call_connecting);
				}

				statusText.setTag(CallMode.ACTIVE_OR_OUTGOING);

			} else {

				handler.removeMessages(7001);

				if (statusText.getTag() == CallMode.ACTIVE_OR_OUTGOING) {
					statusText.setText(getString(R.string.call_ending));
				} else {
					statusText.setText("");
				}
			}
		}
	}

	private void updateQuality() {
		ConnectionQuality quality = VoiceManager.getInstance().getConnectionQuality();
		qualityText.setText(getString(R.string.voice_quality, getString(Utils.getQualityTextRes(quality))));
		qualityText.setCompoundDrawablesWithIntrinsicBounds(Utils.getQualityIcon(quality), 0, 0, 0);
	}

	private void updateBalance() {
		PTAPICallBase pc = VoiceManager.getInstance().getCurrentCall();
		// Toll-free calls show the free label instead of remaining minutes.
		if (pc != null && pc.isTollFree()) {
			balanceText.setText(R.string.free_call);
		} else {
			balanceText.setText(Html.fromHtml(getString(R.string.minutes_remaining_plain, VoiceManager.getInstance().getRemainingMinutes())));
		}
	}

	@Override
	protected void configureActionBar() {
		getSupportActionBar().hide();
	}

	@Override
	public void onCallContact(ContactAddress address) {
		if (Utils.hasNetworkConnection()) {
			String numberToCall = Utils.toDialableNumber(address.getNumber());
			// True for every non-free address, and also for type 8 addresses even when free.
			boolean includeBlock = !address.isFree() || address.getType() == 8;

			PTAPICallBase result = VoiceManager.getInstance().placeCall(numberToCall, includeBlock);
			// A null result means the call was not placed. Dismissing "connection_dialog" then
			// leaves the screen through onDismiss.
			if (result == null) {
				Analytics.getInstance().trackEvent("Make Call (attempt or connected)", "error or connected", "NO INTERNET", true);
				DialogHelper.show(getSupportFragmentManager(),
						DialogHelper.createMessageDialog(getString(R.string.low_internet_connection_for_good_call), null),
						"connection_dialog");
			}
		} else {
			Analytics.getInstance().trackEvent("Make Call (attempt or connected)", "error or connected", "NO INTERNET", true);
			DialogHelper.show(getSupportFragmentManager(), DialogHelper.createMessageDialog(getString(R.string.error_no_network), null), "connection_dialog");
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		PTAPICallBase pc = VoiceManager.getInstance().getCurrentCall();
		// While ringing, Home, Back and Search are consumed so these keys cannot leave the ringing
		// screen. Other keys and other call states go to super.
		boolean handled = pc != null && pc.getCallState() == CallState.INC_RINGING;
		boolean blockedKey = keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_SEARCH;
		return (blockedKey && handled) || super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.end_call:
				PTAPICallBase call = VoiceManager.getInstance().getCurrentCall();
				if (call != null) {
					Logger.getInstance().info("Ending call...");
					call.endCall();
				}
				break;
		}
	}

	@Override
	public void onDismiss(DialogFragment dialog) {
		// Dismissing any of these error dialogs closes the screen.
		if ("terminate_dialog".equals(dialog.getTag())
				|| "connection_dialog".equals(dialog.getTag())
				|| "invite_dialog".equals(dialog.getTag())
				|| "server_unreachable_dialog".equals(dialog.getTag())
				|| "no_connection_dialog".equals(dialog.getTag())
				|| "voice_not_ready_dialog".equals(dialog.getTag())
				|| "voip_blocked_dialog".equals(dialog.getTag())
				|| "native_call_in_progress".equals(dialog.getTag())) {
			returnToConversation();

		} else if ("cannot_answer_native_call_in_progress".equals(dialog.getTag())) {
			// This dialog is shown only from onAnswer in incoming mode. The ringing fragment stays
			// and is given this screen as its listener again.
			Preconditions.check(BuildConfig.DEBUG && this.callMode == CallMode.INCOMING, "This should be called when in incomming screen");

			IncomingCallFragment icf = (IncomingCallFragment) getSupportFragmentManager().findFragmentByTag("call_fragment");
			Assertions.check(BuildConfig.DEBUG && icf != null, "IncommingCallFragment cannot be null when dismissing native call dialog");
			icf.setListener(this);

		} else {
			super.onDismiss(dialog);
		}
	}

	@Override
	public void onCancel(DialogFragment dialog) {

	}

	@Override
	public void onDialogButtonClick(int buttonId, DialogFragment dialogFragment) {
		String dialogTag = dialogFragment.getTag();
		if ("invite_dialog".equals(dialogTag)) {
			switch (buttonId) {
				case Dialog.BUTTON_POSITIVE:
					// The main activity is started first, then the invite compose conversation
					// with Recents below it.
					startActivity(getLastUsedMainActivity());

					Intent composeIntent = new Intent(this, Conversation.class);
					composeIntent.putExtra("sending_invite", true);
					composeIntent.putExtra("contact_id", contactAddress.getId());

					Assertions.check(BuildConfig.DEBUG && contactAddress.getNumber() != null, "contactAddress should be not null when adding as extra");
					composeIntent.putExtra("address", contactAddress.getNumber());
					Utils.startActivityWithBackStack(this, composeIntent, Recents.class);
					break;
			}
		} else if ("insufficient_balance_dialog".equals(dialogTag) && buttonId == Dialog.BUTTON_NEGATIVE) {
			returnToConversation();
		} else {
			super.onDialogButtonClick(buttonId, dialogFragment);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 1033:
				if (resultCode != RESULT_OK) {
					returnToConversation();
				}
				break;
			case 1034:
				if (isInsufficientMinutesDialogShown) {
					returnToConversation();
				}
				break;
		}
	}

	@Override
	public boolean onSuccessMessage(Message msg) {
		switch (msg.what) {
			case 1015:
				DialogHelper.dismiss(getSupportFragmentManager(), "loading_dialog");
				loadContact();
				updateContactInfo();
				return true;

			case 2097:
			case 2099:
			case 2106:
				updateBalance();
				return true;

			case 2037:
				updateQuality();
				return true;
			// Unlike the other cases this breaks instead of returning, so the message also reaches
			// super.onSuccessMessage.
			case 7001:
				updateStatusText();
				break;

			case 2038: {
				PTAPICallBase pc = (PTAPICallBase) msg.obj;

				// Callbacks for a call to a different number are ignored, compared after
				// normalizing the expected number.
				String expectedNumber = Utils.normalizeNumber(contactAddress.getNumber(), true);
				if (!Utils.numbersMatch(expectedNumber, pc.getPhoneAddress().getNumber())) {
					Logger.getInstance().info("The received callback has different number as it should have: " +
							"expected = " + expectedNumber + " received = " + pc.getPhoneAddress().getNumber());
					return true;
				}

				switch (pc.getNotifiedCallState()) {
					case ESTABLISHED:
						if (callMode == CallMode.INCOMING) {
							callMode = CallMode.ACTIVE_OR_OUTGOING;
							setCallMode(callMode);
							Utils.hideFromLockScreen(this);

							final Window window = getWindow();
							window.clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
							window.clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
						}

						postEstablishedState(true);
						sendEmptyMessage(7001, UPDATE_DELAY_MS);

						// The established call's SIP id and contact are stored in Settings.
						Settings.getInstance().setLastCallId(pc.getSIPCallId());
						Settings.getInstance().setLastContactId(contactAddress.getAddressId().intValue());
						Settings.getInstance().setCallEstablishedFlag(false);
						break;
					case TERMINATED:
						// Once a failure dialog is up, further TERMINATED notifications are
						// ignored. The dialog is neither replaced nor closed by
						// returnToConversation; it closes the screen on dismiss.
						if (callFailed) {
							return true;
						}

						if (callMode == CallMode.ACTIVE_OR_OUTGOING) {
							postEstablishedState(false);
						}

						// Only outgoing calls that never connected get a disposition message.
						if (pc.getCallType() == CallType.OUTGOING &&
								pc.getCallEstablishedDate() == null) {
							callFailed = handleTerminationDisposition(pc.getPhoneAddress().getNumber(),
									pc.getCallStatistics().getCallDisposition());
						}

						Utils.releaseCallResources(this);

						handleCallEnd(pc);

						// Leaves immediately unless a failure or insufficient-minutes dialog is
						// pending. Those dialogs leave on dismiss or button click instead.
						if (!callFailed && !isInsufficientMinutesDialogShown && !isFinishing()) {
							returnToConversation();
						}
					default:
						break;
				}

				updateBalance();
				updateStatusText();
			}
		}

		return super.onSuccessMessage(msg);
	}

	@Override
	public void onMuteChanged(boolean isMuted) {
		VoiceManager.getInstance().toggleMute();
	}

	@Override
	public void onSpeakerChanged(boolean isEnabled) {
		VoiceManager.getInstance().toggleSpeaker();
	}

	@Override
	public void onAnswer() {
		VoiceManager vm = VoiceManager.getInstance();
		if (vm.isNativeCallInProgress()) {
			DialogHelper.show(getSupportFragmentManager(), DialogHelper.createMessageDialog(getString(R.string.error_native_call_in_progress), null), "cannot_answer_native_call_in_progress");
		} else {
			vm.answerCall();
		}
	}

	@Override
	public void onDecline() {
		VoiceManager.getInstance().declineCall();
	}

	@Override
	protected boolean clearNotifications() {
		return callMode == CallMode.ACTIVE_OR_OUTGOING;
	}

	/**
	 * Returns true when a dialog will handle leaving the screen. For NO_BALANCE it returns true
	 * without showing one here. CLIENT returns false so the caller returns at once.
	 */
	private boolean handleTerminationDisposition(String number, CallDisposition disposition) {
		Logger.getInstance().info("Call terminated by disposition: " + disposition + ", number = " + number);

		int message = -1;
		switch (disposition) {
			case TERMINATED_BY_TOO_EXPENSIVE:
				message = R.string.message_number_not_supported;

				// 808 and 907 are the Hawaii and Alaska area codes
				if (number.startsWith("1")) {
					// Numbers are checked with the leading "1" removed: "1808…" becomes "808…".
					String numberNoCC = number.substring("1".length());
					if (numberNoCC.startsWith("808") || numberNoCC.startsWith("907")) {
						message = R.string.error_call_to_Hawaii_Alaska_not_supported;
					}
				}

				break;
			case TERMINATED_BY_RESTRICTED_NUMBER:
				switch (DialingRules.getInstance().getRow()) {
					case SYM:
						message = R.string.error_calling_unsupported_number;
						break;
					case NON_SYM:
						if (Utils.isUsOrCanada(Utils.toNationalNumber(number))) {
							message = R.string.error_calling_unsupported_number;
						} else {
							// Outside US/Canada on NON_SYM, an invite is offered instead of an
							// error. Returning early skips terminate_dialog.
							DialogHelper.show(getSupportFragmentManager(),
									DialogHelper.createChoiceDialog(getString(R.string.error_calling_outside_US_Canada, getString(R.string.brand_name)),
											null,
											-1,
											getString(R.string.button_invite),
											getString(R.string.button_cancel),
											false), "invite_dialog");
							return true;
						}
						break;
					default:
						Assertions.check(BuildConfig.DEBUG, "Row is not implemented");
						break;
				}
				break;

			case TERMINATED_BY_NO_BALANCE:
				return true;

			case TERMINATED_BY_NO_EMERGENCY_CALLS:
				message = R.string.message_no_emergency_calls_dialing;
				break;

			case TERMINATED_BY_NO_ROUTE_FOUND:
				switch (DialingRules.getInstance().getRow()) {
					case SYM:
						message = R.string.error_calling_invalid_number_SYM;
						break;
					case NON_SYM:
						message = R.string.error_not_ten_digit_US_number;
						break;
					default:
						Assertions.check(BuildConfig.DEBUG, "Row is not implemented");
						break;
				}

				break;
			case TERMINATED_BY_CLIENT:
				return false;
			default:
				message = R.string.general_call_error;
				break;
		}

		Assertions.check(BuildConfig.DEBUG && message != -1, "We should have an error message");

		// Only the emergency message takes the brand name as a format argument.
		String msgString = (message != R.string.message_no_emergency_calls_dialing) ?
				getString(message) :
				getString(message, getString(R.string.brand_name));

		DialogHelper.show(getSupportFragmentManager(), DialogHelper.createMessageDialog(msgString, null, false), "terminate_dialog");

		return true;
	}

	/**
	 * Valid only in active or outgoing mode. The runnable is posted, so it runs after the current
	 * message.
	 */
	private void postEstablishedState(boolean established) {
		Preconditions.check(BuildConfig.DEBUG && callMode == CallMode.ACTIVE_OR_OUTGOING, "This should be called when in active or outgoing");
		handler.post(new ActiveCallRunnable(this, established));
	}

	/**
	 * Needs contactAddress loaded. For incoming calls the main activity is started, with the
	 * conversation opened on top; outgoing calls just finish.
	 */
	private void returnToConversation() {
		PTAPICallBase pc = VoiceManager.getInstance().getCallById(getIntent().getStringExtra("call_id"));
		if (pc != null && pc.getCallType() == CallType.INCOMING) {
			startActivity(getLastUsedMainActivity());
			Intent convIntent = new Intent(this, Conversation.class);
			convIntent.putExtra("contact_id", contactAddress.getId());

			Assertions.check(BuildConfig.DEBUG && contactAddress.getNumber() != null, "contactAddress should be not null when adding as extra");
			convIntent.putExtra("address", contactAddress.getNumber());
			Utils.startActivityWithBackStack(this, convIntent, Recents.class, MainScreen.class);
		}

		finish();
	}

	private void handleCallEnd(PTAPICallBase pc) {
		// && binds tighter than ||: forced quality display always asks. Otherwise only paid calls
		// longer than zero seconds that hit the sample are asked.
		boolean showFeedback =
				Settings.getInstance().isAlwaysShowQuality() ||
						!Settings.getInstance().isFreeCall() &&
								pc.getCallStatistics().getCallDurationSeconds() > 0 &&
								isSampledForSurvey();
		Settings.getInstance().setSurveyPending(showFeedback);
		// Statistics are reported now only when no survey is pending.
		if (!showFeedback) {
			new CallStatsReporter(pc.getCallStatistics()).report();
		}
	}

	private boolean isSampledForSurvey() {
		// The rate is a fraction scaled to percent, and sample is uniform in 1..100. A rate of
		// 0.25 gives 25, so true about a quarter of the time. Rate 0 never samples, 1.0 always
		// does, and 0.125 truncates to 12.
		int sampleRate = (int) (Settings.getInstance().getSampleRate() * 100);
		int sample = new Random().nextInt(100) + 1;
		return sample <= sampleRate;
	}

	@Override
	public boolean shouldShowFullScreenAd() {
		return false;
	}
}
