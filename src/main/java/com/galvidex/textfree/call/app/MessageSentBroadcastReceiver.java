/*
 * Handles send-result broadcasts for outgoing SMS on platform versions below KitKat. The receiver
 * takes the conversation item carried in the intent, together with the broadcast's result code,
 * and hands both to a background thread. That thread marks the item synced, gives it an id when it
 * has none, records success or an error code with a mapped message, and writes the item back
 * through ContactDataAccess.
 */
package com.galvidex.textfree.call.app;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.telephony.SmsManager;
import android.text.TextUtils;

import com.galvidex.common.app.PingerApplication;
import com.galvidex.ppa.R;

import java.util.Collections;

import app.core.ContactDataAccess;
import app.core.ConversationItem;

public class MessageSentBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // On KitKat and later, or for any other action, the broadcast is ignored.
        if ("com.galvidex.textfree.SMS_SENT".equals(intent.getAction()) && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            // The result code is read now, while the broadcast is being handled, and passed to the
            // thread as a plain int.
            Thread t = new SmsStatusUpdateThread((ConversationItem)intent.getSerializableExtra("conversation_item"), getResultCode());
            t.start();
        }
    }

    /* Updates the sent SMS item's state from the send result */
    private static class SmsStatusUpdateThread extends Thread {
        private ConversationItem conversationItem;
        private int resultCode;

        public SmsStatusUpdateThread(ConversationItem item, int result) {
            conversationItem = item;
            resultCode = result;
        }

        @Override
        public void run() {
            conversationItem.setSyncState((byte) 1);
            // Items without a server id get one built from their timestamp; for example, timestamp
            // 1000 gives SMS_1000.
            if( TextUtils.isEmpty(conversationItem.getServerExternalId())) {
                conversationItem.setServerExternalId("SMS_" + conversationItem.getTimestamp());
            }

            // Success stores state 2 with error code 0 and an empty message. Any other code stores
            // state 4 and that code as the error code.
            if(resultCode == Activity.RESULT_OK) {
                conversationItem.setMessageState((byte) 2);
                conversationItem.setErrorCode(0);
                conversationItem.setErrorMessage("");
                ContactDataAccess.insertConversationItems(Collections.singletonList(conversationItem), true);
            } else {
                conversationItem.setMessageState((byte) 4);
                conversationItem.setErrorCode(resultCode);
                String errorMessage = null;
                // Result codes other than the four listed leave the message null, while the raw
                // code is still stored as the error code.
                switch(resultCode) {
                    case SmsManager.RESULT_ERROR_NO_SERVICE:
                        errorMessage = PingerApplication.getInstance().getApplicationContext().getString(R.string.sms_manager_error_no_service);
                        break;
                    case SmsManager.RESULT_ERROR_NULL_PDU:
                        errorMessage = PingerApplication.getInstance().getApplicationContext().getString(R.string.sms_manager_error_null_pdu);
                        break;
                    case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                        errorMessage = PingerApplication.getInstance().getApplicationContext().getString(R.string.sms_manager_error_generic_failure);
                        break;
                    case SmsManager.RESULT_ERROR_RADIO_OFF:
                        errorMessage = PingerApplication.getInstance().getApplicationContext().getString(R.string.sms_manager_error_radio_off);
                        break;
                }
                conversationItem.setErrorMessage(errorMessage);

                ContactDataAccess.insertConversationItems(Collections.singletonList(conversationItem), true);
            }
        }
    }
}
