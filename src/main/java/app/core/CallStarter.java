/*
 * Decides whether a call to a contact can go ahead. It either shows the dialog for the first check
 * that fails or hands the contact to the CallStartListener. placeCall may first send a network
 * check for the number; the reply comes to onRequestCompleted under code 2145, which rebuilds the
 * contact and posts an AddressCheckTask that leads back into dispatchCall. For a first off-net
 * call with a balance, an OffnetCallDialog is shown whose buttons send code 4036 through the
 * EventBus, either resuming dispatchCall or only removing the registration. EventBus registrations
 * per message code are the state these steps share.
 */
package app.core;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.text.TextUtils;

import com.galvidex.common.store.Preferences;
import com.galvidex.ppa.R;
import com.galvidex.textfree.call.activities.GetMinutes;
import com.galvidex.textfree.call.activities.base.TFActivity;
import com.galvidex.textfree.call.app.TFApplication;
import com.galvidex.textfree.call.app.TFService;
import com.galvidex.textfree.call.voice.managers.VoiceManager;
import com.galvidex.voice.PTAPICallBase;

import java.util.List;

/**
 * This class is able to handle any kind of call logic
 *         to place a call through the lib
 * 
 */
public class CallStarter implements RequestCallback {

	/**
	 * Receives the contact once every check in dispatchCall has passed.
	 */
	private CallStartListener listener;
	private Context context;
	/**
	 * When true, a call already in progress to another number makes dispatchCall show the end-call
	 * dialog instead of starting a new call.
	 */
	private boolean pstnAllowed;

	public CallStarter(Context context, CallStartListener listener, boolean pstnAllowed) {
		this.context = context;
		this.listener = listener;
		this.pstnAllowed = pstnAllowed;
	}

	/**
	 * The network check path runs only when a first call is pending, the contact is not marked for
	 * PSTN and the balance is above zero. Every other case dispatches straight away.
	 */
	public void placeCall(ContactAddressInfo contactInfo) {

		if (Preferences.FirstCall.isPending() && !contactInfo.shouldUsePstn()) {
			//remove the first call flag for the case
			//when destination number is set as onnet.
			Preferences.FirstCall.setPending(false);

			float balance = TFService.getTFInstance().getBalance();
			if (balance > 0f) {
				// Registered before the request is enqueued so that the 2145 reply reaches
				// onRequestCompleted, which unregisters on the first reply.
				EventBus.getInstance().registerListener(2145, this);
				new CheckNetworkRequest(contactInfo.getAddressE164()).enqueue();
			} else {
				// With no balance, the network check is skipped and the call goes through the
				// normal checks.
				dispatchCall(contactInfo);
			}
		} else {
			dispatchCall(contactInfo);
		}
	}

	/**
	 * Runs the checks in a fixed order and stops at the first that applies: emergency number,
	 * first-call PSTN offer, connectivity, server reachability, voice state present, carrier VoIP
	 * blocking, native call, then another call in progress. listener.startCall runs only when none
	 * applies. Example: the device is connected but the server is unreachable, so only the server
	 * dialog shows.
	 */
	void dispatchCall(ContactAddressInfo contactInfo) {
		final String e164 = contactInfo.getAddressE164();
		if (AppConfig.PhoneValidator.isEmergencyNumber(e164)) {
			// Emergency numbers never reach the listener; the formatted number is shown in the
			// emergency dialog instead.
			showContactDialog(AppConfig.PhoneFormatter.format(e164));
			return;
		}
		else if (Preferences.FirstCall.isPending() && contactInfo.shouldUsePstn()) {

			// Cleared before the balance test, so with a zero balance this branch is still used up
			// and the call falls through to the checks below.
			Preferences.FirstCall.setPending(false);

			// if we have some balance, we can show the pstn dialog.
			if (TFService.getTFInstance().getBalance() > 0f) {
				// The call now waits for the dialog; its negative button resumes dispatchCall
				// through message 4036.
				showOffnetDialog(contactInfo);
				return;
			}
		}
		// if we don't have network connectivity show no connection dialog
		if (!AppConfig.NetworkStatus.isConnected()) {
			showNoNetworkDialog();
		}
		// else if server is unreachable, let the user know also
		else if (!VoiceManager.getInstance().isServerReachable()) {
			showServerUnreachableDialog();
		}
		else if (VoiceManager.getInstance().getVoiceState() == null) {
			showVoiceNotReadyDialog();
		}
		else if (VoiceManager.getInstance().getVoiceState().isCarrierBlockingVoIP()) {
			showVoipBlockedDialog();
			AnalyticsEvent.newEvent("VOIP Blocked")
				.sendTo(UniqueIdHolder.uniqueIdProvider)
				.putParam("VOIP Blocked", AppConfig.NetworkStatus.getConnectionType(true)).log();
		}
		else if (VoiceManager.getInstance().getVoiceState().isNativeCallInProgress()) {
			showNativeCallDialog();
			return;
		}
		else if (pstnAllowed && VoiceManager.getInstance().isCallInProgress() && !isCurrentCallNumber(contactInfo.getAddressE164())) {
			DialogHelper.showEndCallDialog(context);
		}
		else {
			listener.startCall(contactInfo);
		}
    }
	
	/**
	 * Compares against the current call's number. With no current call it returns true, which
	 * keeps the end-call dialog from showing.
	 */
	private boolean isCurrentCallNumber(String number) {
		final PTAPICallBase call = VoiceManager.getInstance().getCurrentCall();
		return (call != null) ? AppConfig.PhoneNumberFormatter.isSameNumber(number, call.getPhoneAddress().getNumber()) : true;
	}

	/**
	 * Each show*Dialog method casts context to TFActivity to get its fragment manager, so the
	 * starter must be built with such an activity.
	 */
	private void showNativeCallDialog() {
		String message = context.getString(R.string.error_native_call_in_progress);
		DialogFragment dialogFragment = DialogHelper.newMessageDialog(message, null);
		DialogHelper.showDialog(
				((TFActivity) context).getSupportFragmentManager(),
				dialogFragment,
				"native_call_in_progress");
	}

 	/**
 	 * Package-private so AddressCheckTask can call it. Unlike the other dialogs, it is shown with
 	 * a null tag.
 	 */
 	void showContactDialog(final String destination) {
 		DialogFragment dialogFragment = EmergencyCallDialog.newInstance(context, destination);
 		DialogHelper.showDialog(
 				((TFActivity) context).getSupportFragmentManager(),
 				dialogFragment, null);
    }

	private void showVoipBlockedDialog() {
        // The carrier name fills both placeholders of the HTML message.
        final String carrier = AppConfig.CarrierInfo.getCarrierName((TFActivity) context);
		CharSequence message = Html.fromHtml(context.getString(R.string.error_voip_blocked, carrier, carrier));
		DialogFragment dialogFragment = DialogHelper.newMessageDialog(message, null);
		DialogHelper.showDialog(((TFActivity) context).getSupportFragmentManager(),
				dialogFragment,
				"voip_blocked_dialog");
	}

	private void showVoiceNotReadyDialog() {
		final String message = context.getString(R.string.message_voice_not_ready);
		final String title = context.getString(R.string.message_voice_not_ready_title);
		DialogFragment dialogFragment = DialogHelper.newMessageDialog(message, title);
		DialogHelper.showDialog(
				((TFActivity) context).getSupportFragmentManager(),
				dialogFragment, "voice_not_ready_dialog");
	}

	private void showServerUnreachableDialog() {
		// The dialog receives the connectivity state, which is true here because dispatchCall only
		// reaches this branch after passing the connectivity check.
		final DialogFragment dialogFragment = DialogHelper.ConnectionErrorDialog
				.newInstance(AppConfig.NetworkStatus.isConnected());
		DialogHelper
				.showDialog(((TFActivity) context).getSupportFragmentManager(),
						dialogFragment, "server_unreachable_dialog");
	}

	private void showNoNetworkDialog() {
		final String message = context.getString(R.string.error_no_network);
		DialogFragment dialogFragment = DialogHelper.newMessageDialog(message, null);
		DialogHelper.showDialog(((TFActivity) context).getSupportFragmentManager(),
				dialogFragment,
				"no_connection_dialog");
	}

	private void showOffnetDialog(ContactAddressInfo contactInfo) {
		// Registered for 4036 before the dialog is shown. The dialog's buttons and its cancel
		// handler send 4036, and onRequestCompleted removes this registration when it arrives.
		EventBus.getInstance().registerListener(4036, this);
        final String bname = context.getString(R.string.brand_name);
		String message = context.getString(R.string.first_time_offnet_call, bname);
		String positive = context.getString(R.string.menu_item_get_minutes);
		String negative = context.getString(R.string.call_button_text);
		DialogFragment dialogFragment = createOffnetDialog(message, positive, negative, contactInfo);
		DialogHelper.showDialog(
				((TFActivity) context).getSupportFragmentManager(),
				dialogFragment, null);
	}

	/**
	 * Handles both codes this starter registers for. Each case unregisters first, so one
	 * registration serves one reply.
	 */
	@Override
	public void onRequestCompleted(Request req, Message msg) {

		switch (msg.what) {
		case 2145:
			EventBus.getInstance().unregisterListener(2145, this);

			// On an error reply the check is abandoned and no call is dispatched.
			if (MessageDescriptions.isError(msg)) {
				return;
			}

			CheckNetworkRequest.CheckNetworkResult result = (CheckNetworkRequest.CheckNetworkResult) msg.obj;

			List<CheckNetworkRequest.CheckedNetworkAddress> addresses = result.getAddresses();

			// Only a result with exactly one address is used; a null, empty or multi-address
			// result ends the flow with no dialog.
			if (addresses == null || addresses.size() != 1) {
				return;
			}

			CheckNetworkRequest.CheckedNetworkAddress checkedAddress = addresses.get(0);
			String e164 = AppConfig.PhoneNumberFormatter.normalize(checkedAddress.getAddress());
			String display = checkedAddress.getFullName();

			// The display name falls back to the normalized number when the full name is empty.
			// Example: no name for number N gives a contact displayed as N.
			ContactAddressInfo contactInfo = new ContactAddressInfo(e164, (!TextUtils.isEmpty(display)) ? display : e164, checkedAddress.getPictureUrl(), checkedAddress.getStatus());

            DebugChecksBase.checkState(BuildFlags.DEBUG && contactInfo != null,
                    "Contact address should not be null");

            // Posted to the application handler instead of dispatched here, so the checks and
            // dialogs run on that handler's thread.
            TFApplication.getTFApplication().getHandler().post(new AddressCheckTask(this, contactInfo));
			break;
		case 4036:
			EventBus.getInstance().unregisterListener(4036, this);

			// A 4036 with no contact, as sent by releaseStarter, only removes the registration.
			if (msg.obj instanceof ContactAddressInfo) {
				dispatchCall((ContactAddressInfo) msg.obj);
			}
			break;
		}
	}

	/**
	 * Bundle key under which createOffnetDialog stores the contact for the negative button.
	 */
	private static final String CONTACT_ADDRESS_KEY = "contact_address_id";

	/**
	 * Holds no reference to a CallStarter and reaches it only through EventBus message 4036.
	 */
	public static class OffnetCallDialog extends DialogHelper.MessageDialog {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            super.onClick(dialog, which);

			boolean debugEnabled;
			// -1 and -2 are DialogInterface.BUTTON_POSITIVE and BUTTON_NEGATIVE. Positive releases
			// the starter and opens GetMinutes without calling. Negative, labeled as the call
			// button, sends the stored contact so the call proceeds.
			switch (which) {
				case -1:
					releaseStarter();
					startActivity(new Intent(getActivity(), GetMinutes.class));
					break;
				case -2:
					if (getArguments() != null) {
						debugEnabled = BuildFlags.DEBUG;
						DebugChecksBase.checkState(debugEnabled
								&& getArguments().containsKey(CallStarter.CONTACT_ADDRESS_KEY),
								"Contact address id is missing!!!");

						// The contact is sent only when the stored value is a ContactAddressInfo;
						// otherwise no message is sent.
						if (getArguments().getSerializable(CallStarter.CONTACT_ADDRESS_KEY) instanceof ContactAddressInfo) {
							ContactAddressInfo contactAddress = (ContactAddressInfo) getArguments().getSerializable(CallStarter.CONTACT_ADDRESS_KEY);
							debugEnabled = BuildFlags.DEBUG;
							DebugChecksBase.checkState(debugEnabled && contactAddress != null, "Contact address should not be null");

							Message msg = Message.obtain();
							msg.what = 4036;
							msg.obj = contactAddress;
							EventBus.getInstance().sendMessage(msg);
						} else {
							debugEnabled = BuildFlags.DEBUG;
							DebugChecksBase.checkState(false,
									"CONTACT_ADDRESS is not a ContactAddress instance");
						}
					}
					break;
			}
        }

		@Override
		public void onCancel(DialogInterface dialog) {
			super.onCancel(dialog);
			// Cancelling sends a 4036 with no contact, so the starter unregisters and no call is
			// placed.
			releaseStarter();
		}

		// Message 4036 with no contact lets the registered CallStarter unregister without calling.
		private static void releaseStarter() {
			Message msg = Message.obtain();
			msg.what = 4036;
			EventBus.getInstance().sendMessage(msg);
		}
    }

	/**
	 * Packs the message, a null title, icon id -1 and both button labels into the arguments. It
	 * also stores the contact under CONTACT_ADDRESS_KEY for the negative button.
	 */
	private OffnetCallDialog createOffnetDialog(CharSequence message, CharSequence positiveText, CharSequence negativeText, ContactAddressInfo contactInfo) {
		final Bundle arguments = new Bundle();
		arguments.putCharSequence("message", message);
		arguments.putCharSequence("title", null);
		arguments.putInt("iconId", -1);
		arguments.putCharSequence("positiveButtonText", positiveText);
		arguments.putCharSequence("negativeButtonText", negativeText);
        arguments.putSerializable(CONTACT_ADDRESS_KEY, contactInfo);
		OffnetCallDialog dialog = new OffnetCallDialog();
		dialog.setArguments(arguments);
		return dialog;
	}

	/**
	 * Callback interface for notifying about start call request result.
	 * 
	 * 
	 */
	public static interface CallStartListener {
		/**
		 * Called with the contact once dispatchCall finds nothing blocking the call.
		 */
		void startCall(ContactAddressInfo info);
	}
}
