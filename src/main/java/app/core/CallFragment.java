/*
 * Runs the in-call screen. Once a contact is known, either from the arguments or from
 * CallContactLookupTask, initCall places the call if no call id was passed, fills in the caller
 * details and sets the mute and speaker buttons. handleMessage processes three messages: 7001,
 * which updateViews posts to itself every UPDATE_INTERVAL_MS to refresh the elapsed time while the
 * call is established; 2038, a call state change; and 2172, a mute or speaker change. Button
 * clicks go to VoiceManager, and dialpad keys replace the shown name with the typed keys and start
 * a tone service. Termination follow-up runs once, guarded by terminationHandled.
 */
package app.core;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvidex.common.store.Preferences;
import com.galvidex.ppa.R;
import com.galvidex.textfree.call.app.TFApplication;
import com.galvidex.textfree.call.app.TFService;
import com.galvidex.textfree.call.services.HapticFeedbackIntentService;
import com.galvidex.textfree.call.ui.callscreen.DialpadKey;
import com.galvidex.textfree.call.ui.callscreen.DialpadView;
import com.galvidex.textfree.call.ui.callscreen.UserCallDetailsView;
import com.galvidex.textfree.call.voice.managers.VoiceManager;
import com.galvidex.voice.CallDisposition;
import com.galvidex.voice.CallType;
import com.galvidex.voice.PTAPICallBase;

/**
 * The voice call fragment, shown while the call is connecting, or while the user is in a call.
 * This fragment displays information about the contact, as well as buttons allowing the user to end the call, mute the call, turn on the speaker, and use the dialpad.
 * The dialpad can be used during a call to send touch tones to the other party.
 */
public class CallFragment extends BaseCallDetailsFragment implements View.OnClickListener, Handler.Callback, RequestCallback, CallStarter.CallStartListener {

    /**
     * Delay before updateViews re-posts message 7001, so the status ticks twice a second while the
     * call is established.
     */
    public static long UPDATE_INTERVAL_MS = 500;

    private View endCallButton;
    private TextView muteButton;
    private TextView speakerButton;

    private DialpadView dialpad;

    /**
     * Created in onCreate with this fragment as its start listener. initCall hands calls that did
     * not come from the dialpad to it.
     */
    private CallStarter callActionController;

    /**
     * Set to true once the display name shows typed dialpad keys or a restored key string. While
     * it is true, onStop and onDestroy save the shown name so that populateCallDetails can restore
     * it.
     */
    private boolean nameOverridden;
    /**
     * This is set from showTerminationError and after the first termination has been handled. Once
     * true it blocks repeat termination handling and
     * keeps the activity from being finished.
     */
    private boolean terminationHandled;

    /**
     * Supplies the title, subtitle and E.164 identifier of the call for indexing. It is attached
     * in onCreate, indexed in initCall and detached in onStop.
     */
    private IndexableBase callIndexable = new CallIndexable();

    public CallFragment() {
        super();

        // The handler routes messages to handleMessage on this fragment, so it must exist before
        // anything is posted to it.
        handler = new Handler(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        callActionController = new CallStarter(getActivity(), this, false);
        callIndexable.attach(getActivity());
    }

    /**
     * Called when the call fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // Saves the typed keys so that populateCallDetails can show them again while the same call
        // is still running.
        if (nameOverridden) {
            Preferences.CallScreen.setDtmfDisplayName(callDetailsView.getDisplayName());
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refreshes the status text. If the call is established, this also posts another 7001
        // tick.
        updateViews();
    }

    @Override
    public void onStop() {
        callIndexable.detach();
        super.onStop();

        if (nameOverridden) {
            Preferences.CallScreen.setDtmfDisplayName(callDetailsView.getDisplayName());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_call, container, false);
    }

    @Override
    protected void initViews(View layout) {
        endCallButton = layout.findViewById(R.id.end_call);

        // Without an activity transition, the end-call button is set to the rotation angle taken
        // from resources.
        if (!getArguments().getBoolean("key_had_activity_transition", false)) {
            endCallButton.setRotation(getResources().getInteger(R.integer.call_icon_rotate_angle));
        }

        callDetailsView = (UserCallDetailsView)layout.findViewById(R.id.user_call_details);

        dialpad = (DialpadView)layout.findViewById(R.id.dialpad);
        PTAPICallBase pTAPICallBase = VoiceManager.getInstance().getCurrentCall();
        // With a current call, the dialpad is enabled only if that call is already established;
        // the ESTABLISHED event enables it later. With no current call, the dialpad keeps its
        // inflated state.
        if (pTAPICallBase != null) {
            dialpad.setEnabled(pTAPICallBase.isEstablished());
        }

        speakerButton = (TextView) layout.findViewById(R.id.speaker_call);
        muteButton = (TextView) layout.findViewById(R.id.mute_call);
    }

    @Override
    protected void setupViews() {
        dialpad.setOnClickListener(this);
        endCallButton.setOnClickListener(this);
        speakerButton.setOnClickListener(this);
        muteButton.setOnClickListener(this);
    }

    /**
     * Register any request listeners the fragment needs.
     */
    @Override
    protected void registerRequestListeners() {
        super.registerRequestListeners();

        // 2038 carries a PTAPICallBase whose notified state has changed, and 2172 carries a bundle
        // with the mute and speaker flags.
        EventBus.getInstance().register(2038, this);
        EventBus.getInstance().register(2172, this);
    }

    /**
     * Change the initials view to show the contact's picture if they have one.
     *
     */
    @Override
    protected void updatePictureInitials() {
        super.updatePictureInitials();

        // contactAddress must be set before this runs. The initials are replaced only when the
        // picture URL is non-empty.
        String horizonPictureUrl = contactAddress.getPictureUrl();

        if (!TextUtils.isEmpty(horizonPictureUrl)) {
            callDetailsView.setPicture(horizonPictureUrl);
        }
    }

    /**
     * Lookup contact details based on the contact address.
     */
    @Override
    protected void initListeners() {
        // The contact comes from one of three sources, checked in order. A serialized contact in
        // the arguments is used at once. When resuming a call by call id, the current call's
        // normalized number and the saved contact name are used. Otherwise the address and name
        // arguments are used. The last two go through CallContactLookupTask, which calls initCall
        // when it finishes.
        if (getArguments().containsKey("contact_address")) {
            contactAddress = (ContactAddressInfo)getArguments().getSerializable("contact_address");

            initCall();
        } else {
            // Any of the call, its phone address, its number or the saved name may be missing. A
            // gap in any of them falls back to the argument values.
            if (!TextUtils.isEmpty(getArguments().getString("call_id")) &&
                    VoiceManager.getInstance().getCurrentCall() != null && VoiceManager.getInstance().getCurrentCall().getPhoneAddress() != null &&
                            !TextUtils.isEmpty(VoiceManager.getInstance().getCurrentCall().getPhoneAddress().getNumber()) &&
                            !TextUtils.isEmpty(Preferences.CurrentCall.getContactName())) {
                startContactLookup(AppConfig.PhoneNumberFormatter.normalize(VoiceManager.getInstance().getCurrentCall().getPhoneAddress().getNumber()),
                        Preferences.CurrentCall.getContactName());
            } else {
                startContactLookup(getArguments().getString("contact_address_address"),
                        getArguments().getString("contact_address_name"));
            }
        }
    }

    /**
     * This fragment is both the target and the listener, so the result is dropped when the
     * fragment is no longer attached.
     */
    private void startContactLookup(String phone, String name) {
        (new CallContactLookupTask(this, phone, name, this)).execute();
    }

    /**
     * Start the call and populate the call details fragment.
     */
    final void initCall() {
        // An existing call id means a call is already under way, so only new calls are placed. The
        // details, the buttons and indexing are refreshed either way.
        if (TextUtils.isEmpty(getArguments().getString("call_id"))) {
            // Dialpad calls go straight to startCall. All other calls are handed to the
            // CallStarter.
            if (getArguments().getBoolean("from_dialpad", false)) {
               startCall(contactAddress);
            } else {
                callActionController.placeCall(contactAddress);
            }
        }

        populateCallDetails();

        // The buttons mirror VoiceManager's current state, so a resumed call shows the right
        // toggles.
        updateMuteButton(VoiceManager.getInstance().isMuted());
        updateSpeakerButton(VoiceManager.getInstance().isSpeakerOn());

        callIndexable.index();
    }

    /**
     * Handle clicks on the call buttons and the dialpad keys.
     * @param view The clicked view.
     */
    @SuppressWarnings("UnnecessaryDefaultInspection")
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.end_call:
                // Removes any pending tick. The updateViews call that follows posts a new tick if
                // the call is still established, or shows the ending status if no call remains.
                handler.removeMessages(7001);
                updateViews();

                PTAPICallBase pTAPICallBase = VoiceManager.getInstance().getCurrentCall();

                // With no call left, there is nothing to end, so the activity is finished and
                // VoiceManager cleans up.
                if (pTAPICallBase == null) {
                    AppLogger.getInstance().info("Ending call but call is null already, nothing left to do only to return to last activity");
                    // The call is already gone, so just close the screen
                    getActivity().finish();
                    VoiceManager.getInstance().cleanupCall();
                    return;
                }

                AppLogger.getInstance().info("Ending call...");
                // The dialogs, statistics, history and callback that follow the end of a call run
                // when the TERMINATED state arrives in handleMessage.
                pTAPICallBase.endCall();

                break;

            case R.id.speaker_call:
                // The button labels change only when the 2172 event arrives, not here.
                VoiceManager.getInstance().toggleSpeaker();
                break;

            case R.id.mute_call:
                VoiceManager.getInstance().toggleMute();
                break;

            default:
                if (view instanceof DialpadKey) {
                    // The first key press clears the contact name so that only typed keys are
                    // shown. Later presses append to it; for example, keys with the values 1 and
                    // then 2 show "12".
                    if (!nameOverridden) {
                        callDetailsView.setDisplayName("");
                        nameOverridden = true;
                    }

                    callDetailsView.appendDisplayName(((DialpadKey)view).getKeyValue());
                    // Tone feedback is delegated to an IntentService, which receives the key's
                    // tone and a flag to always play it.
                    Intent intent = new Intent(getActivity(), HapticFeedbackIntentService.class);
                    intent.putExtra("key_dtmf_tone", ((DialpadKey)view).getTone());
                    intent.putExtra("key_should_always_play_dtmf_tone", true);
                    getActivity().startService(intent);
                }

                break;
        }
    }

    /**
     * Handle a request for the fragment.
     * @param msg The request to handle.
     * @return True if the request was handled and false otherwise.
     */
    @SuppressWarnings("UnnecessaryDefaultInspection")
    @Override
    public boolean handleMessage(Message msg) {
        // Every message is ignored once the activity is gone or finishing. Returning false reports
        // the message as unhandled.
        if (getActivity() == null || getActivity().isFinishing()) {
            return false;
        }

        switch (msg.what) {
            case 7001:
                // A tick that arrives after the fragment is detached is dropped and does not post
                // another tick.
                if (!isDetached()) {
                    updateViews();
                }

                break;

            case 2172:
                if (!isDetached()) {
                    Bundle bundle = msg.getData();

                    // A key missing from the bundle reads as false.
                    updateMuteButton(bundle.getBoolean("key_is_muted"));
                    updateSpeakerButton(bundle.getBoolean("key_is_speaker"));
                }

                break;

            case 2038:
                PTAPICallBase pTAPICallBase = (PTAPICallBase)msg.obj;

                // An event for a different number is consumed but otherwise ignored. With no
                // contact yet, null is compared against the received number.
                String contactE164 = contactAddress != null ? contactAddress.getAddressE164() : null;
                String messageE164 = AppConfig.PhoneNumberFormatter.normalize(pTAPICallBase.getPhoneAddress().getNumber());
                if (!AppConfig.PhoneNumberFormatter.isSameNumber(contactE164, messageE164)) {
                    AppLogger.getInstance().info("The received callback has different number as it should have: expected = " + contactE164 + " received = " +
                            pTAPICallBase.getPhoneAddress().getNumber());

                    return true;
                }

                switch(pTAPICallBase.getNotifiedCallState()) {
                    case ESTABLISHED:
                        // On connect, the dialpad is enabled, the duration loop starts, and any
                        // toggle choices made while the call was connecting are pushed to
                        // VoiceManager.
                        setDialpadEnabled(true);
                        updateViews();
                        syncAudioToggles();
                        break;

                    case TERMINATED:
                        // The offline dialog comes before the terminationHandled check, so it is
                        // shown on every TERMINATED event, including repeated ones.
                        boolean isOnline = AppConfig.NetworkMonitor.isOnline();
                        if (!isOnline) {
                            DialogHelper.showDialog(getFragmentManager(), DialogHelper.newMessageDialog(getString(R.string.error_no_network), null), "connection_dialog");
                        }

                        if (terminationHandled) {
                            return true;
                        }

                        // Error dialogs are only for outgoing calls that never connected. The
                        // result becomes terminationHandled, which suppresses the activity
                        // callback and the history record below.
                        if (pTAPICallBase.getCallType() == CallType.OUTGOING && pTAPICallBase.getCallEstablishedDate() == null) {
                            terminationHandled = showTerminationError(pTAPICallBase.getPhoneAddress().getNumber(), pTAPICallBase.getCallStatistics().getCallDisposition());
                        }

                        // Logging, statistics and the outgoing-call preferences run on the first
                        // termination, whether or not an error dialog was shown.
                        AppConfig.PurchaseLogger.logCallEnded(getActivity());
                        trackCallStatistics(pTAPICallBase);
                        CallDisposition callDisposition = pTAPICallBase.getCallStatistics().getCallDisposition();
                        if (pTAPICallBase.getCallType() == CallType.OUTGOING) {
                            Preferences.OutgoingCall.setCallMade(true);
                            Preferences.OutgoingCall.setLastCalledContact(getContactId());
                        }

                        // The activity callback and the history record run only when no error took
                        // over, the device is online and the disposition is not
                        // TERMINATED_BY_NO_BALANCE. For example, an unconnected outgoing call with
                        // TERMINATED_BY_CLIENT makes showTerminationError return false, so both
                        // still run.
                        if (!terminationHandled && isOnline && !callDisposition.equals(CallDisposition.TERMINATED_BY_NO_BALANCE)) {
                            activityCallback.invoke();

                            if (!TFApplication.getTFApplication().isFlavorEnabled()) {
                                // The history time is the connect time if the call connected,
                                // otherwise the moment the termination is handled.
                                long dateInMillis = System.currentTimeMillis();

                                if (pTAPICallBase.getCallEstablishedDate() != null) {
                                    dateInMillis = pTAPICallBase.getCallEstablishedDate().getTime();
                                }

                                AppConfig.CallHistory.record(getActivity(),
                                        getContactId(), dateInMillis,
                                        pTAPICallBase.getCallStatistics().getCallDurationSeconds(),
                                        pTAPICallBase.getCallType());
                            }
                        }

                        // Set last, so a repeated TERMINATED event returns early above.
                        terminationHandled = true;
                        return true;

                    default:
                        return super.handleMessage(msg);
                }

                break;

            default:
                return super.handleMessage(msg);
        }

        return true;
    }

    /**
     * Maps the disposition to a dialog and returns whether the termination counts as handled. It
     * returns true when a dialog or the international failure handling took over, and also for no
     * balance, where nothing is shown. It returns false only for TERMINATED_BY_CLIENT.
     */
    private boolean showTerminationError(String rawNumber, CallDisposition callDisposition) {
        AppLogger.getInstance().info("Call terminated by disposition: " + callDisposition + ", number = " + rawNumber);

        int errorMessageResId;

        switch (callDisposition) {
            case TERMINATED_BY_NO_EMERGENCY_CALLS:
                errorMessageResId = R.string.message_no_emergency_calls_dialing;
                break;

            case TERMINATED_BY_NO_ROUTE_FOUND:
                errorMessageResId = R.string.error_calling_unsupported_number;
                break;

            // Returning true here also keeps the activity callback and history record in
            // handleMessage from running.
            case TERMINATED_BY_NO_BALANCE:
                return true;

            case TERMINATED_BY_RESTRICTED_NUMBER:
                // A North American number gets the unsupported-number dialog and an analytics
                // event. Any other number goes to the service's international failure handling
                // instead of a dialog here.
                if (AppConfig.PhoneValidator.isNorthAmerican(AppConfig.ContentValuesHelper.toE164(rawNumber))) {
                    errorMessageResId = R.string.error_calling_unsupported_number;

                    AnalyticsEvent.create("US or Canada user gets error for calling internationally").
                            withUniqueId(UniqueIdHolder.uniqueIdProvider).send();
                } else {
                    TFService.getTFInstance().handleCallingInternationallyFailure(getFragmentManager(), rawNumber, "invite_dialog");
                    return true;
                }

                break;

            case TERMINATED_BY_TOO_EXPENSIVE:
                if (AppConfig.PhoneValidator.isNorthAmerican(AppConfig.ContentValuesHelper.toE164(rawNumber))) {
                    errorMessageResId = R.string.message_number_not_supported;

                    // A leading 1 is stripped to get the national number, and the prefixes 808 and
                    // 907 get their own message. For example, "18085551234" becomes "8085551234",
                    // which starts with 808.
                    if (rawNumber.startsWith("1")) {
                        String nationalNumber = rawNumber.substring("1".length());

                        if (nationalNumber.startsWith("808") ||
                                nationalNumber.startsWith("907")) {
                            errorMessageResId = R.string.error_call_to_Hawaii_Alaska_not_supported;
                        }
                    }

                } else {
                    TFService.getTFInstance().handleCallingInternationallyFailure(getFragmentManager(), rawNumber, "invite_dialog");
                    return true;
                }

                break;

            case TERMINATED_BY_CLIENT:
                return false;

            default:
                errorMessageResId = R.string.general_call_error;
                break;
        }

        // Only the emergency message takes a format argument, which is the brand name.
        String message = errorMessageResId == R.string.message_no_emergency_calls_dialing ?
                getString(errorMessageResId, getString(R.string.brand_name)) :
                getString(errorMessageResId);

        DialogHelper.showDialog(getFragmentManager(), DialogHelper.newMessageDialogCancelable(message, null, false), "terminate_dialog");

        return true;
    }

    private void trackCallStatistics(PTAPICallBase pTAPICallBase) {
        // Statistics are sent unless logging is disabled in preferences.
        if (!Preferences.CallStats.isLoggingDisabled()) {
            //logger for call stats
            CallLogRequest request = new CallLogRequest(pTAPICallBase.getCallStatistics());
            request.send();
        }
    }

    @Override
    public void startCall(ContactAddressInfo contactAddress) {
        // When offline, the no-network dialog is shown. A null call from makeCall shows the
        // poor-connection dialog. Only a call that actually started is logged.
        if (AppConfig.NetworkMonitor.isOnline()) {
            // The third argument is true when the contact is not onPinger or its onnet status
            // equals 8.
            PTAPICallBase pTAPICallBase = VoiceManager.getInstance().makeCall(contactAddress.getAddressE164(), contactAddress.getDisplayNameOrAddress(),
                !contactAddress.onPinger() || contactAddress.getOnnetStatus() == 8);
            if (pTAPICallBase == null) {
                DialogHelper.showDialog(getFragmentManager(),
                        DialogHelper.newMessageDialog(getString(R.string.low_internet_connection_for_good_call), null),
                        "connection_dialog");
            } else {
                AppConfig.PurchaseLogger.logCallStarted(getActivity());
            }
        } else {
            DialogHelper.showDialog(getFragmentManager(), DialogHelper.newMessageDialog(getString(R.string.error_no_network), null), "connection_dialog");
        }
    }

    @Override
    public void populateCallDetails() {
        PTAPICallBase pTAPICallBase = VoiceManager.getInstance().getCurrentCall();

        String name = Preferences.CallScreen.getDtmfDisplayName();
        // The saved key string is restored only for a call whose duration is above zero and only
        // when that string is non-empty. Otherwise the saved string is cleared and the base class
        // fills in the contact details.
        if (pTAPICallBase != null && pTAPICallBase.getCallStatistics().getCallDurationSeconds() > 0 &&
                !TextUtils.isEmpty(name)) {
            nameOverridden = true;
            callDetailsView.setDisplayName(name);

            updatePictureInitials();
            updateViews();
        } else {
            Preferences.CallScreen.setDtmfDisplayName("");
            super.populateCallDetails();
        }
    }

    private void updateMuteButton(boolean isMute) {
        // The selected state records the shown value, and syncAudioToggles later reads it.
        muteButton.setText(isMute ? getString(R.string.muted).toUpperCase() : getString(R.string.mute).toUpperCase());
        muteButton.setSelected(isMute);
    }

    private void updateSpeakerButton(boolean isSpeaker) {
        speakerButton.setText(isSpeaker ? getString(R.string.speaker_on).toUpperCase() :
                getString(R.string.speaker).toUpperCase());
        speakerButton.setSelected(isSpeaker);
    }

    @Override
    protected void updateViews() {
        PTAPICallBase pTAPICallBase = VoiceManager.getInstance().getCurrentCall();

        // The status shows the elapsed duration while the call is established, "connecting" before
        // that, and "ending" once there is no current call.
        if (pTAPICallBase != null) {
            if (pTAPICallBase.isEstablished() && getActivity() != null) {
                callDetailsView.setCallStatus(AppConfig.DurationFormatter.format(getActivity(),
                        pTAPICallBase.getCallStatistics().getCallDurationSeconds(), R.string.duration_format));

                // Each refresh schedules the next one, forming the tick loop. The loop stops when
                // the call is no longer established, or when the fragment is detached or
                // finishing.
                handler.sendEmptyMessageDelayed(7001, UPDATE_INTERVAL_MS);
            } else {
                callDetailsView.setCallStatus(getString(R.string.call_connecting));
            }
        } else {
            callDetailsView.setCallStatus(getString(R.string.call_ending));
        }
    }

    private void setDialpadEnabled(boolean enabled) {
        dialpad.setEnabled(enabled);
    }

    private void syncAudioToggles() {
        // The button states win here: VoiceManager is toggled wherever it differs from them. For
        // example, a selected mute button with VoiceManager unmuted leads to one toggleMute call.
        if ((muteButton.isSelected() && !VoiceManager.getInstance().isMuted()) || (!muteButton.isSelected() && VoiceManager.getInstance().isMuted())) {
            VoiceManager.getInstance().toggleMute();
        }

        if ((speakerButton.isSelected() && !VoiceManager.getInstance().isSpeakerOn()) || (!speakerButton.isSelected() && VoiceManager.getInstance().isSpeakerOn())) {
            VoiceManager.getInstance().toggleSpeaker();
        }
    }

    /**
     * Reads contactAddress each time it is asked, so the values track the contact once the lookup
     * sets it.
     */
    private class CallIndexable extends IndexableBase {
        @Override
        protected String getTitle() {
            String name = getString(R.string.indexing_title_call);
            if (contactAddress != null) {
                name += " " + contactAddress.getDisplayNameOrAddress();
            }

            return name;
        }

        @Override
        protected String getActionType() {
            return "http://schema.org/CommunicateAction";
        }

        @Override
        protected String getSubtitle() {
            return getString(R.string.indexing_host_call);
        }

        @Override
        protected String getIdentifier() {
            // With no contact, there is no identifier.
            return contactAddress != null ? contactAddress.getAddressE164() : null;
        }
    }
}
