/*
 * Posts and clears the app's status-bar notifications through static methods that share state in
 * static fields. displayStackedNotifications reads unread events from a cursor and sorts them into
 * text, voicemail and missed-call lists. It passes each list to showGroupNotification, which
 * builds the title, text, tap intent and optional inbox lines and posts them under that type's
 * fixed id. Call notifications go through handleCallStatusNotification and a handler thread that
 * re-posts the ongoing-call notification once a second while the call is established; TERMINATED
 * tears that state down. The stored on-screen address and group id suppress notifications for the
 * conversation that is open.
 */
package app.core;

import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.Pair;
import android.widget.RemoteViews;

import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;
import com.galvidex.common.store.Preferences;
import com.galvidex.ppa.R;
import com.galvidex.textfree.call.activities.InstantReply;
import com.galvidex.textfree.call.activities.TFSplash;
import com.galvidex.textfree.call.app.TFApplication;
import com.galvidex.textfree.call.app.TFService;
import com.galvidex.textfree.call.beans.ContactAddressAndName;
import com.galvidex.voice.CallState;
import com.galvidex.voice.PTAPICallBase;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.logging.Level;

public class PingerNotificationManager {
    /**
     * Address of the conversation currently open. When it is null or empty, isOnScreenConversation
     * can match on the group id only.
     */
    private static String onScreenAddress = null;

    /**
     * Group id of the open group conversation. -1 means none; clearOnScreenGroupId restores it and
     * isOnScreenConversation never matches it.
     */
    private static long onScreenGroupId = -1;

    /**
     * Created lazily by handleCallStatusNotification and set back to null when a call reaches
     * TERMINATED. While it is null, sendCallStatusMessage queues nothing and clearCallNotification
     * only cancels the notification.
     */
    private static CallHandlerThread callHandlerThread;

    /**
     * Content views of the ongoing-call notification. Each refresh replaces them with a new
     * instance and sets that instance on ongoingCallBuilder.
     */
    private static RemoteViews remoteViews;

    /**
     * Built once per call by showOngoingCallNotification and reused for each refresh. TERMINATED
     * sets it to null so the next call builds a new one with its own intent.
     */
    private static NotificationCompat.Builder ongoingCallBuilder;

    /**
     * Contact of the current call. When it is set, handleCallStatusNotification shows the
     * notification directly instead of starting a caller lookup, and each tick takes its display
     * name. TERMINATED resets it to null.
     */
    static ContactAddressInfo onScreenContact;

    /**
     * Posting under an id already in use replaces that notification, so each kind keeps a fixed
     * id: 1 for the call, 2 for success, 3 for messages, and 101 to 103 for the stacked types.
     */
    protected static void postNotification(final NotificationCompat.Builder builder, final int id) {
        final NotificationManager nManager = (NotificationManager) TFApplication.getTFApplication().getApplicationContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);

        nManager.notify(id, builder.build());
    }

    /**
     * Builds a message notification whose inbox lines come from the pairs, with first read as the
     * sender text and second as the body. A null or empty list leaves style null, so a plain title
     * and text notification is built.
     */
    private static NotificationCompat.Builder buildStackedNotification(final CharSequence title,
                                                                       final CharSequence contentText,
                                                                       final PendingIntent pendingIntent,
                                                                       final List<Pair<CharSequence, CharSequence>> linesOfText,
                                                                       final int priority,
                                                                       final String category,
                                                                       final long when) {

        NotificationCompat.InboxStyle style = null;
        if ((linesOfText != null) && (linesOfText.size() > 0)) {
            style = new NotificationCompat.InboxStyle();
            final int size = linesOfText.size();
            // Only the first three pairs become lines; the rest are only counted. Worked: five
            // pairs add lines for indexes 0, 1 and 2, and the summary is built from 5 - 3 = 2.
            for (int i = 0; i < size; i++) {
                if (i < 3) {
                    // A pair with an empty second value shows its first value alone. This is the
                    // shape buildSpannedLines produces for unknown senders.
                    if (!TextUtils.isEmpty(linesOfText.get(i).second)) {
                        final CharSequence from = linesOfText.get(i).first;
                        final CharSequence body = linesOfText.get(i).second;
                        final String additionalInfo = from.toString();

                        //if the TEXT_MESSAGE notification is coming from a known contact then
                        //display only the message body that is prefixed by the name of the contact.
                        //Otherwise, (i.e. coming form a group or unknown contact) display the
                        //message with its prefix as is.
                        final boolean isKnownContact = !TextUtils.isEmpty(body)
                                && AppConfig.FileUtils.isKnownContact(TFApplication.getTFApplication().getApplicationContext(), additionalInfo);

                        if (isKnownContact) {
                            // A body that ends in a colon after trimming, such as "G:", gets the
                            // first value appended, so the line reads as the body followed by the
                            // sender text.
                            if (body.toString().trim().endsWith(":")) {
                                style.addLine(TextUtils.concat(body, from));
                            } else {
                                style.addLine(body);
                            }
                        } else {
                            // When the first value is not a known contact, only the first value is
                            // shown. For group or multi-sender entries, buildSpannedLines has
                            // already put the bold prefix into it.
                            style.addLine(from);
                        }

                    } else {
                        style.addLine(linesOfText.get(i).first);
                    }
                }
            }

            // The summary counts what did not fit. Worked: four pairs give a summary formatted
            // with 1.
            if (size > 3) {
                style.setSummaryText(TFApplication.getTFApplication().getApplicationContext()
                        .getString(R.string.more_notification_events, (size - 3)));

            }
        }

        // when becomes the notification's time stamp; displayStackedNotifications passes the
        // ranked item's max value. Visibility is private and the vibrate pattern is an empty
        // array.
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(TFApplication.getTFApplication().getApplicationContext())
                .setPriority(priority)
                .setCategory(category)
                .setSmallIcon(R.drawable.notification_logo)
                .setContentTitle(title)
                .setContentText(contentText)
                .setColor(TFApplication.getTFApplication().getApplicationContext().getResources().getColor(R.color.primary_color))
                .setWhen(when)
                .setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
                .setVibrate(new long[0])
                .setContentIntent(pendingIntent);

        if (style != null) {
            builder.setStyle(style);
        }

        return builder;

    }

    /**
     * Builds an ongoing call notification.
     */
    private static NotificationCompat.Builder buildOngoingCallNotification(final String title,
                                                                           final CharSequence contentText,
                                                                           final PendingIntent pendingIntent,
                                                                           final String backgroundImage,
                                                                           final String time) {
        // The ongoing flag keeps the notification in place until clearCallNotification cancels id
        // 1. The content comes from custom RemoteViews instead of a title and text.
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(TFApplication.getTFApplication().getApplicationContext())
                .setCategory(NotificationCompat.CATEGORY_CALL)
                .setSmallIcon(R.drawable.notification_logo)
                .setOngoing(true)
                .setWhen(System.currentTimeMillis())
                .setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
                .setContentIntent(pendingIntent);
        // Kept static alongside ongoingCallBuilder. showOngoingCallNotification replaces these
        // views with fresh ones on each refresh.
        remoteViews = new RemoteViews(TFApplication.getTFApplication().getPackageName(), R.layout.ongoing_call_notification);
        remoteViews.setTextViewText(R.id.sender, title);
        remoteViews.setTextViewText(R.id.message, contentText);
        remoteViews.setTextViewText(R.id.time_stamp, time);
        // showOngoingCallNotification passes null here, so on that path no image is set. A
        // non-empty key is looked up in the image memory cache.
        if (!TextUtils.isEmpty(backgroundImage)) {
            final Bitmap remoteImage = VolleyImageManager.getInstance().getMemoryCacheAdapter().getBitmap(backgroundImage);
            remoteViews.setImageViewBitmap(R.id.image, remoteImage);
        }
        builder.setContent(remoteViews);
        return builder;
    }

    /**
     * Builds a notification that is not auto cancelled.
     */
    protected static NotificationCompat.Builder buildNotification(final CharSequence title,
                                                                   final CharSequence contentText,
                                                                   final PendingIntent pendingIntent) {
        // Same as a promo notification with auto-cancel off, so tapping it leaves it in place.
        return buildPromoNotification(title, contentText, pendingIntent, false);
    }

    /**
     * Builds a promo notifcation that can be either auto cancelled or not
     */
    protected static NotificationCompat.Builder buildPromoNotification(final CharSequence title,
                                                                       final CharSequence contentText,
                                                                       final PendingIntent pendingIntent,
                                                                       final boolean autoCancel) {
        // Promo category, with the app's primary color and the current time as its time stamp.
        // autoCancel decides whether a tap removes it; showMessageNotification turns it on only
        // when its deep link resolves.
        return new NotificationCompat.Builder(TFApplication.getTFApplication().getApplicationContext())
                .setCategory(NotificationCompat.CATEGORY_PROMO)

                .setSmallIcon(R.drawable.notification_logo)
                .setContentTitle(title)
                .setContentText(contentText)
                .setAutoCancel(autoCancel)
                .setColor(TFApplication.getTFApplication().getApplicationContext().getResources().getColor(R.color.primary_color))
                .setWhen(System.currentTimeMillis())
                .setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
                .setContentIntent(pendingIntent);
    }

    private static void cancelNotificationOfType(final NotificationType notifType) {
        // Cancels by the type's fixed id: 101 for texts, 102 for voicemails, 103 for missed calls.
        cancelNotificationById(notifType.getNotificationId());
    }

    protected static void cancelNotificationById(final int id) {
        final NotificationManager nManager = (NotificationManager) TFApplication.getTFApplication().getApplicationContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancelling an id that has no notification does nothing, so the clear methods call this
        // without checking first.
        nManager.cancel(id);
    }

    /**
     * This method gathers all the unread events from the cursor then:
     * 1) It creates a group notification for events that require different types of notifications (TEXT_MESSAGE vs VOICEMAIL)
     * 2) A single notification for events grouped by the same type.
     * 3) Starts the InstantReply for single events of the type TEXT_MESSAGE
     *
     * @param unreadEventsData is the Cursor that holds the unread events data
     * @param sinceTime        events at or after this time count as recent and ring
     * @return true if there is unread events else false
     */
    public static boolean displayStackedNotifications(final Cursor unreadEventsData, final long sinceTime) {
        // Runs on the caller's thread and may start an activity and a ringtone thread. The cursor
        // is consumed and always closed by the finally block below.
        AppLogger.getInstance().info("PingerNotificationManager: displayStackedNotificationsForUnreadEvents.start(). Data length: " +
                unreadEventsData.getCount());

        // Time of the current row, taken from cursor column 8.
        long timestamp;
        // Set when any kept text (method 1), missed call (method 3) or voicemail (method 4) has a
        // time at or after sinceTime. Rows with methods 5 and 6 never set it, and only a set flag
        // plays the ringtone.
        boolean isRecent = false;

        String title;
        String content;

        // One list per stacked type. Each entry becomes a line, a sender or a count in that type's
        // notification.
        final List<ContactEntry> msgLinesOfText = new ArrayList<>();
        final List<ContactEntry> voicemailLinesOfText = new ArrayList<>();

        final List<ContactEntry> callLinesOfText = new ArrayList<>();
        // Types that were actually posted. Its size decides the wake lock, the ringtone and the
        // return value.
        final List<NotificationType> notifsToStack = new ArrayList<>();

        // Started before the cursor is read. When the task is an AsyncTask it goes through
        // AsyncTaskInstrumentation.execute, otherwise through its own execute; both paths pass no
        // parameters.
        NotificationBackgroundTask backgroundTask = new NotificationBackgroundTask();
        Void[] taskParams = new Void[0];
        if (!(backgroundTask instanceof AsyncTask)) {
            backgroundTask.execute(taskParams);
        } else {
            AsyncTaskInstrumentation.execute((AsyncTask) backgroundTask, taskParams);
        }

        // The finally block closes the cursor on every exit, including the early return when no
        // event is left.
        try {
            while (unreadEventsData.moveToNext()) {
                // contact key types: 1 native contact, 2 textfree contact, 3 group
                final ContactEntry.ContactKey contactKey;

                // A non-null column 6 gives a type 2 key built from that contact id. Otherwise
                // column 5's address id is used, with type 3 when column 12 is non-null and type 1
                // when it is null.
                if (!unreadEventsData.isNull(6)) {
                    final long contactId = unreadEventsData.getLong(6);
                    contactKey = new ContactEntry.ContactKey(contactId, (byte) 2);
                } else {
                    final long addressId = unreadEventsData.getLong(5);
                    if (!unreadEventsData.isNull(12)) {
                        contactKey = new ContactEntry.ContactKey(addressId, (byte) 3);
                    } else {
                        contactKey = new ContactEntry.ContactKey(addressId, (byte) 1);
                    }
                }

                // Column 12 is read as a long whether or not it is null. It is checked with column
                // 2's raw address against the open conversation, and rows for that conversation
                // are skipped.
                final long groupId = unreadEventsData.getLong(12);
                if (!canNotifyForConversation(unreadEventsData.getString(2), groupId)) {
                    continue;
                }


                //Deal with one item at the time... grouped by event type
                final byte method = (byte) unreadEventsData.getInt(10);
                // Column 10 holds the event method and column 8 its time. Rows at or before the
                // on-net or off-net time limit are dropped before any entry is built.
                timestamp = unreadEventsData.getLong(8);
                if (isTooOldToNotify(method, timestamp, "displayStackedNotificationsForUnreadEvents. MsgText: "
                        + unreadEventsData.getString(7))) {
                    continue;
                }

                final String fallBackName = unreadEventsData.getString(1);
                final String address = AppConfig.FormatUtils.formatAddress(unreadEventsData.getString(2));
                final String streamAddresses = unreadEventsData.getString(9);
                final String streamMessage = unreadEventsData.getString(7);

                // Built from columns 5, 3, 2, 6, 4 and 1, plus a flag that is true only when the
                // group id is positive. The entry keeps it as the conversation that a tap opens.
                final ConversationAddress conversationAddress = new ConversationAddress(
                        unreadEventsData.getLong(5),
                        unreadEventsData.getInt(3),
                        unreadEventsData.getString(2),
                        unreadEventsData.getLong(6),
                        unreadEventsData.getString(4),
                        unreadEventsData.getString(1),
                        groupId > 0);

                // Checked after the row's values are read and before anything is added, so a
                // blocked method leaves every list unchanged.
                if (!canDisplayNotificationForMethod(method)) {
                    continue;
                }

                // Methods 1, 5 and 6 go to the text list, 3 to the missed-call list and 4 to the
                // voicemail list. Any other method falls to default and is ignored, including an 8
                // that does not directly follow a 4.
                switch (method) {

                    case 1:
                        //One address can have multiple TEXT_MESSAGES, so we are not populating the notifsToStack until the end of the loop
                        msgLinesOfText.add(new ContactEntry(fallBackName, address, AppConfig.ContentValuesHelper.buildMessageBody(streamMessage, streamAddresses),
                                streamMessage, contactKey, timestamp, conversationAddress));
                        isRecent |= (timestamp >= sinceTime);
                        break;
                    case 3:
                        callLinesOfText.add(new ContactEntry(fallBackName, address, streamMessage, null, contactKey, timestamp, conversationAddress));
                        isRecent |= (timestamp >= sinceTime);
                        break;

                    case 4:
                        // Stays true unless the next row is a method 8 transcription with
                        // non-empty text.
                        boolean showVoicemail = true;

                        //Check if the message content is a transcription by looking at the next item in the cursor.
                        //If the next item is a transcription (method 8) that has text, then:
                        //  1) Build an entry with the contents of transcription
                        //  2) Otherwise move cursor back to original position
                        if (unreadEventsData.moveToNext()
                                && 8 == unreadEventsData.getInt(10)) {
                            // The transcription row is consumed here. The cursor stays on it, so
                            // the loop's next moveToNext skips it, and it is never checked against
                            // the open conversation, the time limit or the method filter.
                            final String voicemessage = unreadEventsData.getString(7);
                            showVoicemail = TextUtils.isEmpty(voicemessage);

                            if (!showVoicemail) {
                                //Build this transcription as a singleton
                                content = TFApplication.getTFApplication().getApplicationContext()
                                        .getString(R.string.voicemail_transcription_notification, voicemessage);
                                // Both title and content are the formatted transcription string,
                                // and this entry replaces the plain voicemail entry.
                                title = content;

                                voicemailLinesOfText.add(new ContactEntry(fallBackName, address, title, content, contactKey, timestamp, conversationAddress));
                            } else {
                                // An empty transcription steps back to the voicemail row. The loop
                                // then reads the transcription row on its own, where method 8
                                // falls to default.
                                unreadEventsData.moveToPrevious();
                            }

                        } else {
                            // This also runs when moveToNext failed at the end of the cursor. The
                            // step back returns to the last row, and the loop's next moveToNext
                            // ends the loop.
                            unreadEventsData.moveToPrevious();
                        }

                        if (showVoicemail) {
                            content = TFApplication.getTFApplication().getApplicationContext().getString(R.string.voicemail);
                            title = content;
                            voicemailLinesOfText.add(new ContactEntry(fallBackName, address, title, null, contactKey, timestamp, conversationAddress));
                        }

                        isRecent |= (timestamp >= sinceTime);

                        break;

                    // Methods 5 and 6 join the text list but leave isRecent unchanged, so events
                    // of only these methods post without a ringtone.
                    case 5:
                    case 6:
                        msgLinesOfText.add(new ContactEntry(fallBackName, address, AppConfig.ContentValuesHelper.buildMessageBody(streamMessage, streamAddresses),
                                streamMessage, contactKey, timestamp, conversationAddress));
                        break;

                    default:
                        break;
                }

            }

            // Every row was filtered or ignored. The cursor is still closed by the finally block.
            if (callLinesOfText.isEmpty() && voicemailLinesOfText.isEmpty() && msgLinesOfText.isEmpty()) {
                AppLogger.getInstance().info("PingerNotificationManager: displayStackedNotificationsForUnreadEvents was called, but calls,texts,voicemail count is 0");
                return false;
            }

            AppLogger.getInstance().info("PingerNotificationManager: We have events for a notification. calls: " + callLinesOfText.size() +
                    ", voicemails: " + voicemailLinesOfText.size() + ", textCount: " + msgLinesOfText.size());

            // Each RankedItem pairs a list with its type. Collections.sort orders the three by
            // RankedItem's own comparison, and the notifications are posted in that order.
            RankedItem rankedTexts = new RankedItem(msgLinesOfText, NotificationType.TEXT_MESSAGES);
            RankedItem rankedVoicemails = new RankedItem(voicemailLinesOfText, NotificationType.VOICEMAILS);
            RankedItem rankedCalls = new RankedItem(callLinesOfText, NotificationType.MISSED_CALLS);

            List<RankedItem> sortedRankedList = new ArrayList<>();
            sortedRankedList.add(rankedTexts);
            sortedRankedList.add(rankedVoicemails);
            sortedRankedList.add(rankedCalls);
            Collections.sort(sortedRankedList);

            //Notifications are posted in the order of the sorted ranked items
            for (RankedItem rankedItem : sortedRankedList) {
                // An empty list returns false and adds nothing to notifsToStack.
                if (showGroupNotification(rankedItem)) {
                    notifsToStack.add(rankedItem.getRank());
                }
            }

            if (notifsToStack.size() > 0) {
                // Wakes the screen whenever at least one type was posted, even when every event is
                // older than sinceTime.
                acquireWakeLock();

                if (isRecent) { // should not ring notification ring for stale events
                    // From KitKat on, the ringtone plays only when canPostNotifications reports
                    // the notification op as allowed. Earlier versions always ring.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        if (canPostNotifications(TFApplication.getTFApplication().getApplicationContext())) {
                            startRingtoneThread();
                        }
                    } else {
                        startRingtoneThread();
                    }
                }
            }

        } finally {
            SqliteUtils.closeQuietly(unreadEventsData);
        }
        // True only when at least one type was posted, which can be false even when the cursor had
        // unread rows.
        return notifsToStack.size() > 0;
    }

    /**
     * Starts a thread that plays the notification ringtone from the user's profile.
     */
    private static void startRingtoneThread() {
        // Each call starts a new thread, so the tone and the music pause never block the caller.
        new RingtoneThread(TFApplication.getTFApplication().getApplicationContext()).start();
    }

    /**
     * Passes up to three names and bodies to InstantReply, taken from the first and second value
     * of each pair.
     */
    private static void startInstantReplyActivity(final String groupOrSingleSender,
                                                  final List<Pair<CharSequence, CharSequence>> contentValues,
                                                  final long lastEvent,
                                                  final ConversationAddress conversationAddress) {
        // Names keep the pair order and match the bodies by index.
        ArrayList<String> names = new ArrayList<>();
        ArrayList<String> body = new ArrayList<>();
        if (contentValues != null && contentValues.size() > 0) {
            final int size = contentValues.size();
            for (int i = 0; i < size; i++) {
                if (i < 3) {
                    names.add(contentValues.get(i).first.toString());
                    final CharSequence second = contentValues.get(i).second;

                    // A body is kept only when instant reply is enabled and the second value is
                    // non-null. Otherwise null is added so both lists keep the same length.
                    // Worked: seconds "hi" and null give bodies "hi" and null.
                    if (Preferences.notifications.settings.isInstantReplyEnabled() && second!= null) {
                        body.add(second.toString());
                    } else {
                        body.add(null);
                    }

                }
            }

        } else {
            // A null or empty list sends null names with an empty body list.
            names = null;
        }

        // Started from the application context with the intent that InstantReply.createIntent
        // builds. A null conversation address is passed through as is.
        TFApplication.getTFApplication().getApplicationContext().startActivity(
                InstantReply.createIntent(groupOrSingleSender, names, body,
                        lastEvent, conversationAddress));

    }

    /**
     * Builds and posts one stacked notification for a ranked list, and for texts may also start
     * InstantReply. It returns false only for a null or empty list.
     */
    private static boolean showGroupNotification(RankedItem rankedItem) {
        final List<ContactEntry> linesOfText = rankedItem.getItems();
        final NotificationType notificationType = rankedItem.getRank();

        if ((linesOfText != null) && !linesOfText.isEmpty()) {
            //Are Groups involved?,  most recent item time,  contactkey for each entry
            boolean isGroup = false;
            // The loop finds whether any entry is a group (key type 3), the newest timestamp, and
            // the distinct fallback names.
            long lastEvent = 0;
            List<String> senders = new ArrayList<>();

            //Populate values...
            for (ContactEntry contentValueEntry : linesOfText) {
                // key type 3 is a group
                if (contentValueEntry.getKey().getType() == 3) {
                    isGroup = true;
                }

                if (contentValueEntry.getTimestamp() > lastEvent) {
                    lastEvent = contentValueEntry.getTimestamp();
                }

                // Senders are distinct by fallback name, so two entries with the same fallback
                // name count as one sender.
                if (!senders.contains(contentValueEntry.getFallbackName())) {
                    senders.add(contentValueEntry.getFallbackName());
                }
            }

            final int count = linesOfText.size();
            // isGroupNotification means more than one event, not a group conversation; isGroup
            // marks group conversations.
            final boolean isGroupNotification = count > 1;
            final boolean hasMultipleSingleEntries = (senders.size() > 1);
            final boolean instantReplyEnabled = Preferences.notifications.settings.isInstantReplyEnabled();

            final String joinedSenders = buildJoinedSenders(linesOfText);
            // Picks a count as the content text. Worked: two texts from one sender give the count
            // through the third term. One missed call gives it through the second term. Three
            // texts from two senders never count, since every term needs a single sender.
            final boolean isEventCountGroup = (!instantReplyEnabled && !hasMultipleSingleEntries)
                    || (notificationType != NotificationType.TEXT_MESSAGES && notificationType != NotificationType.VOICEMAILS && !hasMultipleSingleEntries)
                    || (isGroupNotification && !hasMultipleSingleEntries);

            final String title;
            // Several senders get a count title, such as the plural text for 3. A single sender
            // gets the group title for a group, else the first entry's plain display name.
            if (hasMultipleSingleEntries) {
                title = getNotificationCountText(notificationType, count);
            } else if (isGroup) {
                title = getGroupTitle(linesOfText.get(0), true);
            } else {
                title = getEventText(linesOfText.get(0), false);
            }

            final String contentText;
            if (isEventCountGroup) {
                contentText = getNotificationCountText(notificationType, count);
            } else if (!hasMultipleSingleEntries) {
                // Reached only with one event from one sender, since more events from one sender
                // take the count branch. buildSingleEventText expects exactly that.
                contentText = buildSingleEventText(linesOfText);
            } else {
                // Several senders list their distinct formatted names joined with ", ".
                contentText = joinedSenders;
            }

            //Prepare for spanning
            List<Pair<CharSequence, CharSequence>> contentValues = null;
            // Inbox lines are built only for texts and voicemails with more than one event and
            // instant reply enabled. Otherwise contentValues stays null and
            // buildStackedNotification adds no style.
            if ((notificationType == NotificationType.TEXT_MESSAGES || notificationType == NotificationType.VOICEMAILS) && isGroupNotification && instantReplyEnabled) {
                contentValues = buildSpannedLines(linesOfText, hasMultipleSingleEntries);
            }

            ConversationAddress conversationAddress = null;
            // The default tap target is TFSplash with landing_screen 1. It stays in use for
            // several senders and for a group with no members.
            Intent notificationIntent = new Intent(TFApplication.getTFApplication().getApplicationContext(), TFSplash.class);
            notificationIntent.putExtra("landing_screen", 1);

            //A single sender opens its conversation directly
            if (!hasMultipleSingleEntries) {
                // A single sender opens the first entry's source conversation.
                conversationAddress = linesOfText.get(0).getSource();
                if (isGroup) {
                    //Conversation with a groupId is a group
                    final long groupId = conversationAddress.getAddressId();
                    final Cursor contactAddressesData = ContactDataAccess.queryByGroupId(groupId);

                    //Without members the group conversation cannot be opened
                    if (contactAddressesData != null && contactAddressesData.getCount() > 0) {
                        final ArrayList<ContactAddressAndName> membersList = new ArrayList<>();
                        while (contactAddressesData.moveToNext()) {
                            final String displayName = contactAddressesData.getString(3);
                            final String phoneNumber = contactAddressesData.getString(4);

                            final ContactAddressAndName contactAddressAndName = new ContactAddressAndName(phoneNumber, displayName);
                            membersList.add(contactAddressAndName);
                        }

                        final String memberListString = TextUtils.join(", ", membersList);
                        SqliteUtils.closeQuietly(contactAddressesData);

                        final boolean isGroupActive;
                        final Cursor cursor = ContactDataAccess.queryByGroupIdWithFlag(groupId, false);
                        // The group counts as active only when the flagged query has a first row
                        // whose column 5 equals 1.
                        if (cursor != null && cursor.moveToFirst() && cursor.getInt(5) == 1) {
                            isGroupActive = true;
                        } else {
                            isGroupActive = false;
                        }

                        // The members string and the active flag are stored on the address and
                        // also passed to the group intent, which replaces the default target.
                        conversationAddress.setMembersString(memberListString);
                        conversationAddress.setIsGroupActive(isGroupActive);
                        notificationIntent = AppConfig.PurchaseLoggerLocator.createGroupIntent(TFApplication.getTFApplication().getApplicationContext(),
                                false,
                                conversationAddress.getAddress(),
                                conversationAddress.getAddressId(),
                                conversationAddress.getDisplayNameOrAddress(),
                                conversationAddress.getImageUri(),
                                memberListString,
                                null,
                                -1,
                                null,
                                null,
                                isGroupActive);

                        SqliteUtils.closeQuietly(cursor);

                    } else {
                        AppLogger.getInstance().log(Level.INFO, "Received message from a group that has no members for groupId = " + groupId + "  groupAddress = " + conversationAddress.getAddress());
                        SqliteUtils.closeQuietly(contactAddressesData);
                    }

                } else {
                    // A single non-group sender opens its conversation; for voicemails, the
                    // play_voicemail extra is added as well.
                    notificationIntent = AppConfig.PurchaseLoggerLocator.createConversationIntent(TFApplication.getTFApplication().getApplicationContext(),
                            false,
                            conversationAddress.getAddress(),
                            conversationAddress.getAddressType(),
                            conversationAddress.getDisplayNameOrAddress(),
                            conversationAddress.getImageUri(),
                            conversationAddress.getNativeContactId(),
                            -1,
                            null,
                            null,
                            false);
                    if (notificationType == NotificationType.VOICEMAILS) {
                        notificationIntent.putExtra("play_voicemail", true);
                    }
                }
            }

            // These are set after the target is chosen, so every target gets the from_notification
            // extra and FLAG_ACTIVITY_CLEAR_TOP.
            notificationIntent.putExtra("from_notification", true);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // Pending intents match on request code and intent, with extras not included in the
            // match. With FLAG_UPDATE_CURRENT, a match takes the newest extras. Each stacked type
            // uses its own notification id as request code.
            final PendingIntent launchPendingIntent = PendingIntent.getActivity(
                    TFApplication.getTFApplication().getApplicationContext(), notificationType.getNotificationId(), notificationIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            // The notification time is the ranked item's max value and the priority is the type's.
            // The category is always message, even for voicemails and missed calls.
            final NotificationCompat.Builder builder = buildStackedNotification(
                    title,
                    contentText,
                    launchPendingIntent,
                    contentValues, //linesOfText
                    notificationType.getNotificationPriority(),
                    NotificationCompat.CATEGORY_MESSAGE,
                    rankedItem.getMaxValue());
            // Posted under the type's id, so a new batch of the same type replaces the earlier
            // notification.
            postNotification(builder, notificationType.getNotificationId());

            // InstantReply runs only for texts, only where canUseInstantReply holds, and only
            // after the notification is posted.
            if (rankedItem.getRank() == NotificationType.TEXT_MESSAGES && canUseInstantReply()) {
                final List<Pair<CharSequence, CharSequence>> instantReplyValues;
                // Without inbox lines, one line is built from the content text. When inbox lines
                // exist, they are reused as they are.
                if (!TextUtils.isEmpty(contentText) && linesOfText.size() > 0 && contentValues == null) {
                    instantReplyValues = buildInstantReplyLines(linesOfText, contentText, isGroup);
                } else {
                    instantReplyValues = contentValues;
                }

                // The conversation is passed only for a single sender; with several senders
                // InstantReply gets null.
                startInstantReplyActivity(title, instantReplyValues, lastEvent,
                        hasMultipleSingleEntries ? null : conversationAddress);
            }

            return true;
        }

        return false;
    }

    /**
     * Returns a list with exactly one pair, built from the given name text as either a group line
     * or a sender line.
     */
    private static List<Pair<CharSequence, CharSequence>> buildInstantReplyLines(List<ContactEntry> contentValuesList, String groupOrSenderName, boolean isGroup) {
        String senderTitle;
        String senderBody;

        List<Pair<CharSequence, CharSequence>> instantReplyValues = new ArrayList<>();

        // For a group, the name text is split with parseDisplayPair. Worked: a pair ("G", "S")
        // with "S" a known contact and a first-entry uri that parses to "S" gives title "S" and
        // body "G:". A different uri part "U" gives body "G: U".
        if (isGroup) {
            Pair<String, String> senderPair = AppConfig.ContentValuesHelper.parseDisplayPair(groupOrSenderName);
            if (senderPair != null && AppConfig.FileUtils.isKnownContact(TFApplication.getTFApplication().getApplicationContext(), senderPair.second)) {
                senderTitle = senderPair.second;
                final Pair<String, String> secondPair = AppConfig.ContentValuesHelper.parseDisplayPair(contentValuesList.get(0).getUri());
                String possibleSecondTitle = secondPair != null ? secondPair.second : contentValuesList.get(0).getUri();

                if (TextUtils.equals(possibleSecondTitle, senderPair.second)) {
                    senderBody = senderPair.first + ":";
                } else {
                    senderBody = senderPair.first + ": " + possibleSecondTitle;
                }

            } else {
                // An unparsable name, or one whose second part is not a known contact, keeps the
                // whole text as the title with an empty body.
                senderTitle = groupOrSenderName;
                senderBody = "";
            }
        } else {
            // For a single sender the body is the first entry's uri.
            senderTitle = groupOrSenderName;
            senderBody = contentValuesList.get(0).getUri();
        }

        instantReplyValues.add(new Pair<CharSequence, CharSequence>(senderTitle, senderBody));
        return instantReplyValues;
    }

    private static boolean canUseInstantReply() {
        // True only below Lollipop, when the flavor is enabled and the profile has popups enabled.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && TFApplication.getTFApplication().isFlavorEnabled() && TFService.getTFInstance().getProfile().isPopupEnabled();
    }

    private static String getGroupTitle(ContactEntry contentValue, boolean useMessageStyle) {
        // Returns the entry's name, or a generic label when the name is empty: group_message when
        // useMessageStyle is true, else group.
        final String groupUnnamed = TFApplication.getTFApplication().getString(useMessageStyle ? R.string.group_message : R.string.group);
        return !TextUtils.isEmpty(contentValue.getName()) ? contentValue.getName() : groupUnnamed;
    }

    /**
     * Builds one pair of spanned sender text and message for each event.
     */
    private static List<Pair<CharSequence, CharSequence>> buildSpannedLines(final List<ContactEntry> linesOfText, final boolean isMultipleSenders) {

        // One pair per entry, in the sorted order.
        final List<Pair<CharSequence, CharSequence>> contentValues = new ArrayList<>();

        // Sorts the caller's list in place by ContactEntry's own comparison, so the RankedItem's
        // list is reordered too.
        Collections.sort(linesOfText);

        for (ContactEntry item : linesOfText) {
            final SpannableStringBuilder spanBuilder = new SpannableStringBuilder();

            // key type 3 is a group
            final boolean includeSpanning = (item.getKey().getType() == 3 || isMultipleSenders);
            // A prefix is added only for a group entry or when there are several senders. A single
            // non-group sender gets no prefix.
            if (includeSpanning) {
                if (item.getKey().getType() != 3) {
                    final Spannable sender = new SpannableString(item.getFormattedDisplayName());
                    sender.setSpan(new StyleSpan(Typeface.BOLD), 0, sender.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spanBuilder
                            .append(sender);
                } else {
                    final String nativeGroupTitle = getGroupTitle(item, false);
                    final String groupTitle;
                    // An empty group title, or one that passes the phone validator, is replaced by
                    // the generic group string.
                    if (TextUtils.isEmpty(nativeGroupTitle) || AppConfig.PhoneValidator.isValid(nativeGroupTitle)) {
                        groupTitle = TFApplication.getTFApplication().getApplicationContext().getString(R.string.group);
                    } else {
                        groupTitle = nativeGroupTitle;
                    }

                    final Spannable sender = new SpannableString(item.getFormattedDisplayName());
                    sender.setSpan(new StyleSpan(Typeface.BOLD), 0, sender.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    spanBuilder
                            .append(sender);
                    // With several senders, a group line reads as bold "S", a space, the to
                    // string, a space, then bold "G", followed by ": ".
                    if (isMultipleSenders) {
                        final Spannable group = new SpannableString(groupTitle);
                        group.setSpan(new StyleSpan(Typeface.BOLD), 0, groupTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        spanBuilder.append(" ")
                                .append(TFApplication.getTFApplication().getString(R.string.to))
                                .append(" ")
                                .append(group);
                    }
                }

                // The colon and space close every prefix, so the subtitle or uri follows it
                // directly.
                spanBuilder.append(": ");
            }

            if (includeSpanning) {
                // A known-contact subtitle goes first, with the prefix plus the parsed uri second.
                // Any other subtitle gives the prefix plus subtitle first and null second, which
                // buildStackedNotification shows as the first value alone.
                if (AppConfig.FileUtils.isKnownContact(TFApplication.getTFApplication().getApplicationContext(), item.getSubtitle())) {
                    final Pair<String, String> senderPair = AppConfig.ContentValuesHelper.parseDisplayPair(item.getUri());
                    spanBuilder.append(senderPair != null ? senderPair.second : item.getUri());
                    contentValues.add(new Pair(item.getSubtitle(), spanBuilder));
                } else {
                    contentValues.add(new Pair(spanBuilder.append(item.getSubtitle()), null));
                }
            } else {
                // Without a prefix, the pair is the plain subtitle and uri.
                contentValues.add(new Pair(spanBuilder.append(item.getSubtitle()), item.getUri()));
            }

        }
        return contentValues;
    }

    /**
     * Builds the text from the first entry; an empty list returns "".
     */
    private static String buildSingleEventText(final List<ContactEntry> linesOfText) {
        ContactEntry item;
        DebugAssert.check(SMSRemConfig.DEBUG && linesOfText.size() == 1, "only 1 event should be here!");
        String title = "";

        if ((linesOfText != null) && (linesOfText.size() >= 1)) {
            item = linesOfText.get(0);
            // A group entry is prefixed with its title (its name, "Group" when unnamed). Worked: name
            // "Team" and subtitle "hi" give "Team: hi".
            if (item.getKey().getType() == 3) {
                title = getGroupTitle(item, true) + ": ";
            }
            title += item.getSubtitle();
        }
        return title;
    }

    /**
     * Get event's text using whatever info is available
     *
     * @param item      the event
     * @param formatted If true, uses the formatted display name, else the display name
     */
    private static String getEventText(final ContactEntry item, final boolean formatted) {
        // Group entries always use the message-style group title; other entries use the formatted
        // or plain display name as asked.
        if (item.getKey().getType() == 3) {
            return getGroupTitle(item, true);
        } else {
            return formatted ? item.getFormattedDisplayName() : item.getDisplayName();
        }
    }

    /**
     * Build sender string
     */
    private static String buildJoinedSenders(final List<ContactEntry> linesOfText) {
        // Collects distinct, non-empty texts in list order. Worked: entries for A, B and A give
        // "A, B".
        String title;
        final List<String> senders = new ArrayList<>();

        for (final ContactEntry item : linesOfText) {
            title = getEventText(item, true);
            if (!TextUtils.isEmpty(title) && !senders.contains(title)) {
                senders.add(title);
            }
        }

        return TextUtils.join(", ", senders);
    }

    /**
     * Picks a plural resource by type, with TEXT_MESSAGES taking the default. count is both the
     * quantity and the format argument, so 1 and 3 can pick different wordings.
     */
    private static String getNotificationCountText(final NotificationType notificationType, final int count) {

        final int idRes;

        switch (notificationType) {
            case VOICEMAILS:
                idRes = R.plurals.voicemails_with_count;
                break;
            case MISSED_CALLS:
                idRes = R.plurals.missed_calls_with_count;
                break;
            default:
                idRes = R.plurals.new_messages_with_count;
                break;
        }

        return TFApplication.getTFApplication().getApplicationContext().getResources().getQuantityString(idRes, count,
                Integer.valueOf(count));
    }

    private static boolean isTooOldToNotify(final byte method, final long timestamp, final String sourceOfCheck) {
        // The limit depends on whether the method is on-net. Returning true means skip: worked,
        // with a limit of 1000 a timestamp of 1000 is skipped and 1001 is kept.
        final long limit = ConversationItem.isOnNet(method) ? Preferences.timeLimits.getOnNetLimit() : Preferences.timeLimits.getOffNetLimit();
        final boolean notify = (timestamp <= limit);

        if (notify) {
            AppLogger.getInstance().info("PingerNotificationManager: Notification[onNet=" + ConversationItem.isOnNet(method) + ", method=" + method + "],[time=" + AppConfig.FormatUtils.formatTimestamp(timestamp)
                    + "] not shown. it's time must be > " + AppConfig.FormatUtils.formatTimestamp(limit) + "). Source of check: [" + sourceOfCheck + "]");
        }

        return notify;
    }

    public static boolean canNotifyForConversation(final String conversationAddress, final long groupId) {
        // False only for the conversation now open, and each refusal is logged.
        final boolean canNotify = (!isOnScreenConversation(conversationAddress, groupId));
        if (!canNotify) {
            AppLogger.getInstance().info("PingerNotificationManager: Cannot display notification for item with address: " + conversationAddress + " or groupId: " + groupId + ". Reason: Same conversation is in foreground!");
        }
        return canNotify;
    }

    /**
     * Methods 1 to 4 follow the preference read by isTextfreeNotificationBlocked, and 5 to 7 the
     * carrier one. Any other method, such as 8, is always allowed.
     */
    public static boolean canDisplayNotificationForMethod(final byte method) {

        boolean canDisplay = true;

        switch (method) {

            //textfree
            case 1:
            case 2:
            case 3:
            case 4:
                canDisplay = !isTextfreeNotificationBlocked("canDisplayNotificationForMethod");
                break;

            //carrier
            case 5:
            case 6:
            case 7:
                canDisplay = !isCarrierNotificationBlocked("canDisplayNotificationForMethod");
                break;
        }

        if (!canDisplay) {
            AppLogger.getInstance().info("PingerNotificationManager: Cannot display notification for item with method: " + method);
        }

        return canDisplay;
    }

    private static void acquireWakeLock() {
        final PowerManager pm = (PowerManager) TFApplication.getTFApplication().getApplicationContext().getSystemService(Context.POWER_SERVICE);
        // Each call makes a new wake lock that releases itself after 5000 ms, so no release call
        // is needed. ACQUIRE_CAUSES_WAKEUP turns the screen on when it is acquired.
        pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "WAKE_UP")
                .acquire(5000L);
    }

    /**
     * Checks whether the given address or group is the conversation on screen
     */
    private static boolean isOnScreenConversation(final String conversationAddress, final long groupId) {
        // Matches a non-empty stored address, or a group id other than -1 equal to the stored one.
        // Worked: with the address null and the group id -1, nothing matches.
        return (!TextUtils.isEmpty(onScreenAddress) && TextUtils.equals(onScreenAddress, conversationAddress)) || (groupId != -1 && groupId == onScreenGroupId);
    }

    /**
     * Stores the addressE164 of the current conversation
     *
     * @param address E164 address of the on screen conversation
     */
    public static void setOnScreenAddress(final String address) {
        DebugAssert.check(SMSRemConfig.DEBUG && !TextUtils.isEmpty(address), "invalid addressE164!");
        // Compared as is with the raw address from cursor column 2, before any formatting.
        onScreenAddress = address;
        AppLogger.getInstance().info("PingerNotificationManager: Updating on screen conversation address to: " + address);
    }

    /**
     * Stores the Id of the current conversation
     *
     * @param id is groupId of the on screen conversation
     */
    public static void setOnScreenGroupId(final long id) {
        DebugAssert.check(SMSRemConfig.DEBUG && id > 0, "invalid groupId ! " + id);
        // Compared with cursor column 12 of each event row.
        onScreenGroupId = id;
        AppLogger.getInstance().info("PingerNotificationManager: Updating on screen conversation groupId to: " + id);
    }

    /**
     * Clears the stored on screen conversation address
     */
    public static void clearOnScreenAddress() {
        onScreenAddress = null;
        AppLogger.getInstance().info("PingerNotificationManager: Clearing the onScreen conversation address");
    }

    /**
     * Clears the stored on screen conversation groupId
     */
    public static void clearOnScreenGroupId() {
        // -1 is the none marker that isOnScreenConversation skips.
        onScreenGroupId = -1;
        AppLogger.getInstance().info("PingerNotificationManager: Clearing the onScreen conversation groupId");
    }

    private static boolean isCarrierNotificationBlocked(String sourceOfCheck) {
        // Reads the preference on each call and logs only when notifications are blocked.
        final boolean isBlocked = Preferences.notifications.settings.isCarrierBlocked();
        if (isBlocked) {
            AppLogger.getInstance().info("PingerNotificationManager: Check to block carrier notifications for source: " + sourceOfCheck);
        }
        return isBlocked;
    }

    private static boolean isTextfreeNotificationBlocked(String sourceOfCheck) {
        final boolean isBlocked = Preferences.notifications.settings.isTextfreeBlocked();
        if (isBlocked) {
            AppLogger.getInstance().info("PingerNotificationManager: Check to block textfree notifications for source: " + sourceOfCheck);
        }
        return isBlocked;
    }

    /**
     * Shows a success notification with the given message.
     *
     * @param message text of the notification
     */
    public static void showSuccessNotification(String message) {
        String contactName;
        Context context = TFApplication.getTFApplication().getApplicationContext();

        Intent notificationIntent = new Intent(context, TFSplash.class);
        // Request code 1030 with FLAG_UPDATE_CURRENT, opening TFSplash with no extras.
        PendingIntent launchPendingIntent = PendingIntent.getActivity(TFApplication.getTFApplication().getApplicationContext(), 1030, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        contactName = context.getString(R.string.success);
        // Always rings, without the canPostNotifications check used by the stacked path.
        startRingtoneThread();
        NotificationCompat.Builder builder = buildNotification(contactName, message, launchPendingIntent);
        // Id 2, so a later success notification replaces this one; it is not auto-cancelled.
        postNotification(builder, 2);
        if (canUseInstantReply()) {
            // InstantReply gets the message as the only name, with a null body, the current time
            // and no conversation.
            startInstantReplyActivity(contactName, Collections.singletonList(new Pair<CharSequence, CharSequence>(message, null)), System.currentTimeMillis(), null);
        }
    }

    /**
     * Centralized Call status notification handler
     *
     * @param ptapiCallBase Call which was triggered based on a call notification
     */
    public static synchronized void handleCallStatusNotification(PTAPICallBase ptapiCallBase, String contactName) {

        // Synchronized on the class, as sendCallStatusMessage is. When notifications are blocked,
        // id 1 and queued ticks are cleared, but the handler thread is kept.
        if (isTextfreeNotificationBlocked("handleCallStatusNotification()")) {
            clearCallNotification();
            return;
        }

        Context context = TFApplication.getTFApplication().getApplicationContext();

        // Created on the first status report; its constructor starts it.
        if (callHandlerThread == null) {
            callHandlerThread = new CallHandlerThread();
        }

        if (ptapiCallBase != null) {
            String contactDetail = "";
            final int contactDisplayId;

            switch (ptapiCallBase.getNotifiedCallState()) {
                case ESTABLISHED:
                    // The call's ESTABLISHED report starts the once-a-second refresh; each refresh queues the next.
                    if (!callHandlerThread.getHandler().hasMessages(CallHandlerThread.DISPLAY_CALL_STATUS_NOTIFICATION_MESSAGE)) {
                        sendCallStatusMessage(ptapiCallBase);
                    }
                    // The duration is read from the call statistics on every tick, so the time
                    // stamp advances once a second.
                    contactDetail = AppConfig.FormatUtils.formatDuration(context, ptapiCallBase.getCallStatistics().getCallDurationSeconds(), R.string.duration_format);
                    contactDisplayId = R.string.ongoing_call_notification;
                    break;
                // Both ringing states use a fixed detail string and queue no ticks.
                case RINGING:// is ringing outgoing call
                    contactDetail = context.getString(R.string.ongoing_call_notification);
                    contactDisplayId = R.string.ongoing_call_notification;
                    break;
                case INC_RINGING:// is ringing incoming call
                    contactDetail = context.getString(R.string.incoming_call_notification);
                    contactDisplayId = R.string.incoming_call_notification;
                    break;
                case TERMINATED: //call terminated state
                    // Teardown order: cancel the notification and queued ticks, stop the looper,
                    // then drop the thread, contact and builder so the next call starts fresh.
                    clearCallNotification();
                    callHandlerThread.quit();
                    callHandlerThread.interrupt();
                    callHandlerThread = null;
                    onScreenContact = null;
                    ongoingCallBuilder = null;
                    return;
                // Any other state leaves the notification as it is.
                default:
                    return;
            }

            if (ptapiCallBase.getNotifiedCallState() != CallState.TERMINATED) {
                if (onScreenContact != null) {
                    // With a known contact the notification is shown at once. Otherwise
                    // CallerLookupTask is started with the normalized number, the name, the detail
                    // text, the string id and the call.
                    showOngoingCallNotification(onScreenContact.getDisplayNameOrAddress(), onScreenContact, contactDetail, contactDisplayId, ptapiCallBase.getCallId());
                } else {
                    CallerLookupTask cardRequestTask = new CallerLookupTask(
                            AppConfig.PhoneNumberFormatter.normalizeNumber(ptapiCallBase.getPhoneAddress().getNumber()),
                            contactName,
                            contactDetail,
                            contactDisplayId,
                            ptapiCallBase);
                    AppConfig.ContentValuesHelper.executeTask(cardRequestTask, new Boolean[0]);
                }
            }

        } else {
            // A null call only clears the notification and queued ticks.
            clearCallNotification();
        }
    }

    /**
     * Shows the ongoing call notification, or updates its time stamp if it is already built.
     */
    static void showOngoingCallNotification(final String contactName, final ContactAddressInfo contactAddressInfo, String contactDetail, int contactDisplayId, final String callId) {

        Context context = TFApplication.getTFApplication().getApplicationContext();
        // The builder is created once per call and kept until TERMINATED, so contactAddressInfo
        // and callId only reach the intent on that first build. Later calls rebuild the views with
        // the new time stamp and re-post under id 1 so the views refresh.
        if (ongoingCallBuilder == null) {
            // These extras reach the intent only on the first build of each call.
            Intent notificationIntent = new Intent(context, TFSplash.class);
            notificationIntent.putExtra("from_notification", true);
            notificationIntent.putExtra("call_id", callId);
            notificationIntent.putExtra("contact_address", contactAddressInfo);
            notificationIntent.putExtra("contact_address_address", contactAddressInfo.getAddressE164());
            notificationIntent.putExtra("contact_address_name", contactAddressInfo.getDisplayNameOrAddress());
            notificationIntent.putExtra("navigate_to_call_contact_address", contactAddressInfo);
            notificationIntent.putExtra("landing_screen", 3);
            // NEW_TASK together with CLEAR_TOP; the pending intent uses request code 1022 with
            // FLAG_UPDATE_CURRENT.
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            PendingIntent launchPendingIntent = PendingIntent.getActivity(
                    TFApplication.getTFApplication().getApplicationContext(), 1022, notificationIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            // The app name fills the message line and contactDetail the time stamp. No background
            // image is passed.
            ongoingCallBuilder = buildOngoingCallNotification(contactName, context.getString(R.string.app_name), launchPendingIntent, null, contactDetail);
        } else {
            // The refresh path uses new views on the same layout; the builder's intent stays the
            // one from the first build.
            remoteViews = new RemoteViews(TFApplication.getTFApplication().getPackageName(), R.layout.ongoing_call_notification);
            remoteViews.setTextViewText(R.id.sender, contactName);
            remoteViews.setTextViewText(R.id.message, context.getString(R.string.app_name));
            remoteViews.setTextViewText(R.id.time_stamp, contactDetail);
            ongoingCallBuilder.setContent(remoteViews);
        }
        // Checked again here because this method can be reached without going through
        // handleCallStatusNotification.
        if (!isTextfreeNotificationBlocked("displayOngoingCallNotification()")) {
            postNotification(ongoingCallBuilder, 1);
        }
    }

    /**
     * Shows a message notification that opens the deep link when it resolves, else the thread.
     */
    public static void showMessageNotification(String title, String message, String threadId, String neoDeepLink, boolean shouldSilence, String keepDeepLink) {
        DebugAssert.check(SMSRemConfig.DEBUG && !TextUtils.isEmpty(title), "Title is empty");
        DebugAssert.check(SMSRemConfig.DEBUG && !TextUtils.isEmpty(threadId), "ThreadId is empty");
        DebugAssert.check(SMSRemConfig.DEBUG && !TextUtils.isEmpty(message), "Message is empty");

        Context context = TFApplication.getTFApplication().getApplicationContext();

        Intent notificationIntent;
        // A deep link is used only when some activity resolves it. Otherwise the thread intent
        // replaces it and hasDeepLink becomes false, which also leaves auto-cancel off.
        boolean hasDeepLink = !TextUtils.isEmpty(keepDeepLink);
        if (hasDeepLink) {
            notificationIntent = new Intent(Intent.ACTION_VIEW);
            notificationIntent.setData(Uri.parse(keepDeepLink));
            if (notificationIntent.resolveActivity(context.getPackageManager()) == null) {
                hasDeepLink = false;
                notificationIntent = buildThreadIntent(context, title, threadId);
            }
        } else {
            notificationIntent = buildThreadIntent(context, title, threadId);
        }

        // Request code 1035 with FLAG_UPDATE_CURRENT, and id 3 below, so each new message replaces
        // the previous message notification.
        PendingIntent launchPendingIntent = PendingIntent
                .getActivity(context, 1035, notificationIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = buildPromoNotification(title, message, launchPendingIntent, hasDeepLink);
        postNotification(builder, 3);

        // Holds only this message for InstantReply.
        ArrayList<String> messages = new ArrayList<>();
        messages.add(message);
        // shouldSilence skips the ringtone only; the notification is still posted.
        if (!shouldSilence) {
            startRingtoneThread();
        }
        if (canUseInstantReply()) {
            // InstantReply receives neoDeepLink, not keepDeepLink.
            TFApplication.getTFApplication().getApplicationContext().startActivity(InstantReply.createIntentWithTime(title,
                    messages, System.currentTimeMillis(), threadId, neoDeepLink));
        }

    }

    private static Intent buildThreadIntent(Context context, String title, String threadId) {
        DebugAssert.check(SMSRemConfig.DEBUG && context != null, "Context is null");
        DebugAssert.check(SMSRemConfig.DEBUG && !TextUtils.isEmpty(title), "Title is empty");
        DebugAssert.check(SMSRemConfig.DEBUG && !TextUtils.isEmpty(threadId), "ThreadId is empty");

        // landing_screen 4 with the title and thread id as extras, and FLAG_ACTIVITY_CLEAR_TOP.
        Intent intent = new Intent(context, TFSplash.class);
        intent.putExtra("from_notification", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("landing_screen", 4);
        intent.putExtra("key_title", title);
        intent.putExtra("key_thread_id", threadId);
        return intent;
    }

    public static synchronized void sendCallStatusMessage(PTAPICallBase pingerCall) {
        if (callHandlerThread == null) {
            return;
        }
        // The message carries the call so the handler can re-run the status check 1000 ms later.
        Message message = Message.obtain();
        message.what = CallHandlerThread.DISPLAY_CALL_STATUS_NOTIFICATION_MESSAGE;
        message.obj = pingerCall;
        // Nothing is queued when callHandlerThread does not exist. It is only created in
        // handleCallStatusNotification and is set back to null on TERMINATED.
        callHandlerThread.getHandler().sendMessageDelayed(message, 1000);
    }

    public static void clearAllNotifications() {
        // Clears the call notification and its ticks first, then the message notifications.
        clearCallNotification();
        clearMessageNotifications();
    }

    public static void clearMessageNotifications() {
        // Cancels ids 101 to 103, then 2 and 3; id 1 is left to clearCallNotification.
        cancelAllNotificationTypes();
        cancelNotificationById(2);
        cancelNotificationById(3);
    }

    public static void clearCallNotification() {
        cancelNotificationById(1);
        // Removes only queued ticks. Because each tick queues the next, this stops the refresh
        // once no tick is being handled.
        if (callHandlerThread != null) {
            callHandlerThread.getHandler().removeMessages(CallHandlerThread.DISPLAY_CALL_STATUS_NOTIFICATION_MESSAGE);
        }
    }

    public static void cancelAllNotificationTypes() {
        cancelNotificationOfType(NotificationType.MISSED_CALLS);
        cancelNotificationOfType(NotificationType.TEXT_MESSAGES);
        cancelNotificationOfType(NotificationType.VOICEMAILS);
    }

    //Helper function to determine whether or not the user has disabled notifications via the new notification settings feature introduced in Kitkat
    public static boolean canPostNotifications(Context context) {
        // The op check uses AppOpsManager's checkOpNoThrow and OP_POST_NOTIFICATION, both looked
        // up by name through reflection, for this app's uid and package.
        AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        ApplicationInfo appInfo = context.getApplicationInfo();
        String pkg = context.getApplicationContext().getPackageName();
        int uid = appInfo.uid;

        try {
            Class<?> clazz = Class.forName(AppOpsManager.class.getName());
            Method checkOpNoThrowMethod = clazz.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);
            Field opPostNotificationValue = clazz.getDeclaredField("OP_POST_NOTIFICATION");
            // OP_POST_NOTIFICATION is static, so the object passed to get is ignored.
            int value = (Integer) opPostNotificationValue.get(Integer.class);
            Object result = checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg);
            // The result is compared through its string form and is true only for MODE_ALLOWED.
            return Integer.parseInt(String.valueOf(result)) == AppOpsManager.MODE_ALLOWED;

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        // Any reflective failure is printed and reported as not allowed, which also keeps the
        // stacked path from ringing on KitKat and later.
        return false;
    }

    /**
     * The ids double as notification ids and as request codes for the stacked pending intents.
     */
    public static enum NotificationType {
        TEXT_MESSAGES(101, NotificationCompat.PRIORITY_MAX),
        VOICEMAILS(102, NotificationCompat.PRIORITY_HIGH),
        MISSED_CALLS(103, NotificationCompat.PRIORITY_MAX);

        private final int notificationId;
        private final int notificationPriority;

        NotificationType(int notificationId, int notificationPriority) {
            this.notificationId = notificationId;
            this.notificationPriority = notificationPriority;
        }

        public int getNotificationId() {
            return notificationId;
        }

        public int getNotificationPriority() {
            return notificationPriority;
        }
    }

    /**
     * Plays the profile's text tone as a notification sound, pausing music around it when needed.
     */
    private static class RingtoneThread extends Thread {

        private RingtoneChoice ringtone;
        private Context context;

        public RingtoneThread(final Context context) {
            super("ring tone");
            this.context = context;
        }

        @Override
        public void run() {

            ringtone = new RingtoneChoice(TFService.getTFInstance().getProfile().getTextTonePath(), RingtoneManager.TYPE_NOTIFICATION);
            boolean pausingMusic;
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // Music is paused only when it is playing and the ringer mode is normal.
            pausingMusic = audioManager.isMusicActive() && (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL);
            // The same toggle intent is broadcast before and after the tone, so the second toggle
            // resumes what the first paused.
            Intent intent = new Intent("com.android.music.musicservicecommand.togglepause");

            AppLogger.getInstance().info("NM 1 Pausing Music  = " + pausingMusic);
            if (pausingMusic) {
                context.sendBroadcast(intent);
            }
            try {
                AppLogger.getInstance().info("NM 2 Playing Ringtone");
                // A runtime failure is logged and the thread still reaches the resume step.
                AppConfig.DefaultRingtones.play(ringtone.getRingtone());
            } catch (RuntimeException e) {
                AppLogger.getInstance().log(Level.SEVERE, e.getMessage());
            }
            if (pausingMusic) {

                if (ringtone.getRingtone() != null) {
                    AppLogger.getInstance().info("NM 3 has Ringtone");
                    // Polls every 500 ms until the tone stops; an interrupt is logged and polling
                    // continues.
                    while (ringtone.getRingtone().isPlaying()) {
                        try {
                            Thread.sleep(500);
                            AppLogger.getInstance().info("NM 4 Sleeping Thread for : 500");
                        } catch (InterruptedException e) {
                            AppLogger.getInstance().log(Level.SEVERE, e.getMessage());
                        }
                    }
                }
                AppLogger.getInstance().info("NM 5 Broadcasting Toggle Music Pause");
                // Also reached at once when there is no ringtone, so paused music is resumed right
                // away.
                context.sendBroadcast(intent);
            }
        }
    }

    /**
     * Runs the once-a-second call status ticks on its own looper.
     */
    private static class CallHandlerThread extends HandlerThread implements Handler.Callback {

        /**
         * Message code for a tick; clearCallNotification and the ESTABLISHED check look for it.
         */
        static final int DISPLAY_CALL_STATUS_NOTIFICATION_MESSAGE = 7001;
        private Handler handler;
        /**
         * Starts with no permits; onLooperPrepared releases one once the handler exists.
         */
        private Semaphore looperReady = new Semaphore(0);

        public CallHandlerThread() {
            super("CallHandlerThread");
            // Started in the constructor, so the looper may not be ready when the constructor
            // returns; getHandler waits for it.
            start();
        }

        @Override
        protected void onLooperPrepared() {
            handler = new Handler(getLooper(), this);
            looperReady.release();
        }

        public Handler getHandler() {
            // Waits only while no handler is stored. After the single permit is taken, later calls
            // return the stored handler directly.
            if (handler == null) {
                try {
                    looperReady.acquire();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return handler;
        }

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case DISPLAY_CALL_STATUS_NOTIFICATION_MESSAGE:
                    PTAPICallBase ptapiCallBase = (PTAPICallBase) msg.obj;
                    // The next tick is queued before the status is handled, so the ESTABLISHED
                    // branch sees a pending tick and queues no second one. On TERMINATED,
                    // clearCallNotification removes that tick.
                    if (ptapiCallBase != null) {
                        sendCallStatusMessage(ptapiCallBase);
                    }
                    // Runs on this thread while holding the class lock of the synchronized method.
                    // The contact name comes from onScreenContact when it is known.
                    handleCallStatusNotification(ptapiCallBase, onScreenContact != null ? onScreenContact.getDisplayNameOrAddress() : null);
                    break;
            }
            return true;
        }

        @Override
        public boolean quit() {
            // Drops the stored handler before the looper stops.
            handler = null;
            return super.quit();
        }
    }
}
