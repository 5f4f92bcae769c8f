/*
 * Writes a batch of conversation items to the database and keeps groups, contacts and threads in
 * step with them. For each item, insertConversation normalises the address, finds or creates the
 * group or contact, and decides whether to notify. It then updates any stored item with the same
 * server id or inserts a new one, and finally finds or creates the item's thread and moves that
 * thread's latest item forward. The caller-owned maps gmap, cmap and tmap, and
 * threadCachedTimestamps, are read and filled as caches. Unread counts are refreshed once after
 * the loop.
 */
package app.core;

import android.text.TextUtils;
import android.util.Pair;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

final class ConversationInserter implements BaseDatabase.Task<Pair<Boolean,Boolean>> {

    /**
     * Items are processed in list order, and a failure on one item is logged before the loop moves
     * on to the next.
     */
    List<ConversationItem> list;
    /**
     * Cache from normalised group address to local group id. An entry is added whenever a group id
     * is taken from an item, found or inserted.
     */
    Map<String ,Long> gmap ;
    /**
     * Cache from normalised contact address to its ContactAddressInfo, filled as contacts are
     * found or created.
     */
    Map<String, ContactAddressInfo> cmap;
    /**
     * Notification output list. Items are added when they qualify, and removed again when they are
     * matched by server id or when their insert fails.
     */
    List<ConversationItem> itemList;
    /**
     * When true, an item with a server id is matched against stored items first, so that it is
     * updated rather than inserted.
     */
    boolean onSync;
    /**
     * Cache from thread key (a formatted group address or a contact's E.164 address) to thread id.
     */
    Map<String ,Long> tmap ;
    /**
     * Latest known item timestamp per thread id. It decides whether a thread's latest item moves
     * forward.
     */
    ContactSparseArray threadCachedTimestamps;
    /**
     * When true, the new incoming items collected during the loop are sent to analytics at the
     * end.
     */
    boolean doSync;
    ConversationInserter(List<ConversationItem> list, Map<String ,Long> gmap , Map<String, ContactAddressInfo> cmap, List<ConversationItem> itemList,
                                boolean onSync, Map<String ,Long> tmap, ContactSparseArray threadCachedTimestamps, boolean doSync )
    {
        this.list = list;
        this.gmap = gmap;
        this.cmap = cmap;
        this.itemList = itemList;
        this.onSync = onSync;
        this.tmap = tmap;
        this.threadCachedTimestamps = threadCachedTimestamps;
        this.doSync = doSync;
    }
    @Override
    public Pair<Boolean,Boolean> execute() {
      return insertConversation();
    }

    /**
     * The first value of the returned pair is true when any item met the notification conditions.
     * The second is true when any item had message type 6.
     */
    public Pair<Boolean,Boolean> insertConversation() {
        boolean showNotification = false;
        boolean hasNativeCalls = false;
        // A set is used so that each thread's unread count is recomputed only once, however many
        // items the thread received.
        final Set<Long> threadsToUpdate = new HashSet<Long>();
        final MessagingDatabase db = MessagingDatabase.getInstance();
        List<Pair<ConversationItem,Boolean>> analyticsItemList = new ArrayList<Pair<ConversationItem, Boolean>>();

        for (final ConversationItem item : this.list) {
            ContactAddressInfo contactAddressInfo = null;
            // The whole body for one item sits inside this try, so an exception affects only that
            // item.
            try {
                Preconditions2.check(BuildFlags.DEBUG && item.getAddressType() > 0, "Invalid address type");
                // message types 5 and 6 belong to groups
                final boolean isGroup = (item.getMessageType() == 5) || (item.getMessageType() == 6);
                // Once any item has type 6, this flag stays true for the rest of the loop.
                hasNativeCalls |= (item.getMessageType() == 6);
                String address;
                // A group address gets a leading plus when it has none, e.g. 15551234 becomes
                // +15551234. Individual addresses with address type 1 go through the phone
                // formatter, and all others are kept as given.
                if(isGroup) {
                    if(!item.getAddress().startsWith("+")) {
                        address = "+" + item.getAddress();
                    } else {
                        address = item.getAddress();
                    }
                } else {
                    if (item.getAddressType() == 1) {
                        address = AppConfig.PhoneNumberFormatter.format(item.getAddress());
                    } else {
                        address = item.getAddress();
                    }
                }

                long groupLocalId = item.getGroupLocalId();
                if (isGroup) {
                    // If the item has no group id
                    if(groupLocalId <= 0) {
                        // The cache is tried first. On a miss groupLocalId keeps its non-positive
                        // value, so the database lookup below runs.
                        if (this.gmap.containsKey(address)) {
                            groupLocalId = this.gmap.get(address);
                        }

                        // If we don't find the group on our cache look for it in the db
                        if (groupLocalId <= 0) {
                            final Pair<Long, Boolean> idAndFlag = ContactDataAccess.getIdAndFlagByAddress(address, false);
                            // When the flag is false, the existing id is reused only if it is
                            // positive and the item's server id already exists. Otherwise a new
                            // group row is inserted and cached.
                            if (!idAndFlag.second) {
                                if (idAndFlag.first > 0 && ContactDataAccess.existsExternalId(item.getServerExternalId())) {
                                    groupLocalId = idAndFlag.first;
                                } else {
                                    groupLocalId = db.insertGroup(address, item.getAddressType());
                                    Preconditions2.check(BuildFlags.DEBUG && groupLocalId > 0, "groupLocalId is invalid: " + groupLocalId);
                                    this.gmap.put(address, groupLocalId);
                                }
                            } else {
                                // When the flag is true, the returned id is used as is and cached.
                                groupLocalId = idAndFlag.first;
                                Preconditions2.check(BuildFlags.DEBUG && groupLocalId > 0, "groupLocalId is invalid: " + groupLocalId);
                                this.gmap.put(address, groupLocalId);
                            }
                    }
                        // the item already carries a group id, we store it on our cache
                    } else {
                        this.gmap.put(address, groupLocalId);
                }

                } else {
                    // The cache lookup uses the normalised address, but on a miss
                    // getOrCreateContactWithType receives the raw item address.
                    contactAddressInfo = cmap.get(address);
                    if (contactAddressInfo == null) {
                        contactAddressInfo = ContactDataAccess.getOrCreateContactWithType(item.getAddress(), item.getAddressType());
                    Preconditions2.check(BuildFlags.DEBUG && contactAddressInfo != null, "Invalid contactAddress");

                        // For a contact just fetched that is not address type 1, has no native id
                        // and carries a name, that name is split and saved on the server contact.
                        if (item.getAddressType() != 1
                                && item.getNativeExternalId() <= 0
                                && !TextUtils.isEmpty(item.getName())) {
                            Preconditions2.check(BuildFlags.DEBUG
                                            && item.getDirection() == 1,
                                    "The application can create conversation with and email address");

                            // The last word becomes the last name, and all earlier words joined by
                            // single spaces become the first name. For example, "Ann Marie Lee"
                            // gives firstname "Ann Marie" and lastname "Lee", while a single word
                            // leaves firstname empty.
                            final String[] nameParts = item.getName().split(" ");
                            String firstname = "";
                            final String lastname = nameParts[nameParts.length - 1].trim();
                            for (int i = 0; i < nameParts.length - 1; i++) {
                                firstname += nameParts[i].trim() + " ";
                            }
                            firstname = firstname.trim();
                            db.updateServerContactName(contactAddressInfo.getId(), firstname, lastname);
                    }

                        // The contact is cached whether or not a name was written, so later items
                        // for the same address skip the lookup.
                        this.cmap.put(address, contactAddressInfo);
                }
                    Preconditions2.check(BuildFlags.DEBUG && contactAddressInfo != null,
                            "ContactAddress is null for address " + item.getAddress()
                                    + " and address type " + item.getAddressType());
                    // An individual item without a contact is skipped entirely: nothing is
                    // inserted and no thread is touched.
                    if (contactAddressInfo == null) {
                        continue;
                    }
                    contactAddressInfo.getId();
                }
                // A notification needs direction 1, message state 5, a type other than 6, and
                // permission from PingerNotificationManager. Individuals are checked by E.164
                // address and group id, while groups pass null for the address.
                if (item.getDirection() == 1 &&
                        item.getMessageState() == 5 &&
                        item.getMessageType() != 6 &&
                        PingerNotificationManager.canNotifyForConversation(isGroup ? null : contactAddressInfo.getAddressE164(),
                                groupLocalId)) {
                    showNotification = true;
                    // The item joins the notification list only for methods 3, 4 or 8, or for
                    // methods 1, 5 or 6 when the normalised address is not the string "8". Its
                    // method must also be allowed to display notifications.
                    if ((!"8".equals(address) &&
                            (item.getMethod() == 1 || item
                                    .getMethod() == 5 || item
                                    .getMethod() == 6)) ||
                            item.getMethod() == 4 ||
                            item.getMethod() == 8 ||
                            item.getMethod() == 3) {
                        if (PingerNotificationManager.canDisplayNotificationForMethod(item.getMethod())) {
                            itemList.add(item);
                    }
                }
                }

                long itemId = -1;
                // Try to update conversation right away, if it exists
                // Note: item will be removed from notification if it is handled here
                if (this.onSync && !TextUtils.isEmpty(item.getServerExternalId())) {
                    // A result of -1 counts as no match. Any other id has its stored text, media
                    // url, timestamp and state overwritten in place.
                    itemId = ConversationColumns.getId(db.getConversationItemsByServerId(item.getServerExternalId()));
                    if(itemId != -1) {
                        db.updateConversationItemContent(itemId,item.getMessageText(), item.getMediaUrl(),item.getTimestamp(),item.getMessageState());
                        itemList.remove(item);
                    }
                }

                // collect new incoming items for analytics,
                // skipping the ones already found by their server id
                if (item.getDirection() == 1 &&
                        item.getMessageState() == 5 &&
                        item.getMessageType() != 6 &&
                        itemId == -1) {
                    // group items are always flagged true
                    analyticsItemList.add(new Pair<ConversationItem, Boolean>(item, isGroup ? true : contactAddressInfo.onPinger()));
                }

                // Groups use the formatted raw item address as the thread key, while individuals
                // use the contact's E.164 address.
                String contactAddress;
                if(isGroup) {
                    contactAddress = AppConfig.PhoneNumberFormatter.format(item.getAddress());
                } else {
                    contactAddress = contactAddressInfo.getAddressE164();
                }

                // The id is not stored, we store the item now
                if (itemId == -1) {
                    // itemId is still -1 here only when no stored item matched by server id, so a
                    // matched item is never inserted a second time.
                    itemId = db.insertConversationItem(contactAddress, groupLocalId, item.getMessageText(),
                            item.getTimestamp(), item.getDuration(), item.getMediaUrl(),
                            item.getServerExternalId(), item.getCallId(), item.getNativeExternalId(),
                            item.isConnected(), item.getDirection(), item.getMethod(), item.getMessageState(),
                            item.getSyncState(), item.getMessageType(), item.getErrorCode(), item.getErrorMessage(), item.getLocalVideoPath());

                    if (itemId == -1) //item was not stored
                    {
                        // Without a row id there is nothing to attach to a thread, so the item
                        // leaves the notification list and the thread steps are skipped.
                        itemList.remove(item);
                        continue;
                    }
                }

                // The item gets its database id here, whether that id came from the server id
                // match or from the new insert.
                item.setId(itemId);
                // A miss in the thread cache falls back to a database lookup and, if needed, a new
                // thread.
                Long threadId = this.tmap.get(contactAddress);
                boolean updateItemId = true;
                boolean updateCache = true;

                if (threadId == null) {
                    // The third argument is true for individual items and false for groups.
                    threadId = ContactDataAccess.getIdByAddressOrGroup(contactAddress, groupLocalId,
                            !isGroup);
                    AppLogger.getInstance().info(
                            "Searching for thread " + threadId + " --- " + contactAddress + " gr = " + groupLocalId);
                    // A new thread is created only for a group, or when address checks out as a
                    // valid phone number or short number, or when contactAddress is an unknown
                    // number. Any other address gets no thread.
                    final boolean shouldCreateContactAddress =  isGroup ||
                            (!isGroup && AppConfig.PhoneValidator.isValidPhone(address))
                            || AppConfig.PhoneValidator.isValidShortNumber(address)
                            || AppConfig.ContentValuesHelper.isUnknownNumber(contactAddress);
                    if (threadId <= 0 && shouldCreateContactAddress) {
                        threadId = db.insertThread(contactAddress, groupLocalId, itemId, isGroup);
                        // A new thread starts with this item as its latest, so the item's
                        // timestamp seeds the cache.
                        this.threadCachedTimestamps.put(threadId, item.getTimestamp());
                        AppLogger.getInstance().info(
                                "Inserted thread " + threadId + " --- " + contactAddress + " gr = " + groupLocalId);
                    }
                }

                // A non-positive thread id means no thread was found or created. The item stays
                // stored, but no thread is updated.
                if (threadId > 0) {
                    this.tmap.put(contactAddress, threadId);

                    threadsToUpdate.add(threadId);
                    // If a timestamp is cached, an item at least as new sets updateCache true and
                    // updateItemId false, while an older one sets updateCache false and leaves the
                    // thread alone. For example, with 1000 cached an item at 1200 updates the
                    // thread and one at 900 does not. With nothing cached, both flags stay true.
                    final Long threadTimestamp = (Long) this.threadCachedTimestamps.get(threadId);
                    if (threadTimestamp != null) {
                        updateCache = threadTimestamp <= item.getTimestamp();
                        updateItemId = !updateCache;
                    }

                    if (updateCache && itemId > 0) {
                        // The cached timestamp moves forward only when the database reports that
                        // the update succeeded.
                        if (db.updateThreadLatestItem(threadId, itemId, item.getTimestamp(), updateItemId)) {
                            this.threadCachedTimestamps.put(threadId, item.getTimestamp());
                        }
                    }
                }
            } catch (Throwable e) {
                // The failure is logged, passed to Preconditions2.check with false, and recorded
                // through CrashLog before the next item is handled.
                AppLogger.getInstance().log(Level.SEVERE, "InsertConversation item failed: " + e);
                Preconditions2.check(false, "InsertConversation item failed: " + e);
                CrashLog.logException(e);
            }
        }

        // Runs once after the loop, covering every thread id added while items were processed.
        db.updateThreadUnreadCounts(new ArrayList<Long>(threadsToUpdate));

        // Analytics receives only the new incoming items collected above, and only when doSync is
        // set.
        if(doSync) {
        AnalyticsHelper.LifecycleEvents.trackMessages(analyticsItemList, true);
        }

        return Pair.create(showNotification, hasNativeCalls);
    }
}
