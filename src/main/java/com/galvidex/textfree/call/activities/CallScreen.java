/*
 * One activity shows the incoming, active or outgoing call for the "call_id" intent extra.
 * resolveCallState asks VoiceManager for the call and sets screenMode. It also sets callEnded.
 * showCallFragment then places an IncomingCallFragment or a CallFragment under the tag
 * "call_fragment". Event-bus messages, dialog dismissals and activity results can lead to invoke.
 * When the call was incoming, invoke opens the inbox with call details over it, and it always
 * finishes. Static accessors let helper runnables read and change screenMode and callSetupDone,
 * re-resolve the call and re-show the fragment.
 */
package com.galvidex.textfree.call.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.galvidex.common.store.Preferences;
import com.galvidex.ppa.R;
import com.galvidex.textfree.call.activities.base.TFActivity;
import com.galvidex.textfree.call.ui.VoiceQualityIndicatorView;
import com.galvidex.textfree.call.voice.managers.VoiceManager;
import com.galvidex.voice.CallState;
import com.galvidex.voice.CallType;
import com.galvidex.voice.PTAPICallBase;

import app.core.FeatureFlag;
import app.core.AppConfig;
import app.core.EventBus;
import app.core.CallScreenTransitions;
import app.core.CallScreenIntentHandler;
import app.core.CallScreenStartCheck;
import app.core.CallScreenRefreshRunnable;
import app.core.StickerAction;
import app.core.BaseCallDetailsFragment;
import app.core.CallFragment;
import app.core.IncomingCallFragment;
import app.core.Preconditions2;
import app.core.DebugChecksBase;
import app.core.BuildConfig;

/**
 * Single Activity hosting the screens of a call, i.e. incoming, ongoing and
 * outgoing calls.
 *
 */
public class CallScreen extends TFActivity implements StickerAction {

	/**
	 * Set by resolveCallState, or from outside through setScreenMode. It drives the fragment
	 * choice, the window flags and clearNotifications.
	 */
	private ScreenMode screenMode;
	/**
	 * This is set only when a call was resolved. When true, onResume schedules a delayed refresh.
	 */
	private boolean callEnded;
	/**
	 * Reset on each onCreate. Only the static accessors below read or write it afterwards.
	 */
	private boolean callSetupDone;
	/**
	 * Set once the two-minute dialog's button is clicked. It stops request 1033's result from
	 * closing the screen.
	 */
	private boolean twoMinuteWarningShown;

	/**
	 * Created only when an action bar exists. Message 2037 updates it.
	 */
	private VoiceQualityIndicatorView qualityIndicator;

	/**
	 * Screen mode.
	 */
	public enum ScreenMode {
		/**
		 * Incoming call state.
		 */
		INCOMING,

		/**
		 * Active or outgoing call.
		 */
		ACTIVE_OR_OUTGOING,
		/**
		 * No call was found for the given call id.
		 */
		UNINITIALIZED
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		// The transitions object is registered before super.onCreate runs.
		AppConfig.Transitions.register(new CallScreenTransitions(this));
		callSetupDone = false;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.call_screen_layout);

		// This must come before showCallFragment. A switch on a null screenMode would throw
		// NullPointerException.
		initCallState();
		showCallFragment();
	}

	@Override
	protected void onResume() {
		super.onResume();
		runEndedCheck();
	}

	private void runEndedCheck() {
		// Refresh a call that has already ended, after a delay
		if (callEnded) {
			runSafelyDelayed(new CallScreenRefreshRunnable(this),
					CallFragment.UPDATE_INTERVAL_MS);
		}
	}

	@Override
	public void invoke() {
		// invoke looks up the call again from the intent's id. The inbox and details are launched
		// only for an incoming call with a fragment attached; either way the screen finishes.
		final PTAPICallBase call = VoiceManager.getInstance().getCallById(
				getIntent().getStringExtra("call_id"));
		final BaseCallDetailsFragment fragment = (BaseCallDetailsFragment) getSupportFragmentManager()
				.findFragmentByTag("call_fragment");
		if (fragment != null
				&& call != null
				&& call.getCallType() == CallType.INCOMING) {
			// Open the inbox underneath the call details
			final Intent intent = new Intent(
					CallScreen.this,
					InboxActivity.class);
			startActivity(intent);
			AppConfig.Navigation.launch(
					CallScreen.this,
					AppConfig.Navigation.buildCallDetailsIntent(
							CallScreen.this,
							false,
							fragment.getAddressE164(),
							fragment.getAddressType(),
							fragment.getDisplayName(),
							fragment.getPictureUrl(),
							fragment.getNativeContactId(),
							-1L,
							null,
							null,
							false)
							// The summary's call: its contact, its start (when it was answered, else now) and its length in seconds.
							.putExtra("call_contact_id", fragment.getContactId())
							.putExtra("call_start_time", call.getCallEstablishedDate() != null
									? call.getCallEstablishedDate().getTime() : System.currentTimeMillis())
							.putExtra("call_duration", (long) call.getCallStatistics().getCallDurationSeconds()),
					InboxActivity.class);
		}
		finish();
	}

	/**
	 * Shows the voice warning dialog, or closes the screen when free calling is enabled.
	 * @param clientCall the warning to show
	 */
	@Override
	protected void showVoiceWarningDialog(final int clientCall) {
		// With free calling on, no warning is shown and the screen closes.
		if (!Preferences.Features.isEnabled(FeatureFlag.FREE_CALLING)) {
			super.showVoiceWarningDialog(clientCall);
		} else {
			invoke();
		}
	}

	private void initCallState() {
		// The first resolution is synchronous (async false). Helpers may call resolveCallStateOf
		// later with another flag.
		resolveCallState(Boolean.valueOf(false));
	}

	private void resolveCallState(final Boolean async) {
		final String callId = getIntent().getStringExtra("call_id");
		// With no call id, the screen assumes an active or outgoing call without a lookup.
		// callEnded keeps its previous value.
		if (TextUtils.isEmpty(callId)) {
			screenMode = ScreenMode.ACTIVE_OR_OUTGOING;
		} else {
			final PTAPICallBase service = VoiceManager.getInstance().resolveCall(callId, async);
			if (service != null) {
				// An outgoing call, or any established one, counts as active. An incoming call not
				// yet established counts as incoming. A TERMINATED call also marks callEnded.
				if (service.getCallType() == CallType.OUTGOING
						|| service.getCallState() == CallState.ESTABLISHED) {
					screenMode = ScreenMode.ACTIVE_OR_OUTGOING;
				} else {
					screenMode = ScreenMode.INCOMING;
				}
				callEnded = service.getCallState() == CallState.TERMINATED;
			} else {
				screenMode = ScreenMode.UNINITIALIZED;
			}
		}
		// These flags let the incoming screen show over the lock screen, turn the display on and
		// keep it on.
		if (screenMode == ScreenMode.INCOMING) {
			final Window w = getWindow();
			w.addFlags(android.view.WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
			w.addFlags(android.view.WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
			w.addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			AppConfig.Navigation.markIncomingScreen(CallScreen.this);
		}
	}

	private void showCallFragment() {
		final Bundle arguments = new Bundle();
		Fragment fragment = null;

		switch (screenMode) {
		case INCOMING:
			toolbar.setVisibility(View.GONE);
			fragment = new IncomingCallFragment();
			break;
		case UNINITIALIZED:
			toolbar.setVisibility(View.VISIBLE);
			fragment = new IncomingCallFragment();
			// An unresolved call still uses IncomingCallFragment, with "not_initialized" set.
			// CallScreenStartCheck runs to follow up.
			arguments.putBoolean("not_initialized", true);
			runSafely(new CallScreenStartCheck(this));
			break;
		case ACTIVE_OR_OUTGOING:
			toolbar.setVisibility(View.VISIBLE);
			fragment = new CallFragment();
			break;
		default:
			Preconditions2.checkState(BuildConfig.DEBUG, "This should not happen");
			break;
		}

		// The intent extras are added after the mode flag, so an extra with the same key replaces
		// it.
		arguments.putAll(getIntent().getExtras());
		fragment.setArguments(arguments);

		final FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		// The tag "call_fragment" is how invoke, onDismiss and onSuccessMessage find this fragment
		// again.
		transaction.replace(R.id.call_fragment, fragment, "call_fragment");
		transaction.commit();
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		// Events 2037 and 2038 are handled in onSuccessMessage, the voice warning 2098 in TFActivity's.
		EventBus.getInstance().register(2106, this);
		EventBus.getInstance().register(2099, this);
		EventBus.getInstance().register(2097, this);
		EventBus.getInstance().register(2037, this);
		EventBus.getInstance().register(2038, this);
		EventBus.getInstance().register(2098, this);
	}

	@Override
	protected void configureActionBar() {
		super.configureActionBar();
		final ActionBar supportActionBar = getSupportActionBar();
		if (supportActionBar != null) {
			supportActionBar.setBackgroundDrawable(new ColorDrawable(getResources()
					.getColor(R.color.incomming_background)));
			supportActionBar.setTitle("");
			// The quality indicator sits in the toolbar. It is hidden along with the toolbar in
			// incoming mode.
			qualityIndicator = new VoiceQualityIndicatorView(this);
			toolbar.addView(qualityIndicator);
			hideActionBarShadow();
		}
	}

	@Override
	public void finishAfterTransition() {
		finish();
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		final PTAPICallBase call = VoiceManager.getInstance().getActiveCall();
		final boolean incomingActive = call != null
				&& call.getCallState() == CallState.INC_RINGING;
		// Since && binds tighter than ||, Home, Back and Search are consumed only while an
		// incoming call rings. Then super is not called; any other case goes to super.
		return (keyCode == KeyEvent.KEYCODE_HOME
				|| keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_SEARCH)
				&& incomingActive || super.onKeyDown(keyCode, event);
	}

	@Override
	public void onDismiss(final DialogFragment dialog) {
		// Dismissing any of these nine dialogs ends the screen through invoke.
		if ("terminate_dialog".equals(dialog.getTag())
				|| "connection_dialog".equals(dialog.getTag())
				|| "invite_dialog".equals(dialog.getTag())
				|| "server_unreachable_dialog".equals(dialog.getTag())
				|| "no_connection_dialog".equals(dialog.getTag())
				|| "voice_not_ready_dialog".equals(dialog.getTag())
				|| "voip_blocked_dialog".equals(dialog.getTag())
				|| "native_call_in_progress".equals(dialog.getTag())
				|| "tag_learn_more".equals(dialog.getTag())) {
			invoke();
		} else if ("cannot_answer_native_call_in_progress".equals(dialog
				.getTag())) {
			// Dismissing the native-call dialog only checks that the screen is incoming and the
			// fragment exists. No other action follows.
			DebugChecksBase.check(BuildConfig.DEBUG && screenMode == ScreenMode.INCOMING,
					"This should be called when in incoming screen");
			final IncomingCallFragment fragment = (IncomingCallFragment) getSupportFragmentManager()
					.findFragmentByTag("call_fragment");
			Preconditions2.checkState(BuildConfig.DEBUG && fragment != null,
					"IncomingCallFragment cannot be null when dismissing native call dialog");
		} else {
			super.onDismiss(dialog);
		}
	}

	@Override
	public void onCancel(final DialogFragment dialog) {
	}

	@Override
	public void onDialogButtonClick(final int which, final DialogFragment fragment) {
		final String tag = fragment.getTag();
		// Only the negative button of the insufficient-balance dialog closes the screen. Its other
		// buttons go to the superclass.
		if ("insufficient_balance_dialog".equals(tag)
				&& which == DialogInterface.BUTTON_NEGATIVE) {
			invoke();
		} else if ("two_mins_dialog".equals(tag)) {
			// The flag is set before delegating, so a later 1033 result will not close the screen.
			twoMinuteWarningShown = true;
			super.onDialogButtonClick(which, fragment);
		} else {
			super.onDialogButtonClick(which, fragment);
		}

	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// For request 1033, a result other than RESULT_OK closes the screen, unless the two-minute
		// warning was acknowledged.
		case 1033:
			if (!twoMinuteWarningShown) {
				if (resultCode != Activity.RESULT_OK) {
					invoke();
				}
			}
			break;
		case 1034:
			// The flag is inherited. Request 1034 closes the screen only while the
			// insufficient-minutes dialog is up.
			if (isInsufficientMinutesDialogShown) {
				invoke();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onSuccessMessage(final Message msg) {
		final BaseCallDetailsFragment fragment = (BaseCallDetailsFragment) getSupportFragmentManager().findFragmentByTag
				("call_fragment");
		switch (msg.what) {
		// For a call-state change, only ESTABLISHED is consumed. An incoming screen runs the
		// intent handler. The SIP id and dialed number are saved, and the feedback-shown flag is
		// cleared. Other states fall through to super.
		case 2038:
			final PTAPICallBase call = (PTAPICallBase) msg.obj;
			final CallState state = call.getNotifiedCallState();
			switch (state) {
			case ESTABLISHED:
				if (screenMode == ScreenMode.INCOMING) {
					runSafely(new CallScreenIntentHandler(this, fragment));
				}
				Preferences.Voice.setLastSipCallId(call.getSIPCallId());
				Preferences.Dialer.setLastNumber(call.getPhoneAddress().getNumber());
				Preferences.Voice.setFeedbackShown(false);
				return true;
			default:
				// do nothing
			}
			break;
		case 2037:
			// The icon shows only for an established, non-toll-free active call, and only while
			// free calling is off. With no active call it is hidden.
			final boolean displayQualityIcon = VoiceManager.getInstance().getActiveCall() != null ?
					!VoiceManager.getInstance().getActiveCall().isTollFree()
							&& VoiceManager.getInstance().getActiveCall().isEstablished() &&
							!Preferences.Features.isEnabled(FeatureFlag.FREE_CALLING) :
					false;
			DebugChecksBase.check(BuildConfig.DEBUG && qualityIndicator != null, "quality indicator must not be empty");
			qualityIndicator.updateQuality(displayQualityIcon);
			return true;
		default:
		}
		return super.onSuccessMessage(msg);
	}

	@Override
	protected boolean clearNotifications() {
		// Notifications are cleared only for active or outgoing calls. Incoming or unresolved ones
		// keep them.
		return screenMode == ScreenMode.ACTIVE_OR_OUTGOING;
	}

	@Override
	public boolean shouldShowFullScreenAd() {
		return false;
	}

	// Accessors used by the helper runnables of this screen.

	public static void runSafelyDelayedOn (final CallScreen object, final Runnable runnable, final long delayMillis) {
		object.runSafelyDelayed(runnable, delayMillis);
	}

	/**
	 * The flag given here is passed to resolveCallState as its async argument.
	 */
	public static void resolveCallStateOf (final CallScreen object, final Boolean ended) {
		object.resolveCallState(ended);
	}

	/**
	 * Returns the mode it stored, so a caller can use it inline.
	 */
	public static CallScreen.ScreenMode setScreenMode (
			final CallScreen object, final CallScreen.ScreenMode msg) {
		object.screenMode = msg;
		return msg;
	}

	public static void showCallFragmentFor (final CallScreen object) {
		object.showCallFragment();
	}

	public static boolean setCallSetupDone (final CallScreen object, boolean checked) {
		object.callSetupDone = checked;
		return checked;
	}

	public static boolean isCallSetupDone (final CallScreen object) {
		return object.callSetupDone;
	}
}
