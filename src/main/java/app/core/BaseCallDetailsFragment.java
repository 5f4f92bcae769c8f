/*
 * Shows the other party of a call in a UserCallDetailsView and lets the host screen query that
 * party. Subclasses build and wire their views through the abstract hooks, which onViewCreated
 * calls in the order initViews, setupViews, registerRequestListeners, initListeners. Bus results
 * for four request codes arrive in onRequestCompleted, are copied onto the fragment's own Handler
 * and, in handleMessage, start an AutoReplyLoadTask for the address held in the arguments.
 * populateCallDetails fills the view from contactAddress, so subclasses must set both
 * contactAddress and callDetailsView before calling it.
 */
package app.core;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;
import com.galvidex.textfree.call.ui.callscreen.UserCallDetailsView;

public abstract class BaseCallDetailsFragment extends BaseFragment implements Handler.Callback {

    protected ContactAddressInfo contactAddress;

    protected StickerAction activityCallback;

    protected UserCallDetailsView callDetailsView;

    /**
     * Created with this fragment as its callback, so messages sent to it run handleMessage on the
     * looper of the thread that constructed the fragment.
     */
    protected Handler handler = new Handler(this);

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement StickerAction; any other activity fails here at
            // attach time with a ClassCastException that carries a readable message.
            activityCallback = (StickerAction) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement CallsFragmentActivityCommunication");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        initViews(view);
        setupViews();
        registerRequestListeners();
        initListeners();
    }

    /**
     * A fragment the screen replaced (the incoming one, on ESTABLISHED) hears the bus no more: its TERMINATED would
     * finish the screen before the call fragment logs the call.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getInstance().unregister(this);
    }

    /**
     * Subclasses may override this to listen for more codes; every registration made on the bus is
     * dropped again in onDestroyView.
     */
    protected void registerRequestListeners() {
        EventBus.getInstance().register(3010, this);
        EventBus.getInstance().register(3011, this);
        EventBus.getInstance().register(3012, this);
        EventBus.getInstance().register(3017, this);
    }

    protected abstract void initViews(View view);

    protected abstract void setupViews();

    protected abstract void updateViews();

    protected abstract void initListeners();

    @Override
    public void onRequestCompleted(Request request, Message msg) {
        super.onRequestCompleted(request, msg);
        // Message.obtain(msg) sends a copy, so the handler works on its own message rather than on
        // the one the caller still owns.
        handler.sendMessage(Message.obtain(msg));
    }

    @Override
    public boolean handleMessage(Message msg) {


        // All four registered codes take the same path and return true even when the arguments
        // hold no address, so the message counts as handled; any other code returns false.
        switch(msg.what){
            case 3010:
            case 3011:
            case 3012:
            case 3017:
                if(getArguments()!=null && !TextUtils.isEmpty(getArguments().getString("contact_address_address"))){
                    // Address and name come from the fragment arguments, not from contactAddress,
                    // so this task can start before contactAddress is set.
                    AutoReplyLoadTask autoReplyLoadTask = new AutoReplyLoadTask(this, getArguments().getString("contact_address_address"), getArguments().getString("contact_address_name"));
                    Void[] params = new Void[0];
                    if (!(autoReplyLoadTask instanceof AsyncTask)) {
                        autoReplyLoadTask.execute(params);
                    } else {
                        AsyncTaskInstrumentation.execute((AsyncTask) autoReplyLoadTask, params);
                    }
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * Needs contactAddress and callDetailsView to be set, because both update methods below read
     * contactAddress with no null check.
     */
    public void populateCallDetails() {
        DebugChecksBase.check(BuildFlags.DEBUG && contactAddress != null, "ContactAddress is null");

        updateDisplayName();
        updatePictureInitials();
        updateViews();
    }

    protected void updateDisplayName() {
        String displayName = contactAddress.getDisplayNameOrAddress();
        // When the display name is just the raw E.164 address, as for a number with no contact
        // name, the formatted number is shown instead of the bare digits.
        if (TextUtils.equals(displayName, contactAddress.getAddressE164())) {
            String addressE164Formatted = AppConfig.PhoneFormatter.format(contactAddress.getAddressE164());
            callDetailsView.setDisplayName(addressE164Formatted);
        } else {
            callDetailsView.setDisplayName(displayName);
        }
    }

    protected void updatePictureInitials() {
        callDetailsView.setPictureInitials(AppConfig.initialsFormatter.getInitials(contactAddress.getDisplayNameOrAddress()));
    }

    public void addContactAddressExtra(Intent intent) {
        // Adds the contact only when one is known and the intent has no serializable
        // contact_address extra yet, so an extra set by the caller is never replaced.
        if(contactAddress != null && (intent.getExtras() == null || intent.getExtras().getSerializable("contact_address") == null)) {
            intent.putExtra("contact_address", contactAddress);
        }
    }


    /**
     * @return the contact addressee Id
     */
    public long getContactId() {
        // This getter and the ones below return -1 or null while no contactAddress is set, so
        // callers may ask before populateCallDetails has run.
        return (contactAddress != null) ? contactAddress.getId(): -1;
    }


    /**
     * @return the native contact Id of the addressee
     */
    public long getNativeContactId() {
        return (contactAddress != null) ? contactAddress.getNativeContactId(): -1;
    }

    /**
     * @return String representation of the addressee
     */
    public String getDisplayName() {
        return (contactAddress != null) ? contactAddress.getDisplayNameOrAddress(): null;
    }

    /**
     * @return the addressee's picture URL
     */
    public String getPictureUrl() {
        return (contactAddress != null) ? contactAddress.getPictureUrl(): null;
    }

    /**
     * @return the addressee's phone number in E164 format
     */
    public String getAddressE164() {
        return (contactAddress != null) ? contactAddress.getAddressE164(): null;
    }

    /**
     * @return the addressee's address type, or -1 if there is no addressee
     */
    public byte getAddressType() {
        return (contactAddress != null) ? contactAddress.getAddressType(): (byte) -1;
    }

}
