/*
 * Sends queued outgoing messages, some with video, from a background intent service and then
 * stores the server's reply locally. startSendingVideoCommunications starts the service with the
 * "send_video_communications" action, and onHandleIntent sends that action to
 * sendVideoCommunications. That method walks a cursor of matching conversation items and sends one
 * blocking request per row. A failure sets an error state and stores the error. A success
 * reconciles the local row with the server's message id, adds a hi-res link item and moves the
 * cached thumbnail from the local file key to the uploaded video's URL key.
 */
package com.galvidex.textfree.call.messages;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;

import com.galvidex.ppa.R;
import com.galvidex.textfree.call.app.LimitedTasksIntentService;
import com.galvidex.textfree.call.app.TFService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;

import app.core.AnalyticsHelper;
import app.core.AppLogger;
import app.core.BitmapUtils;
import app.core.BuildFlags;
import app.core.CacheData;
import app.core.ContactAddressInfo;
import app.core.ContactDataAccess;
import app.core.ConversationItem;
import app.core.ApiErrorInfo;
import app.core.EventBus;
import app.core.AppConfig;
import app.core.ImageKeys;
import app.core.Preconditions2;
import app.core.DebugChecksBase;
import app.core.MessageDescriptions;
import app.core.SendTextMessageRequest;
import app.core.SqliteUtils;
import app.core.VolleyImageManager;

public class PingerVideoCommunicationService extends LimitedTasksIntentService {
    
    public PingerVideoCommunicationService() {
        super(PingerVideoCommunicationService.class.getSimpleName());
    }

    @Override
    public void onHandleIntent(Intent intent) {
        String action;
        // A null intent or an empty action returns here, so the superclass's onHandleIntent is
        // reached only for intents that carry an action.
        if (intent == null || TextUtils.isEmpty(action = intent.getAction())) {
            return;
        }
        if ("send_video_communications".equals(action)) {
            sendVideoCommunications();
        }
        // Runs for every non-empty action, including actions other than the one handled above.
        super.onHandleIntent(intent);
    }

    private void sendVideoCommunications() {
        Cursor c = null;
        try {
            // The cursor columns read below are 0 (row id), 2, 3, 7, 9 (media path), 12 and 13.
            // The state arguments are passed as they stand.
            c = ContactDataAccess.queryByMessageStates((byte) 1, new byte[]{6, 9, 12, 14});

            while (c.moveToNext()) {
                // A fresh list is made for each row. It stays empty when the row has no readable
                // media file, so the request then carries no media ids.
                List<Long> externalIdsForMedia = new ArrayList<>();
                List<Pair<String, String>> videoData = null;
                String mediaPath = c.getString(9);
                long id = c.getLong(0);
                byte transportState = ContactDataAccess.getStateByConversationItem(id);

                // With no path or a missing file, videoData stays null. The message is still sent,
                // and the later hi-res link and cache steps are skipped.
                if (!TextUtils.isEmpty(mediaPath) && AppConfig.FileUtils.fileExists(mediaPath)) {
                    // A restricted row is skipped without any change, so a later run queries it
                    // again.
                    if (AppConfig.videoLinkHelper.isRestricted(transportState)) {
                        continue;
                    }
                    videoData = AppConfig.videoLinkHelper.getVideoLinks(mediaPath, id);
                    if (videoData != null) {
                        // A null result falls through and sends without media ids. An empty list
                        // skips the row. For links [("101","u1"),("102","u2")] the ids are [101,
                        // 102], and "u2", the last pair's second value, is the URL used below.
                        if (videoData.size() <= 0) {
                            continue;
                        }

                        for (Pair<String, String> pair : videoData) {
                            // Long.valueOf throws on a non-numeric first value. That ends the
                            // whole run, with the cursor still closed by the finally block.
                            externalIdsForMedia.add(Long.valueOf(pair.first));
                        }
                    }
                }
              
                SendTextMessageRequest request = new SendTextMessageRequest(
                        c.getString(7),
                        c.getString(2),
                        c.getInt(3),
                        TFService.getTFInstance().getProfile().getUserId(),
                        1,
                        TFService.getTFInstance().getProfile().getPhoneNumber(),
                        externalIdsForMedia,
                        false,
                        null);
                request.setEventBus(EventBus.getInstance());

                // Built only for the analytics call and the log messages below. It is never
                // stored.
                ConversationItem c2 = new ConversationItem(
                        c.getString(2),
                        (byte) c.getInt(3),
                        (byte) 1,
                        (byte) 2,
                        c.getString(7),
                        0L,
                        c.getString(9),
                        (byte) 6);
                
                AppLogger.getInstance().info("VIDEO STATE SEND MESSAGE - started");
                long start = System.currentTimeMillis();
                Message result = request.send(); 
                // The elapsed milliseconds are appended right after "ended", with no separator.
                AppLogger.getInstance().info("VIDEO STATE SEND MESSAGE - ended" + (System.currentTimeMillis() - start));

                if (MessageDescriptions.isError(result)) {
                    // The failed row is set to state 15.
                    ContactDataAccess.updateMessageState(Collections.singletonList(id), (byte) 15);
                    
                    boolean hasErrorCode = result.arg2 > 0;
                    // The error text and code are stored only when arg2 is positive and obj is an
                    // ApiErrorInfo.
                    if (result.obj != null && result.obj instanceof ApiErrorInfo && hasErrorCode) {
                        ContactDataAccess.updateErrorCode(id, ((ApiErrorInfo) result.obj).getUserMessage(), result.arg2);
                    }
                } else {
                    // On a non-error result, obj is taken to be a SendResult. Any other type would
                    // throw ClassCastException here.
                    SendTextMessageRequest.SendResult r = (SendTextMessageRequest.SendResult) result.obj;
                    if (!TextUtils.isEmpty(r.getMessageId())) {
                        // Read before the possible delete at 132, because the value is still
                        // needed for the copy at 131 and the file delete at 153.
                        String oldGifPath = ContactDataAccess.getAddressForConversationItem(id);
                        boolean alreadyInserted = false;
                        
                        Cursor cursor = ContactDataAccess.queryByExternalId(r.getMessageId());
                        try {
                            // A row already carrying the server's message id means the message
                            // arrived another way. That row receives the local path, and the local
                            // row is deleted so the conversation holds one copy.
                            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                                ContactDataAccess.updateLocalVideoPath(cursor.getLong(0), oldGifPath);                                                            
                                ContactDataAccess.deleteConversationItems(Collections.singletonList(id));
                                
                                alreadyInserted = true;
                                AnalyticsHelper.ErrorLogger.logError(new AssertionError("Video already exists"), "Video was already inserted from /communications (GET) before receiving /messages/text/send (POST) response");
                            }
                        } finally {
                            SqliteUtils.closeQuietly(cursor);
                        }

                        if (!alreadyInserted) {
                            // The local row takes the send time and the server message id. It also
                            // gets column 12 and a flag saying whether that column was non-null.
                            ContactDataAccess.updateContactFields(
                                    c.getString(2),
                                    id,
                                    r.getTimeSent(),
                                    r.getMessageId(),
                                    c.getLong(12),
                                    !c.isNull(12));

                        }
                       
                        // This needs both a stored path and fetched video links. The extra item's
                        // time is one millisecond after the send time. Its external id adds "vid"
                        // to the message id, so "abc" becomes "abcvid", unlike the message's own
                        // id.
                        if (!TextUtils.isEmpty(oldGifPath) && videoData != null) { 
                            AppConfig.FileUtils.deleteFile(oldGifPath);
                            
                            ConversationItem hiResLinkItem = new ConversationItem(c.getString(2),
                                    (byte) c.getInt(3),
                                    (byte) 1,
                                    (byte) 2,
                                    getString(R.string.hi_res_link, videoData.get(videoData.size() - 1).second),
                                    1L + r.getTimeSent(),
                                    null,
                                    (byte) 2);
                            hiResLinkItem.setServerExternalId(r.getMessageId() + "vid");
                            ContactDataAccess.insertConversationItemsWithNotify(Collections.singletonList(hiResLinkItem), false, false);
                        }

                        // Messages returned in the send response are inserted as well.
                        if (r.getMessages().size() > 0) {
                            ContactDataAccess.insertConversationItems(r.getMessages(), false);
                        }
                        
                        // Column 13 supplies the address info passed with the item for analytics.
                        AnalyticsHelper.LifecycleEvents.trackMessages(Collections.singletonList(new Pair<>(c2, ContactAddressInfo.onPinger((byte) c.getInt(13)))), false);

                        if (videoData != null) {
                            String videoUrl = videoData.get(videoData.size() - 1).second;
                            // One width serves as both dimensions, so both cache keys are built
                            // for the same square size.
                            int imageDimension = BitmapUtils.getAvailableWidth();
                            String oldCacheKey = ImageKeys.createKey(mediaPath, imageDimension, imageDimension);
                            String newCacheKey = ImageKeys.createKey(videoUrl, imageDimension, imageDimension);
                            Preconditions2.checkCondition(BuildFlags.DEBUG && !TextUtils.isEmpty(oldCacheKey) && !TextUtils.isEmpty(newCacheKey), "cache keys invalid...oldCacheKey: " + oldCacheKey + " newCacheKey: " + newCacheKey);

                            // Move the cached thumbnail from the local file key to the uploaded video key
                            Bitmap bitmap = VolleyImageManager.getInstance().getMemoryCacheAdapter().getBitmap(oldCacheKey);
                            // On a memory-cache hit the bitmap is re-keyed. On a miss it is loaded
                            // from the video URL, and any failure is only logged, so the loop goes
                            // on.
                            if (bitmap != null) {
                                VolleyImageManager.getInstance().getMemoryCacheAdapter().putBitmap(newCacheKey, bitmap);
                                VolleyImageManager.getInstance().getMemoryCacheAdapter().removeFromCache(oldCacheKey);
                            } else {
                                try {
                                    bitmap = AppConfig.FileUtils.loadBitmap(videoUrl);
                                    if (bitmap != null) {
                                        VolleyImageManager.getInstance().getMemoryCacheAdapter().putBitmap(newCacheKey, bitmap);
                                    }
                                } catch (Throwable e) { AppLogger.getInstance().log(Level.SEVERE, e.getMessage());}
                            }

                            // The disk cache is handled the same way. On a miss, a fresh load of
                            // the remote image is started with null listeners.
                            CacheData entry = VolleyImageManager.getInstance().getDiskCache().get(oldCacheKey);
                            if (entry != null) {
                                VolleyImageManager.getInstance().getDiskCache().put(newCacheKey, entry);
                                VolleyImageManager.getInstance().getDiskCache().removeEntry(oldCacheKey);
                            } else {
                                int dimension = BitmapUtils.getAvailableWidth();
                                VolleyImageManager.getInstance().loadImage(videoUrl, dimension, dimension, null, null);
                            }
                        }
                    } else {
                        Preconditions2.checkCondition(BuildFlags.DEBUG && false, "Sent message cannot have empty messageId :" + c2.toString());
                        // With an empty message id the row's state is left unchanged, and only a
                        // log entry records it.
                        AppLogger.getInstance().log(Level.SEVERE, "Sent message cannot have empty messageId :" + c2.toString());
                    }
                }
            }
        } finally {
            // The main cursor is closed even when a send or a parse throws.
            SqliteUtils.closeQuietly(c);
        }
    }

    /**
     * Starts the service for querying and sending video communications.
     */
    public static final void startSendingVideoCommunications(Context context) {
        // In debug builds this checks that the user is logged in before the service is started.
        DebugChecksBase.checkState(BuildFlags.DEBUG && TFService.getTFInstance().isLogged(), "User has to be logged in for this");
        
        Intent intent = new Intent(context, PingerVideoCommunicationService.class);
        // This string must match the one checked in onHandleIntent, or the intent does nothing.
        intent.setAction("send_video_communications");
        context.startService(intent);
    }
}
