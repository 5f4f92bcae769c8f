/*
 * Runs one send to a single recipient on the message dispatcher. When carrier messaging is on and
 * an attachment is set, it shows a dialog built from the carrier and app names and stops.
 * Otherwise it checks the attachment, records a first-use event once and builds an outgoing
 * ConversationItem. That item either goes to the carrier, or is published, stored in the database
 * and handed to the matching communications service. showProgress(false) starts the work;
 * showProgress(true) follows only the empty-address exit and the normal end.
 */
package app.core;

import android.database.Cursor;
import android.text.TextUtils;

import com.galvidex.ppa.R;
import com.galvidex.textfree.call.app.TFApplication;
import com.galvidex.textfree.call.app.TFService;
import com.galvidex.textfree.call.messages.PingerCommunicationsService;
import com.galvidex.textfree.call.messages.PingerVideoCommunicationService;

import java.util.Collections;
import java.util.List;

class SendTextRunnable implements Runnable {

    final SingleMessageSender owner;

    SendTextRunnable(SingleMessageSender owner) {
        this.owner = owner;
    }

    @Override
    public void run() {

        owner.showProgress(false);

        // This carrier check runs before the file check, so an attachment is refused under carrier
        // messaging even if its file is gone.
        if (AppConfig.CarrierMessaging.isEnabled() && !TextUtils.isEmpty(owner.pictureUri)) {
            String text = String.format(owner.activity.getString(R.string.send_mms_via_carrier),
                    AppConfig.CarrierMessaging.getCarrierName(),
                    TFApplication.getTFApplication().getApplicationContext().getString(R.string.app_name),
                    AppConfig.CarrierMessaging.getCarrierName());

            DialogHelper.showDialog(owner.activity.getSupportFragmentManager(), DialogHelper.newMessageDialog(text, null), null);
            return;
        }

        // check that file still exists
        if (!owner.checkPictureExists(owner.activity, owner.pictureUri)) return;

        AnalyticsHelper.AdjustEvents.trackLoginMessage();

        // setup tracking data
        String accountId = TFService.getTFInstance().getProfile().getUserId();
        JsonStore jsonStore = ContactDataAccess.getUserInfo(accountId);
        // Both flags false means no text has been sent yet. The event is sent and the flag saved
        // both in the in-memory store and in the database, so later sends skip this block.
        if (!jsonStore.getBoolean("first_tapped_off_net_contact") && !jsonStore.getBoolean("sent_text_message")) {
            AnalyticsEvent.create("First Use")
                    .withUniqueId(UniqueIdHolder.uniqueIdProvider)
                    .withParams("First Use", "Sent Text")
                    .send();
            jsonStore.put("sent_text_message", true);
            ContactDataAccess.updateCurrentUserInfo("sent_text_message", true);
        }

        final boolean carrierMessaging = AppConfig.CarrierMessaging.isEnabled();

        DebugChecksBase.check(BuildFlags.DEBUG && !TextUtils.isEmpty(owner.recipientAddress), "contactAddressE164 is empty or null when sending a message");
        // Whatever the debug check does, an empty address ends the send here after restoring
        // progress, with nothing built or sent.
        if (TextUtils.isEmpty(owner.recipientAddress)) {
            owner.showProgress(true);
            return;
        }

        final long timeInMillis = System.currentTimeMillis();

        boolean isVideo = !TextUtils.isEmpty(owner.pictureUri) && AppConfig.FileUtils.isVideo(owner.pictureUri);

        // State byte 5 marks carrier sends, 1 marks sends through the app's own service.
        final byte messageState = carrierMessaging ? (byte) 5 : (byte) 1;

        final ConversationItem item = new ConversationItem(
                owner.recipientAddress,
                (byte) 1,
                messageState,
                (byte) 2,
                owner.messageText,
                carrierMessaging ? timeInMillis : owner.conversationId > timeInMillis ? owner.conversationId + 1 : timeInMillis,
                owner.toFileUri(owner.pictureUri),
                (byte) (isVideo ? 6 : 1)
        );

        // force the item into the existing thread
        if (owner.timestamp > 0) {
            ContactDataAccess.updateConversationAddresses(owner.timestamp, null, null);
            item.setThreadId(owner.timestamp);
        }

        // sending via carrier instead via TF
        if (carrierMessaging) {
            // On the carrier path the item is published but not inserted into the database, and no
            // communications service is started.
            AppConfig.CarrierMessaging.send(owner.activity, item);
            owner.publish(item);

            Cursor contactCursor = null;
            try {
                contactCursor = ContactDataAccess.queryByContactAddress(owner.recipientAddress);
                if (contactCursor != null && contactCursor.moveToFirst()) {
                    byte status = (byte) contactCursor.getInt(8);
                }
            } finally {
                // The finally block closes the contact cursor even if moveToFirst or getInt
                // throws.
                SqliteUtils.closeQuietly(contactCursor);
            }

        } else {
            // As on the group path, publish runs before the database insert.
            owner.publish(item);
            // record in db as outbound item; observers will auto-update UI
            List<ConversationItem> outgoingItems = Collections.singletonList(item);
            ContactDataAccess.insertConversationItems(outgoingItems, false);
            if (isVideo) {
                PingerVideoCommunicationService.startSendingVideoCommunications(owner.activity);
            } else {
                PingerCommunicationsService.startSendCommunications(owner.activity);
            }
        }

        owner.showProgress(true);

    }
}
