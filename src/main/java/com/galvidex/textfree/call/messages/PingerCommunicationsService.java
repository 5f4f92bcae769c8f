/*
 * Runs the app's message sync jobs one intent at a time on a background service, with the intent's
 * action choosing the job. The jobs are: fetch communications from the server (alone or batched
 * with caller-supplied requests), send locally queued messages, report sync and read state back,
 * save a draft, or bulk-insert old conversation items. The static start methods build these
 * intents. The batch starter cannot put its request objects in the intent, so it parks them in a
 * shared static map under a fresh key, and the handler takes them back out by that key. Every
 * fetch result goes through handleCommunicationsResponse, which prefetches media, writes items,
 * brand data and sync counters to storage, and posts EventBus codes.
 */
package com.galvidex.textfree.call.messages;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;

import com.galvidex.common.store.Preferences;
import com.galvidex.ppa.R;
import com.galvidex.textfree.call.app.LimitedTasksIntentService;
import com.galvidex.textfree.call.app.TFApplication;
import com.galvidex.textfree.call.app.TFService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;

import app.core.AnalyticsHelper;
import app.core.RestApiRequest;
import app.core.AppConfig;
import app.core.AppLogger;
import app.core.BatchRequest;
import app.core.BitmapUtils;
import app.core.BsmThread;
import app.core.BsmDao;
import app.core.BuildFlags;
import app.core.CacheData;
import app.core.ContactAddressInfo;
import app.core.ContactDataAccess;
import app.core.ContactSparseArray;
import app.core.ConversationItem;
import app.core.ApiErrorInfo;
import app.core.EventBus;
import app.core.FileUploadRequest;
import app.core.ImageKeys;
import app.core.RawResponseRequest;
import app.core.CrashLog;
import app.core.MessageDescriptions;
import app.core.PingerNotificationManager;
import app.core.Preconditions2;
import app.core.DebugChecksBase;
import app.core.CommunicationsSyncRequest;
import app.core.ResizedImageUploadRequest;
import app.core.SendTextMessageRequest;
import app.core.SqliteUtils;
import app.core.SubscriptionStatus;
import app.core.SyncStatusRequest;
import app.core.VolleyImageManager;

/**
 * Each job runs synchronously on the service's worker thread, so network calls and database writes
 * here block only that thread.
 */
public class PingerCommunicationsService extends LimitedTasksIntentService {
    public static final String ACTION_GET = "get_communications";
    public static final String ACTION_SEND = "send_communications";
    public static final String ACTION_UPDATE = "update_communications";
    public static final String ACTION_UPDATE_DRAFT = "update_draft";
    private static final String ACTION_UPDATE_OLD_MESSAGES = "update_old_messages";
    private static final String ACTION_BATCH_GET_COMMUNICATIONS = "batch_request_get_communications";
    private static final String EXTRA_HANDLE_IO_ERROR = "handle_io_error";
    private static final String EXTRA_SHOULD_CHECK_RECEIVED_MESSAGES = "should_check_received_messages";
    public static final String EXTRA_OLD_MESSAGES = "old_messages";
    private static final String EXTRA_THREAD_ID = "update_thread_id";
    private static final String EXTRA_PICTURE_URL = "update_picture";
    private static final String EXTRA_TEXT = "update_text";
    private static final String EXTRA_BATCHED_REQUEST_MAP_KEY = "requests_to_be_batched_map_key";
    private static final String EXTRA_TASK_LIMIT = "task_limit";
    /**
     * Shared between startBatchGetCommunications, which runs on the caller's thread, and
     * onHandleIntent, which runs on the worker. Every access locks on the map itself, and each
     * entry is put once and taken out once.
     */
    private static ContactSparseArray<RestApiRequest[]> pendingBatchRequests = new ContactSparseArray<>();
    /**
     * incrementAndGet hands out 1, 2, 3 and so on, so a key is never reused within the process and
     * never equals the -1 default the handler uses when the extra is missing.
     */
    private static final AtomicLong batchRequestKeys = new AtomicLong();

    /**
     * The simple class name is passed to the parent as the worker's name.
     */
    public PingerCommunicationsService() {
        super(PingerCommunicationsService.class.getSimpleName());
    }

    @Override
    public void onHandleIntent(Intent intent) {
        // A null intent or an empty action returns here, before super.onHandleIntent, so the
        // parent never sees it.
        if (intent == null || TextUtils.isEmpty(intent.getAction())) {
            return;
        }
        if (ACTION_GET.equals(intent.getAction())) {
            // When the extras are absent, I/O errors default to unhandled and the received-message
            // check defaults to on, matching what the start methods would otherwise set.
            boolean handleIoError = intent.getBooleanExtra(EXTRA_HANDLE_IO_ERROR, false);
            boolean shouldCheckReceivedMessages =
                    intent.getBooleanExtra(EXTRA_SHOULD_CHECK_RECEIVED_MESSAGES, true);
            getCommunications(handleIoError, shouldCheckReceivedMessages);
        } else if (ACTION_SEND.equals(intent.getAction())) {
            sendPendingMessages();
        } else if (ACTION_UPDATE.equals(intent.getAction())) {
            updateCommunications();
        } else if (ACTION_UPDATE_DRAFT.equals(intent.getAction())) {
            // A missing thread id becomes 0; startUpdateDraft checks for a positive id only
            // through its debug check.
            long threadId = intent.getLongExtra(EXTRA_THREAD_ID, 0);
            String text = intent.getStringExtra(EXTRA_TEXT);
            String picture = intent.getStringExtra(EXTRA_PICTURE_URL);
            updateDraft(threadId, text, picture);
        } else if (ACTION_UPDATE_OLD_MESSAGES.equals(intent.getAction())) {
            // startUpdateOldMessages always puts an ArrayList into this extra, which is what makes
            // this unchecked cast hold.
            @SuppressWarnings("unchecked") ArrayList<ConversationItem> items =
                    (ArrayList<ConversationItem>) intent.getSerializableExtra(
                            EXTRA_OLD_MESSAGES);
            AppLogger.getInstance().info(
                    "Inserting: " + items.size() + " old conversation items");
            ContactDataAccess.insertConversationItems(items, false);
            AppLogger.getInstance().info("Insert finished");
        } else if (ACTION_BATCH_GET_COMMUNICATIONS.equals(intent.getAction())) {
            long batchingRequestsKey = intent.getLongExtra(EXTRA_BATCHED_REQUEST_MAP_KEY, -1);
            RestApiRequest[] batchedRequests;
            // The get and the remove happen under the same lock as the put in
            // startBatchGetCommunications, so the request array is handed to exactly one handler
            // and the map does not keep it.
            synchronized (pendingBatchRequests) {
                batchedRequests = pendingBatchRequests.get(batchingRequestsKey);
                pendingBatchRequests.remove(batchingRequestsKey);
            }

            boolean handleIoError = intent.getBooleanExtra(EXTRA_HANDLE_IO_ERROR, false);
            boolean shouldCheckReceivedMessages =
                    intent.getBooleanExtra(EXTRA_SHOULD_CHECK_RECEIVED_MESSAGES, true);
            getCommunicationsBatch(handleIoError, shouldCheckReceivedMessages, batchedRequests);

        }
        // The parent call runs after every action, including an action that matched no branch.
        super.onHandleIntent(intent);
    }

    /**
     * Only the outcome is logged; a failed update is not retried or reported anywhere else.
     */
    private void updateDraft(long threadId, String text, String picture) {
        boolean success = ContactDataAccess.updateConversationAddresses(threadId, text, picture);
        AppLogger.getInstance().info(
                "handleUpdateDraft() SUCCESS: " + success + ", for thread: " + threadId + ", msg: " +
                        text + ", pic: " + picture);
    }

    /**
     * Sends every queued row returned by the state query, one blocking network call per row. A row
     * whose upload or send fails is set to state 4, and the loop moves on to the next row. The
     * finally block closes the cursor even if a request or a database call throws.
     */
    private void sendPendingMessages() {
        Cursor cursor = null;
        try {
            // Columns are read by position (0, 2, 3, 7, 9, 12, 13), so the column order of this
            // query must stay as the loop expects.
            cursor = ContactDataAccess.queryByMessageStates((byte) 1, new byte[]{1});
            while (cursor.moveToNext()) {
                // Without a picture, or when the upload returns no message, the send carries a
                // single-element list holding -1.
                long picId = -1L;
                FileUploadRequest.UploadResult uploadResult = null;
                String fullImagePath = cursor.getString(9);
                // Only a picture still on the phone (a file uri) triggers an upload. Its plain path is
                // reused later for the old cache key, while sentItem keeps the stored value from column 9. If the
                // upload returns no message, picId stays -1 and no cache entries are moved.
                if (!TextUtils.isEmpty(fullImagePath) &&
                        AppConfig.FileUtils.isEncrypted(fullImagePath)) {
                    fullImagePath = AppConfig.FileUtils.decrypt(fullImagePath);
                    ResizedImageUploadRequest uploadRequest =
                            new ResizedImageUploadRequest(fullImagePath);
                    uploadRequest.setEventBus(EventBus.getInstance());
                    // The upload runs synchronously. A null result is not treated as an error: the
                    // text is still sent, with no picture id.
                    Message uploadMessage = uploadRequest.execute();
                    if (uploadMessage != null) {
                        // An upload error sets the row to state 4 and skips the send entirely, so
                        // the text never goes out without its picture.
                        if (MessageDescriptions.isError(uploadMessage)) {
                            ContactDataAccess.updateMessageState(
                                    Collections.singletonList(cursor.getLong(0)), (byte) 4);
                            continue;
                        }
                        uploadResult = (FileUploadRequest.UploadResult) uploadMessage.obj;
                        picId = uploadResult.getPicId();
                    }
                }
                // The sender's id and username come from the current profile of the running
                // TFService instance, which must therefore exist while this loop runs.
                SendTextMessageRequest request = new SendTextMessageRequest(
                        cursor.getString(7),
                        cursor.getString(2),
                        cursor.getInt(3),
                        TFService.getTFInstance().getProfile().getUserId(),
                        1,
                        TFService.getTFInstance().getProfile().getUsername(),
                        Collections.singletonList(picId),
                        false,
                        null);
                request.setEventBus(EventBus.getInstance());
                // This item is built before the send only so it can be passed to analytics once
                // the send succeeds. Its timestamp is 0 and its picture is the raw value of column
                // 9.
                ConversationItem sentItem = new ConversationItem(
                        cursor.getString(2),
                        (byte) cursor.getInt(3),
                        (byte) 1,
                        (byte) 2,
                        cursor.getString(7),
                        0L,
                        cursor.getString(9),
                        (byte) 1);
                Message msg = request.execute();
                // Any error leaves the picture already uploaded above; the cache entries are not
                // moved because the loop continues before that step.
                if (MessageDescriptions.isError(msg)) {
                    ContactDataAccess.updateMessageState(
                            Collections.singletonList(cursor.getLong(0)), (byte) 4);

                    // The user message and code are stored only when arg2 is positive and obj is
                    // an ApiErrorInfo. Any other error just leaves the row in state 4.
                    boolean hasErrorCode = msg.arg2 > 0;
                    if (msg.obj instanceof ApiErrorInfo && hasErrorCode) {
                        ApiErrorInfo errorInfo =
                                (ApiErrorInfo) msg.obj;
                        // The error is attached to the same row id that was just set to state 4.
                        ContactDataAccess.updateErrorCode(cursor.getLong(0),
                                errorInfo.getUserMessage(),
                                msg.arg2);
                    }
                    continue;
                }

                // uploadResult is non-null only when an upload succeeded, and control reaches this
                // point only when the send succeeded too.
                if (uploadResult != null) {
                    // move the cached picture from the local file key to the uploaded url key
                    int picSize = BitmapUtils.getAvailableWidth();
                    // Both keys use the available width for width and height. A cached copy stored
                    // under any other size is not found here and is left in place.
                    String oldCacheKey = ImageKeys.create("file://" + fullImagePath,
                            picSize, picSize);
                    String newCacheKey = ImageKeys.create(uploadResult.getPicUrl(), picSize,
                            picSize);
                    Preconditions2.checkState(BuildFlags.DEBUG && !TextUtils.isEmpty(oldCacheKey) &&
                                    !TextUtils.isEmpty(newCacheKey),
                            "cache keys invalid...oldCacheKey: " + oldCacheKey + " newCacheKey: " +
                                    newCacheKey);
                    Bitmap bitmap =
                            VolleyImageManager.getInstance()
                                    .getMemoryCacheAdapter().getBitmap(oldCacheKey);
                    // The bitmap is copied to the new key first and then removed from the old one,
                    // so it ends up held only under the URL key.
                    if (bitmap != null) {
                        VolleyImageManager.getInstance().getMemoryCacheAdapter()
                                .putBitmap(newCacheKey, bitmap);
                        VolleyImageManager.getInstance().getMemoryCacheAdapter()
                                .removeFromCache(oldCacheKey);
                    }

                    // check disk
                    CacheData entry = VolleyImageManager.getInstance().getDiskCache()
                            .get(oldCacheKey);
                    if (entry != null) {
                        VolleyImageManager.getInstance().getDiskCache()
                                .put(newCacheKey, entry);
                        VolleyImageManager.getInstance().getDiskCache()
                                .removeEntry(oldCacheKey);
                    } else {
                        // force download for this size
                        int pictureSize = BitmapUtils.getAvailableWidth();
                        // No listeners are passed; the load only fills the cache for the uploaded
                        // URL at this size.
                        VolleyImageManager.getInstance().loadImage(uploadResult.getPicUrl(),
                                pictureSize, pictureSize, null, null);
                    }
                }

                // The cast is reached only on the non-error path, where obj holds the send result.
                SendTextMessageRequest.SendResult sendResult =
                        (SendTextMessageRequest.SendResult) msg.obj;
                if (!TextUtils.isEmpty(sendResult.getMessageId())) {
                    // The last two arguments give column 12's value together with whether that
                    // column actually held a value, so the callee can tell a stored value from an
                    // absent one.
                    ContactDataAccess.updateContactFields(cursor.getString(2),
                            cursor.getLong(0),
                            sendResult.getTimeSent(), sendResult.getMessageId(),
                            cursor.getLong(12),
                            !cursor.isNull(12));
                    if (sendResult.getMessages().size() > 0) {
                        // Any further messages returned with the send result are stored as well.
                        ContactDataAccess.insertConversationItems(sendResult.getMessages(),
                                false);
                    }

                    // Column 13 is narrowed to a byte and passed to ContactAddressInfo.onPinger to
                    // tag the tracked message.
                    AnalyticsHelper.LifecycleEvents.trackMessages(
                            Collections.singletonList(
                                    new Pair<>(sentItem, ContactAddressInfo.onPinger(
                                            (byte) cursor.getInt(13)))),
                            false);

                } else {
                    boolean debug = BuildFlags.DEBUG;
                    // On this branch no database update happens; only the state check and the
                    // severe log run, and the loop goes on to the next row.
                    Preconditions2.checkState(false, "Sent message cannot have empty messageId :" +
                            sentItem.toString());
                    AppLogger.getInstance().log(Level.SEVERE,
                            "Sent message cannot have empty messageId :" +
                                    sentItem.toString());
                }
            }
        } finally {
            SqliteUtils.closeQuietly(cursor);
        }
    }

    public static boolean hasPendingCommunications() {
        // The count is the one stored by the last successful fetch in
        // handleCommunicationsResponse, so the answer can lag behind server state until the next
        // sync.
        return Preferences.syncState.getSentCount() > 0L;
    }

    /**
     * Appends a fresh sync request after the caller's requests and runs them all in one batch
     * call. If the batch call as a whole errors, nothing is handled, so the timeout retry in
     * handleCommunicationsResponse is not reached on this path.
     */
    private void getCommunicationsBatch(boolean handleIoError, boolean shouldCheckReceivedMessages,
            RestApiRequest[] requests) {
        BatchRequest batchRequest = AppConfig.ContentValuesHelper.createBatch(EventBus.getInstance(), requests);
        CommunicationsSyncRequest cSyncRequest = buildGetCommunicationsRequest(handleIoError);
        batchRequest.addRequests(new RestApiRequest[]{cSyncRequest});
        Message msg = batchRequest.execute();
        if (!MessageDescriptions.isError(msg)) {
            //Search for response that belongs to CommunicationsSyncRequest request
            @SuppressWarnings("unchecked") ArrayList<Message> responses = (ArrayList<Message>) msg.obj;
            for (Message responseMessage : responses) {
                // Responses are matched by request type. Every response of that type is handled,
                // and if none matches, the fetch result is dropped.
                if (responseMessage.what == cSyncRequest.getRequestType()) {
                    handleCommunicationsResponse(responseMessage, handleIoError,
                            shouldCheckReceivedMessages, cSyncRequest.getSinceTime());
                }
            }
        }
    }

    private void getCommunications(boolean handleIoError, boolean shouldCheckReceivedMessages) {
        CommunicationsSyncRequest cSyncRequest = buildGetCommunicationsRequest(handleIoError);
        // The since time is read from the request after it has run, and it decides whether the
        // response is treated as an incremental sync.
        handleCommunicationsResponse(cSyncRequest.execute(), handleIoError,
                shouldCheckReceivedMessages, cSyncRequest.getSinceTime());
    }

    private CommunicationsSyncRequest buildGetCommunicationsRequest(boolean handleIoError) {
        CommunicationsSyncRequest cSyncRequest =
                new CommunicationsSyncRequest();
        // Every fetch, single or batched, asks for all communications and publishes on the shared
        // EventBus.
        cSyncRequest.setFetchAll(true);
        cSyncRequest.setHandleIoError(handleIoError);
        cSyncRequest.setEventBus(EventBus.getInstance());
        return cSyncRequest;
    }

    /**
     * A positive sinceTime marks an incremental sync: only then are media prefetched and the
     * insert told to notify. A successful response is dropped entirely if the user is no longer
     * logged in. On an error, only the two error kinds checked below get any handling.
     */
    private void handleCommunicationsResponse(Message message, boolean handleIoError,
            boolean shouldCheckReceivedMessages, long sinceTime) {
        if (!MessageDescriptions.isError(message)) {
            if (!TFService.getTFInstance().isLogged()) {
                return;
            }
            CommunicationsSyncRequest.SyncBundle bundle =
                    (CommunicationsSyncRequest.SyncBundle) message.obj;
            // Calls, received messages, sent messages and voicemails are merged in that order into
            // one list, written by a single insert further down.
            List<ConversationItem> items = new ArrayList<>();
            items.addAll(bundle.getCalls());
            items.addAll(bundle.getReceivedMessages());
            items.addAll(bundle.getSentMessages());
            items.addAll(bundle.getVoicemails());

            // A first sync, where sinceTime is 0, skips media prefetching.
            if (sinceTime > 0) {
                for (ConversationItem item : bundle.getReceivedMessages()) {
                    String imagePath = item.getMediaUrl();

                    // Only received items in message state 5 that carry a media URL are
                    // prefetched, and only if the disk cache does not already hold the URL.
                    if (!TextUtils.isEmpty(imagePath) &&
                            5 == item.getMessageState()) {
                        if (!VolleyImageManager.getInstance().getDiskCache()
                                .contains(imagePath)) {
                            AppLogger.getInstance().info(
                                    "Picture not found in cache, starting download and cache ahead of time for " +
                                            imagePath);

                            int pictureSize = BitmapUtils.getAvailableWidth();

                            VolleyImageManager.getInstance().loadImage(imagePath,
                                    pictureSize, pictureSize, null, null);
                        } else {
                            AppLogger.getInstance().info(
                                    "Picture already in cache for " + imagePath);
                        }
                    }
                }
            }

            if (bundle.getVoicemails().size() > 0) {
                if (sinceTime > 0) {
                    for (ConversationItem item : bundle.getVoicemails()) {
                        String url = item.getMediaUrl();

                        if (!TextUtils.isEmpty(url)) {
                            if (!VolleyImageManager.getInstance().getDiskCache().contains(url)) {
                                AppLogger.getInstance().info(
                                        "Voicemail not found in cache, starting download and cache for " +
                                                url);
                                // Voicemail audio is queued on the image manager's request queue
                                // with caching turned on; the add returns at once and the download
                                // does not block this handler.
                                RawResponseRequest voicemailRequest =
                                        new RawResponseRequest(url, null, null);
                                voicemailRequest.setShouldCache(true);
                                VolleyImageManager.getInstance().getRequestQueue()
                                        .add(voicemailRequest);
                            } else {
                                AppLogger.getInstance()
                                        .info("Voicemail already in cache for " + url);
                            }
                        } else {
                            AppLogger.getInstance().warning(
                                    "Voicemail url is empty for " + item.toString());
                        }
                    }
                }

                // The trial block runs only when the resource flag is set and the trial status is
                // ACTIVE or EXPIRED. It raises the stored trial timestamp to the newest method-8
                // voicemail. For example, a stored 1000 and items at 900 and 1500 leave 1500.
                // Event 2199 is posted even when the timestamp does not change.
                if (getResources().getBoolean(R.bool.should_have_voicemail_trial)) {
                    if (SubscriptionStatus.ACTIVE == Preferences.Trial.status.getStatus() ||
                            SubscriptionStatus.EXPIRED == Preferences.Trial.status.getStatus()) {
                        for (ConversationItem item : bundle.getVoicemails()) {
                            if (item.getMethod() == 8 &&
                                    item.getTimestamp() > Preferences.Trial.status.getTimestamp()) {
                                Preferences.Trial.status.setTimestamp(item.getTimestamp());
                            }
                        }

                        EventBus.getInstance().post(2199);
                    }
                }
            }

            // For example, with lastPromptTime 10,000,000 and a newest state-5 message at
            // 13,700,000: 10,000,000 + 3,600,000 = 13,600,000 is less than 13,700,000, so the
            // messages are inserted and 1061 is posted only if insertReceivedMessages returns
            // true. The insert is not attempted when either earlier condition fails.
            if (shouldCheckReceivedMessages) {
                List<ConversationItem> receivedMessages = new ArrayList<>();
                long latestTimestamp = 0;
                for (ConversationItem item : bundle.getReceivedMessages()) {
                    if (item.getMessageState() == 5) {
                        receivedMessages.add(item);
                        if (item.getTimestamp() > latestTimestamp) {
                            latestTimestamp = item.getTimestamp();
                        }
                    }
                }

                // one hour after the last prompt
                if (receivedMessages.size() > 0 &&
                        Preferences.lastPromptTime.get() + 3600000L <
                                latestTimestamp &&
                        ContactDataAccess.insertReceivedMessages(receivedMessages)) {
                    EventBus.getInstance().post(1061);
                }
            }

            if (items.size() > 0) {
                // The notify flags follow the same rule as prefetching, so a first full sync
                // inserts without notifying.
                ContactDataAccess.insertConversationItemsWithNotify(items, sinceTime > 0,
                        sinceTime > 0);
            }
            List<BsmThread> brandedSenders = bundle.getBrandedSenders();
            // The pending notification is read and then cleared before any brand handling, so it
            // is used by at most one successful sync, even when no notification ends up being
            // shown.
            Pair<String, String> pendingNotification =
                    Preferences.pendingNotification.getPair();
            boolean pendingNotificationFlag = Preferences.pendingNotification.getFlag();
            String pendingNotificationText = Preferences.pendingNotification.getText();
            Preferences.pendingNotification.setPair(null, null);
            Preferences.pendingNotification.setFlag(false);
            Preferences.pendingNotification.setText(null);

            // only the first branded sender is checked
            Iterator<BsmThread> iterator = brandedSenders.iterator();
            if (iterator.hasNext()) {
                BsmThread brandInfo = iterator.next();
                // The name comparison ignores case. The backend id and picture URL are written
                // only when non-empty, so blank server values never overwrite stored ones.
                if (TFApplication.getTFApplication().getString(R.string.brand_name).equalsIgnoreCase(
                        brandInfo.getName())) {
                    AppLogger.getInstance()
                            .info("Updating pinger brand information to: " + brandInfo);
                    Preferences.brandPrefs.info.setName(brandInfo.getName());
                    if (!TextUtils.isEmpty(brandInfo.getBackendId())) {
                        Preferences.brandPrefs.info.setBackendId(brandInfo.getBackendId());
                    }
                    if (!TextUtils.isEmpty(brandInfo.getPictureUrl())) {
                        Preferences.brandPrefs.info.setPictureUrl(brandInfo.getPictureUrl());
                    }
                }
            }

            // upsertBrands also receives the pending pair's first value. A notification appears
            // only if this returns a brand, the flavor is enabled and the pending pair's second
            // value is non-empty.
            BsmThread visibleBrandInfo = BsmDao.upsertBrands(brandedSenders, pendingNotification.first);
            BsmDao.upsertMessages(bundle.getBrandedMessages());
            if (visibleBrandInfo != null && TFApplication.getTFApplication().isFlavorEnabled() &&
                    !TextUtils.isEmpty(pendingNotification.second)) {
                PingerNotificationManager.showMessageNotification(visibleBrandInfo.getName(),
                        pendingNotification.second, visibleBrandInfo.getBackendId(),
                        visibleBrandInfo.getPictureUrl(), pendingNotificationFlag,
                        pendingNotificationText);
            }

            // Both counters are overwritten with the server's values rather than added to.
            Preferences.syncState.setSentCount(bundle.getSentCount());
            Preferences.syncState.setReceivedCount(bundle.getReceivedCount());

            if (brandedSenders != null && brandedSenders.size() > 0) {
                // Event 3006 is posted whenever the server sent any branded senders, whether or
                // not the stored brand changed.
                EventBus.getInstance().post(3006);
            }

            // Non-empty texts of method-1 received messages are handed to the preferences store in
            // one call.
            List<String> addableMessageTexts = new LinkedList<>();
            for (ConversationItem receivedMessage : bundle.getReceivedMessages()) {
                if (receivedMessage.getMethod() == 1 &&
                        !TextUtils.isEmpty(receivedMessage.getMessageText())) {
                    addableMessageTexts.add(receivedMessage.getMessageText());
                }
            }
            if (!addableMessageTexts.isEmpty()) {
                TFApplication.getTFApplication().getPreferencesStore()
                        .addMessageTexts(addableMessageTexts);
            }
        } else {
            // Only arg1 of -8, or arg1 of -4 with arg2 of 408, is handled here; in both cases obj
            // must hold a Throwable for the cast. Whenever arg2 is 408, including alongside -8, a
            // new fetch is queued with the same handleIoError but with the received-message check
            // reset to true.
            if (message.arg1 == -8 ||
                    (message.arg1 == -4 &&
                            message.arg2 == 408)) {
                Throwable exc = (Throwable) message.obj;
                CrashLog.report(exc);
                AppLogger.getInstance().logStackTrace(Level.WARNING, exc);
                if (message.arg2 == 408) {
                    startGetCommunications(getApplicationContext(), handleIoError);
                }
            }
        }
    }

    /**
     * Reports local read and sync state to the server. Rows not yet confirmed are first marked
     * state 1; on a successful report, the confirmed rows are deleted. On an error, the marked
     * rows go back to state 2 so a later run sends them again. When there is nothing to report, no
     * request is made and the empty message obtained here is checked instead.
     */
    private void updateCommunications() {
        List<Long> syncedItems = new ArrayList<>();
        List<Long> pendingItems = new ArrayList<>();
        // syncedItems and pendingItems are shared accumulators, so ids from all four queries end
        // up in the same two lists.
        List<ConversationItem> receivedItems = readMessagesFromCursor(
                ContactDataAccess.queryBySyncStates((byte) 1, (byte) 2, true, (byte) 2, false, false),
                syncedItems, pendingItems);
        receivedItems.addAll(readMessagesFromCursor(
                ContactDataAccess.queryBySyncState((byte) 1, (byte) 4, true), syncedItems,
                pendingItems));

        List<ConversationItem> readVoicemails = readMessagesFromCursor(
                ContactDataAccess.queryBySyncState((byte) 3, (byte) 6, true), syncedItems, pendingItems);

        List<ConversationItem> readCalls = readMessagesFromCursor(
                ContactDataAccess.queryBySyncState((byte) 4, (byte) 6, true), syncedItems, pendingItems);

        if (pendingItems.size() > 0) {
            ContactDataAccess.updateSyncState(pendingItems, (byte) 1);
        }

        Message message = Message.obtain();
        if (receivedItems.size() > 0 || readVoicemails.size() > 0 ||
                readCalls.size() > 0) {
            SyncStatusRequest request =
                    new SyncStatusRequest(receivedItems, readVoicemails, readCalls);
            message = request.execute();
        }
        if (!MessageDescriptions.isError(message)) {
            if (syncedItems.size() > 0) {
                ContactDataAccess.deleteConversationItems(syncedItems);
            }

        } else {
            if (pendingItems.size() > 0) {
                ContactDataAccess.updateSyncState(pendingItems, (byte) 2);
            }
        }
    }

    /**
     * Each row becomes an item built from its message id and columns 2 and 3. Rows with an empty
     * message id are left out of the returned list but are still sorted into an id list. Sync
     * state 4 sends the row id to syncedIds unless the method is 8; every other state sends it to
     * pendingIds. For example, a row in state 4 with method 8 lands in neither list and is never
     * deleted.
     */
    private List<ConversationItem> readMessagesFromCursor(Cursor cursor, List<Long> syncedIds,
            List<Long> pendingIds) {
        List<ConversationItem> receivedItems;
        try {
            receivedItems = new ArrayList<>();
            ConversationItem receivedItem;
            while (cursor.moveToNext()) {
                String messageId = cursor.getString(1);
                receivedItem =
                        new ConversationItem(messageId,
                                (byte) cursor.getInt(2),
                                (byte) cursor.getInt(3));
                if (!TextUtils.isEmpty(messageId)) {
                    receivedItems.add(receivedItem);

                }
                if (receivedItem.getSyncState() == 4) {
                    if (receivedItem.getMethod() != 8) {
                        syncedIds.add(cursor.getLong(0));
                    }

                } else {
                    pendingIds.add(cursor.getLong(0));
                }
            }
        } finally {
            SqliteUtils.closeQuietly(cursor);
        }
        return receivedItems;
    }

    public static final void startUpdateCommunications(Context context) {
        // Like the other start methods, this only checks login when BuildFlags.DEBUG is set; in
        // other builds the intent is sent regardless.
        DebugChecksBase.checkState(BuildFlags.DEBUG && TFService.getTFInstance().isLogged(),
                "User has to be logged in for this");

        Intent intent = new Intent(context, PingerCommunicationsService.class);
        intent.setAction(ACTION_UPDATE);
        // The task limit extra is 2 here and 1 for fetches and drafts; the send, old-message and
        // batch intents set none.
        intent.putExtra(EXTRA_TASK_LIMIT, 2);
        context.startService(intent);
    }

    public static final void startGetCommunications(Context context, boolean handleIoError) {
        // The received-message check is always on through this entry point.
        startGetCommunicationsWithCheck(context, handleIoError, true);
    }

    public static final void startGetCommunicationsWithCheck(Context context,
            boolean handleIoError, boolean shouldCheckReceivedMessages) {
        DebugChecksBase.checkState(BuildFlags.DEBUG && TFService.getTFInstance().isLogged(),
                "User has to be logged in for this");

        Intent intent = new Intent(context, PingerCommunicationsService.class);
        intent.setAction(ACTION_GET);
        intent.putExtra(EXTRA_TASK_LIMIT, 1);
        intent.putExtra(EXTRA_HANDLE_IO_ERROR, handleIoError);
        intent.putExtra(EXTRA_SHOULD_CHECK_RECEIVED_MESSAGES, shouldCheckReceivedMessages);
        context.startService(intent);
    }

    public static final void startSendCommunications(Context context) {
        DebugChecksBase.checkState(BuildFlags.DEBUG && TFService.getTFInstance().isLogged(),
                "User has to be logged in for this");

        Intent intent = new Intent(context, PingerCommunicationsService.class);
        intent.setAction(ACTION_SEND);
        // This intent carries no extras; the send job takes everything it needs from the database
        // query.
        context.startService(intent);
    }

    public static void startUpdateDraft(Context context, long threadId, String pictureUrl,
            String text) {
        DebugChecksBase.checkState(BuildFlags.DEBUG && TFService.getTFInstance().isLogged(),
                "User has to be logged in for this");
        // A non-positive thread id is only flagged by the debug check and is still sent on.
        DebugChecksBase.checkState(BuildFlags.DEBUG && threadId > 0,
                "threadId is not valid: " + threadId);

        Intent intent = new Intent(context, PingerCommunicationsService.class);
        intent.setAction(ACTION_UPDATE_DRAFT);
        intent.putExtra(EXTRA_TASK_LIMIT, 1);
        intent.putExtra(EXTRA_THREAD_ID, threadId);
        intent.putExtra(EXTRA_PICTURE_URL, pictureUrl);
        intent.putExtra(EXTRA_TEXT, text);
        context.startService(intent);
    }

    public static final void startUpdateOldMessages(Context context,
            List<ConversationItem> items) {
        Intent intent = new Intent(context, PingerCommunicationsService.class);
        intent.setAction(ACTION_UPDATE_OLD_MESSAGES);
        // Copying into an ArrayList gives a Serializable extra that matches the cast in
        // onHandleIntent; the list's items must themselves be serializable.
        intent.putExtra(EXTRA_OLD_MESSAGES, new ArrayList<>(items));
        context.startService(intent);
    }

    public static final void startBatchGetCommunications(Context context, boolean checkIOError,
            boolean checkReceivedMessages, RestApiRequest... requests) {
        DebugChecksBase.checkState(BuildFlags.DEBUG && TFService.getTFInstance().isLogged(),
                "User has to be logged in for this");

        Intent intent = new Intent(context, PingerCommunicationsService.class);
        intent.setAction(ACTION_BATCH_GET_COMMUNICATIONS);
        intent.putExtra(EXTRA_HANDLE_IO_ERROR, checkIOError);
        intent.putExtra(EXTRA_SHOULD_CHECK_RECEIVED_MESSAGES, checkReceivedMessages);
        // The requests are stored before startService, so the entry is already in the map when the
        // handler looks up this key.
        Long key = batchRequestKeys.incrementAndGet();
        synchronized (pendingBatchRequests) {
            pendingBatchRequests.put(key.longValue(), requests);
        }
        intent.putExtra(EXTRA_BATCHED_REQUEST_MAP_KEY, key);

        context.startService(intent);
    }
}
