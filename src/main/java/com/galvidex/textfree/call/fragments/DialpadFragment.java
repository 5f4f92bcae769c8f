/*
 * Keeps the dialed number in a text view: keypad keys append to it, the delete button trims it,
 * and a long press clears it. The fragment turns that number into a call or a conversation. Call
 * and text both normalize the number and refuse the user's own number before starting
 * ContactAddressTask or DialpadStartConversationTask. handleContactAddress hands the contact, or
 * one built from the typed text, to the CallStarter made in onActivityCreated, and passing checks
 * end in startCall. While resumed, the fragment listens for events 2037 and 2167 and reruns
 * UpdateCallStatusRunnable, with updateCallQuality and updateMinutesTextView as the public entry
 * points for that display.
 */
package com.galvidex.textfree.call.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.core.ActivityTransitionRunnable;
import app.core.AppConfig;
import app.core.BaseFragment;
import app.core.Request;
import app.core.CallStarter;
import app.core.DialpadCannotCallSelfRunnable;
import app.core.DialpadCannotTextSelfRunnable;
import app.core.ContactAddressInfo;
import app.core.ContactAddressTask;
import app.core.EventBus;
import app.core.StartActivityCompatRunnable;
import app.core.DialpadStartConversationTask;
import app.core.UpdateCallStatusRunnable;

import com.galvidex.common.store.Preferences;
import com.galvidex.ppa.R;
import com.galvidex.textfree.call.activities.CallScreen;
import com.galvidex.textfree.call.app.TFService;
import com.galvidex.textfree.call.services.HapticFeedbackIntentService;
import com.galvidex.textfree.call.ui.VoiceQualityIndicatorView;
import com.galvidex.textfree.call.ui.callscreen.DialpadKey;
import com.galvidex.textfree.call.ui.callscreen.DialpadView;
import com.galvidex.textfree.call.voice.managers.VoiceManager;

/**
 * The dialpad: the number typed so far, the keypad, call and text buttons, and the connection
 * quality with the minutes left. Calling looks the number up as a contact first and then goes
 * through the CallStarter checks before the call screen opens.
 */
public class DialpadFragment extends BaseFragment implements View.OnClickListener, View.OnLongClickListener,
        CallStarter.CallStartListener {

    /** The host opens the minutes screen when asked. */
    public interface Listener {
        /**
         * Called when the minutes text is tapped.
         */
        void onGetMinutesRequested();
    }

    /**
     * Argument holding the number shown when the view is created; a missing or null value shows an
     * empty number.
     */
    public static final String KEY_PHONE_NUMBER = "dial_intent_address";
    /**
     * Argument holding a ContactAddressInfo to call at once on first creation; a value of any
     * other type is ignored.
     */
    public static final String KEY_CALL_CONTACT = "navigate_to_call_contact_address";

    /** The contact of the number being called, filled by ContactAddressTask. */
    public ContactAddressInfo contactAddress;
    /** Shared element of the transition to the call screen. */
    public View callButton;

    private TextView numberText;
    private TextView minutesText;
    private VoiceQualityIndicatorView qualityIndicator;
    private DialpadView dialpad;
    private View textButton;
    private View deleteButton;
    /**
     * Null when the host activity does not implement Listener, and a tap on the minutes then does
     * nothing.
     */
    private Listener listener;
    /**
     * Built in onActivityCreated, so handleContactAddress must not run before then.
     */
    private CallStarter callStarter;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof Listener) {
            listener = (Listener) activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View layout = inflater.inflate(R.layout.dialpad_fragment_layout, container, false);
        numberText = (TextView) layout.findViewById(R.id.dialpad_number);
        minutesText = (TextView) layout.findViewById(R.id.dialpad_minutes_left);
        qualityIndicator = (VoiceQualityIndicatorView) layout.findViewById(R.id.voice_quality_indicator);
        dialpad = (DialpadView) layout.findViewById(R.id.dialpad);
        callButton = layout.findViewById(R.id.dialpad_call);
        textButton = layout.findViewById(R.id.dialpad_text);
        deleteButton = layout.findViewById(R.id.dialpad_delete);

        dialpad.setOnClickListener(this);
        // The keypad forwards no presses until it is enabled; here it takes them from the start.
        dialpad.setEnabled(true);
        callButton.setOnClickListener(this);
        textButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        deleteButton.setOnLongClickListener(this);
        minutesText.setOnClickListener(this);

        String number = getArguments() != null ? getArguments().getString(KEY_PHONE_NUMBER) : null;
        numberText.setText(number != null ? number : "");
        return layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This fragment is the CallStartListener, so passing checks come back to startCall below.
        callStarter = new CallStarter(getActivity(), this, true);
        // Opened to call a given contact: the call checks run at once.
        if (savedInstanceState == null && getArguments() != null
                && getArguments().getSerializable(KEY_CALL_CONTACT) instanceof ContactAddressInfo) {
            // Because of the savedInstanceState check, a fragment recreated after a configuration
            // change does not place the same call again.
            contactAddress = (ContactAddressInfo) getArguments().getSerializable(KEY_CALL_CONTACT);
            handleContactAddress(contactAddress);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only while resumed, paired with onPause; the refresh right after catches up
        // on any status change missed while paused.
        EventBus.getInstance().register(2037, this);
        EventBus.getInstance().register(2167, this);
        runSafely(new UpdateCallStatusRunnable(this));
    }

    @Override
    public void onPause() {
        EventBus.getInstance().unregister(2037, this);
        EventBus.getInstance().unregister(2167, this);
        super.onPause();
    }

    @Override
    public void onRequestCompleted(Request request, Message message) {
        // Both status events lead to the same refresh; any other message goes to BaseFragment's
        // handling.
        if (message.what == 2037 || message.what == 2167) {
            runSafely(new UpdateCallStatusRunnable(this));
        } else {
            super.onRequestCompleted(request, message);
        }
    }

    public void updateCallQuality() {
        // The views stay null until onCreateView has run, and these updates then do nothing.
        if (qualityIndicator != null) {
            qualityIndicator.updateQuality(false);
        }
    }

    public void updateMinutesTextView(int minutes) {
        if (minutesText != null) {
            // With 1 the singular string is picked, while 0 or 5 pick the plural; the formatted
            // text is parsed as HTML, so the resource may carry markup.
            int format = minutes == 1 ? R.string.minute_remaining : R.string.minutes_remaining;
            minutesText.setText(Html.fromHtml(getString(format, minutes)));
        }
    }

    /**
     * Returns the text as typed, not normalized; numberText must already exist, so this cannot be
     * called before onCreateView.
     */
    public String getNumber() {
        return numberText.getText().toString();
    }

    @Override
    public void onClick(View view) {
        if (view == callButton) {
            onCallClicked();
        } else if (view == textButton) {
            onTextClicked();
        } else if (view == deleteButton) {
            // Drops only the last character, so "5551" becomes "555"; an empty number is left as
            // it is.
            CharSequence number = numberText.getText();
            if (number.length() > 0) {
                numberText.setText(number.subSequence(0, number.length() - 1));
            }
        } else if (view == minutesText) {
            if (listener != null) {
                listener.onGetMinutesRequested();
            }
        } else if (view instanceof DialpadKey) {
            // Appends the key's value, then passes the key's tone to HapticFeedbackIntentService
            // under key_dtmf_tone.
            numberText.append(((DialpadKey) view).getKeyValue());
            Intent intent = new Intent(getActivity(), HapticFeedbackIntentService.class);
            intent.putExtra("key_dtmf_tone", ((DialpadKey) view).getTone());
            getActivity().startService(intent);
        }
    }

    @Override
    public boolean onLongClick(View view) {
        // A long press on delete clears the whole number and consumes the event; for other views
        // false lets their normal handling run.
        if (view == deleteButton) {
            numberText.setText("");
            return true;
        }
        return false;
    }

    private boolean isOwnNumber(String e164) {
        // With no TFService instance or an empty profile number, nothing counts as the user's own
        // number and the call or text goes ahead.
        String own = TFService.getTFInstance() != null ? TFService.getTFInstance().getProfile().getPingerNumber() : null;
        return !TextUtils.isEmpty(own) && AppConfig.PhoneNumberFormatter.isSameNumber(own, e164);
    }

    private void onCallClicked() {
        final String number = getNumber();
        // With nothing typed, the tap does nothing.
        if (TextUtils.isEmpty(number)) {
            return;
        }
        // The self check and the lookup use the normalized form, while the last dialed number is
        // saved as typed.
        final String e164 = AppConfig.PhoneNumberFormatter.normalize(number);
        if (isOwnNumber(e164)) {
            runSafely(new DialpadCannotCallSelfRunnable(this));
            return;
        }
        Preferences.Dialer.setLastNumber(number);
        // Looks up the contact of the normalized number before the call checks run.
        new ContactAddressTask(this, e164).execute(new Boolean[] {Boolean.TRUE});
    }

    private void onTextClicked() {
        final String number = getNumber();
        if (TextUtils.isEmpty(number)) {
            return;
        }
        final String e164 = AppConfig.PhoneNumberFormatter.normalize(number);
        if (isOwnNumber(e164)) {
            runSafely(new DialpadCannotTextSelfRunnable(this));
            return;
        }
        // Same guards as a call, but this opens a conversation, and the last dialed number is not
        // saved.
        new DialpadStartConversationTask(this, e164).execute(new Boolean[] {Boolean.TRUE});
    }

    /**
     * The contact of the number to call is known (or a bare number): the call checks run.
     */
    public void handleContactAddress(ContactAddressInfo address) {
        // A null address stands for a bare number: a contact is built from the normalized text,
        // the text as typed and address type 0, and it is kept in contactAddress too.
        if (address == null) {
            address = new ContactAddressInfo(AppConfig.PhoneNumberFormatter.normalize(getNumber()), getNumber(), (byte) 0);
            contactAddress = address;
        }
        callStarter.placeCall(address);
    }

    /**
     * The checks passed: the call screen opens and places the call.
     */
    @Override
    public void startCall(ContactAddressInfo info) {
        // The call screen gets the whole contact, its E.164 address and a flag marking a start
        // from the dialpad.
        final Intent intent = new Intent(getActivity(), CallScreen.class);
        intent.putExtra("contact_address", info);
        intent.putExtra("contact_address_address", info.getAddressE164());
        intent.putExtra("from_dialpad", true);
        final Bundle options = new Bundle();
        // From Lollipop on, ActivityTransitionRunnable runs at once with the same intent and
        // options, and the start itself goes through runSafely; older versions start plainly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            new ActivityTransitionRunnable(this, intent, options).run();
            runSafely(new StartActivityCompatRunnable(this, intent, options));
        } else {
            startActivity(intent);
        }
    }

    /**
     * Opens the conversation with the typed number's contact.
     */
    public void startConversation(ContactAddressInfo address) {
        // Opens nothing when the fragment has no activity or no contact was found.
        if (address == null || getActivity() == null) {
            return;
        }
        Intent intent = AppConfig.Components.createConversationIntent(getActivity(), false, address.getAddressE164(),
                Byte.valueOf(address.getAddressType()), address.getDisplayNameOrAddress(), address.getPictureUrl(),
                address.getNativeContactId(), -1L, null, null, false);
        startActivity(intent);
    }
}
