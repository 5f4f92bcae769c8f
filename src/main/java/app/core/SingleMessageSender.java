/*
 * Shared sender for one-recipient messages: getInstance reuses a single instance and replaces its
 * activity on each call. setRecipients stores the address string. startSending queues a
 * SendTextRunnable, which reads the address, activity and message fields only when it runs.
 */
package app.core;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.galvidex.textfree.call.app.TFApplication;

public class SingleMessageSender extends MessageSender {

    private static SingleMessageSender instance;

    String recipientAddress;
    FragmentActivity activity;

    public static SingleMessageSender getInstance(FragmentActivity activity) {
        if (instance == null) {
            instance = new SingleMessageSender();
        }
        DebugChecksBase.check(BuildFlags.DEBUG && activity != null, "Invalid activity");
        instance.activity = activity;
        return instance;
    }

    private SingleMessageSender() {
        registerListeners();
    }

    @Override
    public void setRecipients(Object contact) {
        DebugChecksBase.check(BuildFlags.DEBUG && contact instanceof String, "recipient should be a String");
        // A non-String recipient throws ClassCastException here. A null one is stored, and
        // SendTextRunnable then stops without sending.
        recipientAddress = (String) contact;
        DebugChecksBase.check(BuildFlags.DEBUG && !TextUtils.isEmpty(recipientAddress), "contactAddressE164 is empty or null");
    }

    @Override
    public void startSending() {
        SendTextRunnable runnable = new SendTextRunnable(this);
        MessageDispatcher.getInstance().execute(runnable);

        // Runs right after queueing, without waiting for the runnable, so messageText is
        // registered even if that send later stops early.
        TFApplication.getTFApplication().getPreferencesStore().register(messageText);
    }
}
