/*
 * Contact lookup task for an incoming call that resolves the caller, prepares the device for
 * ringing and opens the call screen. doInBackground refreshes the address book ringtone and looks
 * up the contact through the base lookup. It then disables the keyguard if locked, starts the
 * alert, logs an inbound call event, closes system dialogs and sends messages 2059 and 2165.
 * onPostExecute launches CallScreen with the call id and contact, then marks the call screen as
 * shown on the handler's voice manager.
 */
package app.core;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.galvidex.common.store.Preferences;
import com.galvidex.textfree.call.activities.CallScreen;
import com.galvidex.textfree.call.app.TFApplication;
import com.galvidex.textfree.call.app.TFService;
import com.galvidex.textfree.call.voice.managers.VoiceManager;
import com.galvidex.voice.PTAPICallBase;

public class IncomingCallTask extends AddressContactLookupTask {

    final VoiceManager.IncomingCallHandler listener;
    final PTAPICallBase call;

    public IncomingCallTask(VoiceManager.IncomingCallHandler listener, String e164, PTAPICallBase call) {
        super(e164);
        this.listener = listener;
        this.call = call;
    }

    @Override
    protected ContactAddressInfo retrieveContactInfo(Boolean... isNAB) {
        // refresh the address book ringtone
        TFService.getTFInstance().updateNABRingtone();
        
        // retrieve contact Info
        final ContactAddressInfo contactAddressInfo = super.retrieveContactInfo(isNAB);

        Context ctx = TFApplication.getTFApplication()
                .getApplicationContext();
        // Only a locked keyguard is disabled.
        if (KeyguardUtils.isKeyguardLocked(ctx)) {
            KeyguardUtils.disableKeyguard(ctx);
        }

        // start alert sound
        IncomingAlertManager.getInstance().startAlert();
        
        // report inbound call
        AnalyticsEvent.newEvent("Android Inbound Calls")
            .sendTo(UniqueIdHolder.uniqueIdProvider)
            .putParam("Android Inbound Calls", (Preferences.Push.isGcmMode() ? "GCM Mode" : "Non GCM Mode")).log();
        
        // close windows below
        TFApplication.getTFApplication().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        
        TFApplication.getTFApplication().getPreferencesStore()
                .sendWhat(2059);
        
        EventBus.getInstance().post(2165);
        
        return contactAddressInfo;
    }
    
    @Override
    protected void onPostExecute(ContactAddressInfo result) {
        openCallScreen(result);
    }

    @Override
    protected ContactAddressInfo doInBackground(Boolean... params) {
        return retrieveContactInfo(params);
    }
    
    /**
     * The default flags bring CallScreen forward and clear the activities above it. In the
     * background on API 14 and above, the whole task is cleared instead, and the start goes
     * through the background launcher.
     */
    protected void openCallScreen(ContactAddressInfo contactInfo) {
        Intent intent = new Intent(TFApplication.getTFApplication(),
                CallScreen.class);
        
        // Tags the intent with the call-then-return navigation action.
        NavigationAction.GOTO_CALL_THEN_RETURN.infest(intent);
        intent.putExtra("call_id", call.getCallId());
        intent.putExtra("contact_address", contactInfo);
        // The number is passed again on its own, so contactInfo must not be null here.
        intent.putExtra("contact_address_address", contactInfo.getAddressE164());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        AppLogger.getInstance().info("VoiceManager.onIncomingCall, isApplicationInBackground = "
                + TFApplication.getTFApplication().isInBackground());
        if (TFApplication.getTFApplication().isInBackground()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }
            AppConfig.ActivityLauncher.startFromBackground(TFApplication.getTFApplication(), intent);
        } else {
            TFApplication.getTFApplication().startActivity(intent);
        }
        
        // Set right after the activity start is requested, on the voice manager held by the
        // handler.
        listener.voiceManager.setCallScreenShown(true);
    }
}
