package app.core;

import android.content.ContentUris;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.ContactsContract;
import android.support.v7.widget.AppCompatButton;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galvidex.ppa.R;
import com.galvidex.textfree.call.ui.callscreen.UserCallDetailsView;
import com.galvidex.textfree.call.voice.managers.VoiceManager;
import com.galvidex.voice.PTAPICallBase;

/**
 * The incoming call fragment.
 * This fragment is the entry point for incoming calls and is responsible
 * for displaying information about the user who called and allowing the user to make a choice to
 * decline or answer the call.
 */
public class IncomingCallFragment extends BaseCallDetailsFragment implements View.OnClickListener {

    private AppCompatButton answerButton;
    private AppCompatButton declineButton;

    private long lastAnswerClickMillis;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.incoming_call_layout, container, false);
    }

    @Override
    protected void initViews(final View layout) {
        answerButton = (AppCompatButton)layout.findViewById(R.id.answer);
        declineButton = (AppCompatButton)layout.findViewById(R.id.decline);

        callDetailsView = (UserCallDetailsView)layout.findViewById(R.id.user_call_details);

        callDetailsView.setDisplayNameFont("fonts/Roboto-Light.ttf");
        callDetailsView.setDisplayNameSize(getResources().getDimension(R.dimen.font_size_xlarge));
        callDetailsView.setDisplayNameColor(Color.WHITE);

        callDetailsView.setCallStatusFont("fonts/Roboto-Regular.ttf");
        callDetailsView.setCallStatusSize(getResources().getDimension(R.dimen.font_size_large_medium));
        callDetailsView.setCallStatusColor(Color.WHITE);
    }

    /**
     * Set up action buttons.
     * The action buttons are the answer and decline incoming call buttons.
     */
    @Override
    protected void setupViews() {
        answerButton.setOnClickListener(this);
        declineButton.setOnClickListener(this);
    }

    /**
     * Register any request listeners the fragment needs.
     */
    @Override
    protected void registerRequestListeners() {
        super.registerRequestListeners();

        // Only call state notices are needed here, since this screen has no mute or speaker
        // controls.
        EventBus.getInstance().register(2038, this);
    }

    /**
     * Looks-up the contact.
     * Begins a lookup if the contact is not passed in the arguments.
     */
    @Override
    protected void initListeners() {
        // With a contact in the arguments, details are shown now. Otherwise the lookup task
        // populates them when it finishes.
        if (getArguments().containsKey("contact_address")) {
            contactAddress = (ContactAddressInfo)getArguments().getSerializable("contact_address");
            populateCallDetails();
        } else {
            (new IncomingContactLookupTask(this,
                    getArguments().getString("contact_address_address"),
                    getArguments().getString("contact_address_name"))).execute();
        }
    }

    /**
     * Handle a request for this fragment.
     * @param msg The request to handle.
     * @return True if the request was handled and false if otherwise.
     */
    @SuppressWarnings("UnnecessaryDefaultInspection")
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 2038:
                PTAPICallBase pTAPICallBase = (PTAPICallBase)msg.obj;

                // Any termination, whether declined, missed or ended by the caller, closes the
                // screen. Other states go to the base class.
                switch(pTAPICallBase.getNotifiedCallState()) {
                    case TERMINATED:
                        activityCallback.invoke();
                        return true;

                    default:
                        return super.handleMessage(msg);
                }

            default:
                return super.handleMessage(msg);
        }
    }

    /**
     * Change the initials view to show the contact's picture if they have one.
     *
     */
    @Override
    protected void updatePictureInitials() {
        callDetailsView.setHuge(true);

        super.updatePictureInitials();

        String horizonPictureUrl = contactAddress.getPictureUrl();
        // A native contact photo is preferred when the native contact id is positive. The
        // horizonPictureUrl is used only when no native picture was set.
        boolean shouldUseNativePicture = (contactAddress.getNativeContactId() > 0L);

        boolean pictureSet = false;
        Uri uri;

        if (shouldUseNativePicture) {
            uri = Uri.withAppendedPath(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactAddress.getNativeContactId()), ContactsContract.Contacts.Photo.DISPLAY_PHOTO);

            if (!TextUtils.isEmpty(uri.toString())) {
                callDetailsView.setPicture(uri.toString());
                pictureSet = true;
            }
        }

        if (!pictureSet && !TextUtils.isEmpty(horizonPictureUrl)) {
            callDetailsView.setPicture(horizonPictureUrl);
        }
    }

    /**
     * Change the views relating to the incoming call.
     */
    @Override
    protected void updateViews() {
        PTAPICallBase pTAPICallBase = VoiceManager.getInstance().getCurrentCall();

        // The status shows "free call" only when a current call exists and is toll-free. Otherwise
        // it shows "incoming call".
        callDetailsView.setCallStatus(pTAPICallBase != null &&
                pTAPICallBase.isTollFree() ? getString(R.string.free_call) :
                getString(R.string.incoming_call));
    }

    /**
     * Handle when the user take action on the incoming call.
     * @param view The caller.
     */
    @SuppressWarnings("UnnecessaryDefaultInspection")
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.decline:
                VoiceManager.getInstance().declineCall();
                break;

            case R.id.answer:
                // Answer taps within 1000 ms of the last accepted tap are ignored. For example,
                // taps at t, t+400 and t+1200 give two attempts. The field starts at zero, so the
                // first tap always passes.
                if (System.currentTimeMillis() - lastAnswerClickMillis > 1000) {
                    lastAnswerClickMillis = System.currentTimeMillis();

                    // While a native call is in progress the call is not answered and a dialog is
                    // shown instead. The timestamp is still updated, so quick repeat taps do not
                    // stack dialogs.
                    if (VoiceManager.getInstance().isNativeCallInProgress()) {
                        DialogHelper.showDialog(getFragmentManager(), DialogHelper.newMessageDialog(
                                getString(R.string.error_native_call_in_progress), null), "cannot_answer_native_call_in_progress");
                    } else {
                        VoiceManager.getInstance().answerCall();
                    }
                }

                break;

            default:
                break;
        }
    }
}
