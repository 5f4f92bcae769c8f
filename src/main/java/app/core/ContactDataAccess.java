/*
 * Static data-access facade over the shared MessagingDatabase singleton: most methods check their
 * arguments, fetch MessagingDatabase.getInstance(), wrap the arguments in a small task object and
 * run it through SqliteUtils.runDatabaseTask or runDatabaseTaskWrapped, returning the task's
 * cursor, count, id, flag or model object. In each DebugChecksBase.checkArgument call, the
 * condition after BuildConfig.ENABLE_CHECKS is evaluated only when that flag is true, because of
 * the short-circuiting &&. Bulk writers split their input lists into slices of SLICE_SIZE and run
 * one task per slice. Many writes then post a numeric EventBus event, and some also start the
 * communications or contacts sync services so other components pick up the change. Apart from the
 * slice constant, the class keeps no state between calls; all shared state lives in the database.
 */
package app.core;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Pair;

import com.galvidex.common.store.Preferences;
import com.galvidex.textfree.call.app.TFApplication;
import com.galvidex.textfree.call.app.TFService;
import com.galvidex.textfree.call.contacts.ContactsSyncService;
import com.galvidex.textfree.call.messages.NativeCommunicationsSyncService;
import com.galvidex.textfree.call.messages.PingerCommunicationsService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Has only static members, so it is used without creating instances; every database access goes
 * through MessagingDatabase.getInstance() at the moment of the call.
 */
public class ContactDataAccess {

	/**
	 * Number of items handed to a single database task.
	 */
	private static final int SLICE_SIZE = 200;

	
	public static Cursor queryAll() {
		final MessagingDatabase messagingDatabase = MessagingDatabase.getInstance();
		// LoadCursorTask takes no arguments, so the cursor reflects whatever that task selects at
		// the moment of the call.
		return SqliteUtils.runDatabaseTask(messagingDatabase, new LoadCursorTask());
	}
	
	public static Cursor queryByAddress(String contactAddress) {
		// Passes -1 as conversationId and true for check, so only a non-empty address can satisfy
		// the validation in queryByAddressOrGroup.
		return queryByAddressOrGroup(contactAddress, -1, true);
	}
	
	/**
	 * Returns a conversation thread based on the contactAddress OR by conversationId, based on whichever passed in.
	 */
	public static Cursor queryByAddressOrGroup(String contactAddress, long conversationId, boolean check) {
		// Either a non-empty address or a positive conversationId satisfies the check. With an
		// empty address and conversationId 0 or -1, the condition is false.
		DebugChecksBase.checkArgument(BuildConfig.ENABLE_CHECKS && (!TextUtils.isEmpty(contactAddress) || conversationId > 0), "address or groupId is invalid");

		final MessagingDatabase messagingDatabase = MessagingDatabase.getInstance();
		// Unlike most tasks here, ThreadByAddressQuery also receives the database instance,
		// alongside the address, conversationId and check flag.
		return SqliteUtils.runDatabaseTask(messagingDatabase, new ThreadByAddressQuery(
						messagingDatabase, contactAddress, conversationId, check));
	}

	/**
	 * Returns the id of a conversation thread based on the contactAddress OR by conversationId, based on whichever passed in.
	 */
	public static long getIdByAddressOrGroup(String contactAddress, long conversationId, boolean check) {
		// Same rule as queryByAddressOrGroup: an address alone, a positive id alone, or both will
		// pass.
		DebugChecksBase.checkArgument(BuildConfig.ENABLE_CHECKS && (!TextUtils.isEmpty(contactAddress) || conversationId > 0), "address or groupId is invalid");

		final MessagingDatabase messagingDatabase = MessagingDatabase.getInstance();
		// The task's result is returned as a primitive long; this method does no mapping of a
		// not-found case.
		return SqliteUtils.runDatabaseTask(messagingDatabase, new FindLongValueTask(contactAddress, conversationId, check));
	}

	public static long getNativeIdForConversationItem(long conversationItemId) {
		// Item ids start at 1 for this check, so 0 is rejected here, unlike updateLocalVideoPath
		// and getStateByConversationItem, which accept 0.
		DebugChecksBase.checkArgument(BuildConfig.ENABLE_CHECKS && conversationItemId > 0, "conversationItemId invalid " + conversationItemId);

		final MessagingDatabase messagingDatabase = MessagingDatabase.getInstance();
		return SqliteUtils.runDatabaseTask(messagingDatabase, new GetFirstLongTask(conversationItemId));
	}

	/**
	 * No argument check: the address, the id list and the three need* flags go to
	 * QueryAddressesTask unchanged, so its caller decides which sub-results the cursor contains.
	 */
	public static Cursor queryByAddressAndGroupIds(String contactAddress, List<Long> idsList, boolean needConversationItemCursor, boolean needUnsyncedItems, boolean needContact) {
		final MessagingDatabase messagingDatabase = MessagingDatabase.getInstance();
		return SqliteUtils.runDatabaseTask(messagingDatabase, new QueryAddressesTask(contactAddress, idsList,
						needConversationItemCursor, needUnsyncedItems, needContact));
	}
	
	public static Cursor queryByExternalAddress(String external) {
		// The external string is not checked here, so an empty or null value reaches
		// QueryByStringTask unchanged.
		return SqliteUtils.runDatabaseTask(MessagingDatabase.getInstance(), 
			new QueryByStringTask(external));
	}

	public static AccountContact getContactByE164(final String contactAddressForSearch) {

		// The search key must be non-empty. The returned AccountContact comes straight from
		// GetContactByE164Task.
		DebugChecksBase.checkArgument(BuildConfig.ENABLE_CHECKS && !TextUtils.isEmpty(contactAddressForSearch), "addressE164 cannot be null or empty");

        final MessagingDatabase messagingDatabase = MessagingDatabase.getInstance();
        return SqliteUtils.runDatabaseTask(messagingDatabase,
                new GetContactByE164Task(contactAddressForSearch));
    }
	
	public static Integer countAll() {
		// Both counters return a boxed Integer exactly as the task produced it.
		return SqliteUtils.runDatabaseTask(MessagingDatabase.getInstance(), new CountAllTask());
	}

	public static Integer countContacts() {
		return SqliteUtils.runDatabaseTask(MessagingDatabase.getInstance(), new CountTask());
	}
	
	public static Cursor queryByExternalId(String externalId) {
		// Two externalId helpers share the same non-empty check: one returns a cursor, the other
		// only whether a match exists.
		DebugChecksBase.checkArgument(BuildConfig.ENABLE_CHECKS && !TextUtils.isEmpty(externalId), "external id cannot be null or empty");

		final MessagingDatabase messagingDatabase = MessagingDatabase.getInstance();
		return SqliteUtils.runDatabaseTask(messagingDatabase, new ConversationByServerIdQuery(messagingDatabase, externalId));
	}

	/**
	 * The boolean comes from ExistsExternalIdTask, so callers can test for existence without
	 * opening a cursor.
	 */
	public static boolean existsExternalId(String externalId) {
		DebugChecksBase.checkArgument(BuildConfig.ENABLE_CHECKS && !TextUtils.isEmpty(externalId), "external id cannot be null or empty");
		return SqliteUtils.runDatabaseTask(MessagingDatabase.getInstance(), new ExistsExternalIdTask(externalId));
	}
	
	public static String getAddressForConversationItem(long conversationItemId) {
		// Resolves the address string for one conversation item; the id must be positive.
		DebugChecksBase.checkArgument(BuildConfig.ENABLE_CHECKS && conversationItemId > 0, "conversationItemId is invalid: " + conversationItemId);

		final MessagingDatabase messagingDatabase = MessagingDatabase.getInstance();
		return SqliteUtils.runDatabaseTask(messagingDatabase,
                new GetAddressForConversationItemTask(conversationItemId));
    }
	
	public static Cursor queryPagedByAddress(String contactAddress, boolean isSingleAddress, long conversationId, int start, int limit) {
		// All three checks must hold. For example, start 0 with limit 50 passes, while limit 0 or
		// start -1 fails.
		DebugChecksBase.checkArgument(BuildConfig.ENABLE_CHECKS && !TextUtils.isEmpty(contactAddress), "addressId is invalid ");
		DebugChecksBase.checkArgument(BuildConfig.ENABLE_CHECKS && start >= 0, "start position is invalid: " + start);
		DebugChecksBase.checkArgument(BuildConfig.ENABLE_CHECKS && limit > 0, "limit is invalid: " + limit);

		final MessagingDatabase messagingDatabase = MessagingDatabase.getInstance();
		// QueryPagedByAddressTask takes conversationId as its last argument, whereas
		// QueryPagedByAddressAndGroupTask below takes it second; keep each constructor's order
		// when editing.
		return SqliteUtils.runDatabaseTask(messagingDatabase, new QueryPagedByAddressTask(contactAddress,
						isSingleAddress, start, limit, conversationId));
	}
	
	public static Cursor queryPagedByAddressAndGroup(String contactAddress, long conversationId, boolean isSingleAddress, int start, int limit) {
		// Same checks as queryPagedByAddress. The conversationId itself is not validated and is
		// forwarded as given.
		DebugChecksBase.checkArgument(BuildConfig.ENABLE_CHECKS && !TextUtils.isEmpty(contactAddress), "addressId is invalid");
		DebugChecksBase.checkArgument(BuildConfig.ENABLE_CHECKS && start >= 0, "start position is invalid: " + start);
		DebugChecksBase.checkArgument(BuildConfig.ENABLE_CHECKS && limit > 0, "limit is invalid: " + limit);

		final MessagingDatabase messagingDatabase = MessagingDatabase.getInstance();
		return SqliteUtils.runDatabaseTask(messagingDatabase, new QueryPagedByAddressAndGroupTask(contactAddress,
						conversationId, isSingleAddress, start, limit));
	}

	public static Cursor queryByAddressId(String contactAddress) {
		// A non-empty address is required before SystemConversationsQuery is built with the
		// database and that address.
		DebugChecksBase.checkArgument(BuildConfig.ENABLE_CHECKS && !TextUtils.isEmpty(contactAddress), "addressId is invalid");
		final MessagingDatabase messagingDatabase = MessagingDatabase.getInstance();
		return SqliteUtils.runDatabaseTask(MessagingDatabase.getInstance(), new SystemConversationsQuery(messagingDatabase, contactAddress)); 
	}
	
	public static Cursor queryByMethod(byte type, boolean read) {
		// Neither type nor read is checked here; both go straight into TypedFlagQuery.
		return SqliteUtils.runDatabaseTask(MessagingDatabase.getInstance(), 
			new TypedFlagQuery(type, read));
	}
	
	public static Cursor queryBySyncState(byte type, byte syncState, boolean isSingleAddress) {
		// Shorthand for queryBySyncStates with viewStateFilter 0, useViewStateFilter false and
		// includeAllPending false, so no view-state filtering is requested.
		return queryBySyncStates(type, syncState, isSingleAddress, (byte)0, false, false);
	}
	
	public static Cursor queryBySyncStates(byte type, byte syncState, boolean isSingleAddress, byte viewStateFilter, boolean useViewStateFilter, boolean includeAllPending) {
		// Only syncState is validated, and it must be positive. The type and the view-state
		// options reach ConversationItemsQuery unchecked.
		DebugChecksBase.checkArgument(BuildConfig.ENABLE_CHECKS && syncState > 0, "syncState is invalid: " + syncState);
		return SqliteUtils.runDatabaseTask(MessagingDatabase.getInstance(), 
			new ConversationItemsQuery(isSingleAddress, type, syncState, viewStateFilter, useViewStateFilter, includeAllPending));
	}

	public static Cursor queryNativeItems() {
		// Also used by insertConversationItemsWithNotify, which hands this cursor to the
		// stacked-notification display.
		return SqliteUtils.runDatabaseTask(MessagingDatabase.getInstance(), 
			new ThreadListQuery());
	}
	
	public static Cursor queryByMessageStates(byte type, byte[] messageState) {
		// The array must hold at least one state and type must be positive; both checks run only
		// when ENABLE_CHECKS is set.
		DebugChecksBase.checkArgument(BuildConfig.ENABLE_CHECKS && messageState.length > 0, "messageState is invalid: " + messageState);
		DebugChecksBase.checkArgument(BuildConfig.ENABLE_CHECKS && type > 0, "method is invalid: " + type);

		return SqliteUtils.runDatabaseTask(MessagingDatabase.getInstance(), new TypedIdsQuery(type, messageState));
	}

	public static Cursor queryByMethodType(byte method) {
		// The method byte must be positive.
		DebugChecksBase.checkArgument(BuildConfig.ENABLE_CHECKS && method > 0, "method is invalid: " + method);

		return SqliteUtils.runDatabaseTask(MessagingDatabase.getInstance(), new CursorByTypeTask(method));
	}
	
	public static Cursor queryByGroupId(long groupId) {
		// groupId must be positive.
		DebugChecksBase.checkArgument(BuildConfig.ENABLE_CHECKS && groupId > 0, "groupId is invalid: " + groupId);

		return SqliteUtils.runDatabaseTask(MessagingDatabase.getInstance(), new CursorByIdTask(groupId));
	}
	
	public static int countByGroupId(long groupId) {
		// The count comes back as a primitive int from CountMessagesTask.
		DebugChecksBase.checkArgument(BuildConfig.ENABLE_CHECKS && groupId > 0, "groupId is invalid: " + groupId);

		return SqliteUtils.runDatabaseTask(MessagingDatabase.getInstance(), new CountMessagesTask(groupId));
	}
	
	public static int countUnreadItemsNative() {
		// FirstIntValueTask takes no arguments; its int is returned as is.
		return SqliteUtils.runDatabaseTask(MessagingDatabase.getInstance(), new FirstIntValueTask());
	}
	
	public static long getIdByAddress(String address) {
		// Reuses the non-creating lookup chain, so a missing address yields null here rather than
		// a new row.
		final ContactAddressInfo contact = getContactByAddress(address);
		// Falls back to -1 when no contact exists. For example, an unknown address gives -1, while
		// a stored one gives its row id.
		return contact != null ? contact.getId() : -1l;
	}
	
	public static ContactAddressInfo getContactByAddressAndName(String contactAddress, String contactName) {
		// Address and name must both be non-empty and must differ. For example, address "123" with
		// name "123" fails the third check.
		DebugChecksBase.checkArgument(BuildConfig.ENABLE_CHECKS && !TextUtils.isEmpty(contactAddress), "contactAddress is empty or null");
		DebugChecksBase.checkArgument(BuildConfig.ENABLE_CHECKS && !TextUtils.isEmpty(contactName), "contactName is empty or null");
		DebugChecksBase.checkArgument(BuildConfig.ENABLE_CHECKS && !TextUtils.equals(contactName, contactAddress), "contactName and address are equal");

		final MessagingDatabase messagingDatabase = MessagingDatabase.getInstance();
		return SqliteUtils.runDatabaseTask(messagingDatabase, new ContactLookupTask(contactAddress, contactName));
	}

	public static ContactAddressInfo getContactByAddressAndNativeId(String contactAddress, long nativeAddressId) {
		DebugChecksBase.checkArgument(BuildConfig.ENABLE_CHECKS && !TextUtils.isEmpty(contactAddress), "address is empty or null");
		// Besides a non-empty address, the native address id must be positive.
		DebugChecksBase.checkArgument(BuildConfig.ENABLE_CHECKS && nativeAddressId > 0, "nativeAddressId is invalid " + nativeAddressId);

		final MessagingDatabase messagingDatabase = MessagingDatabase.getInstance();
		return SqliteUtils.runDatabaseTask(messagingDatabase, new ContactByNameTask(contactAddress, nativeAddressId));
	}
	
	public static ContactAddressInfo getContactByAddress(final String contactAddressString) {
		// Lookup with create set to false.
		return getContactByAddressWithFlag(contactAddressString, false);
	}
	
	public static ContactAddressInfo getContactByAddressWithFlag(final String contactAddressString, boolean create) {
		// Forwards create and fixes the third flag, both, to false.
		return queryContactByAddress(contactAddressString, create, false);
	}
	
	public static ContactAddressInfo queryContactByAddress(String address, boolean create, boolean both) {
		// All three public address lookups above end here, so this is the one place where the
		// non-empty address check applies to them.
		DebugChecksBase.checkArgument(BuildConfig.ENABLE_CHECKS && !TextUtils.isEmpty(address), "address is empty or null");

		final MessagingDatabase messagingDatabase = MessagingDatabase.getInstance();
        // ContactByAddressTask receives create and both unchanged; whether a row may be inserted
        // depends on create.
        return SqliteUtils.runDatabaseTask(messagingDatabase, new ContactByAddressTask(address, create, both));
    }
	
	static ContactAddressInfo findContactByAddressAndName(String contactAddress, String contactName, String[] uri) {
		// Package-private shortcut that always passes false for both trailing flags of
		// queryContact.
		return queryContact(contactAddress, contactName, uri, false, false);
	}
	
	/**
	 * Unlike the public lookups, this calls MessagingDatabase query methods directly instead of
	 * wrapping them in a database task, so callers choose the context it runs in.
	 */
	static ContactAddressInfo queryContact(String address, String name, String[] values, boolean last, boolean third) {
		Cursor cursor = null;
		// The address is normalized once, so both branches below search with the same form of the
		// number.
		final String nAddress = AppConfig.ContentValuesHelper.normalize(address);
		try {
			// A null or empty name drops the name filter and searches by the normalized address
			// alone.
			if (!TextUtils.isEmpty(name)) {
				cursor = MessagingDatabase.getInstance().queryContactAddressesByE164AndName(nAddress, name, values, last, third);
			}
			else {
				cursor = MessagingDatabase.getInstance().queryContactAddressesByE164(nAddress, values, last, third);
			}

			// Only the first row is used. A null cursor or an empty result returns null.
			if ((cursor != null) && cursor.moveToFirst()) {
				return new ContactAddressInfo(cursor);
			}
			return null;
		}
		finally {
			// The finally block runs after the return value has been built, so the cursor is
			// closed on the found path, the not-found path and any exception.
			SqliteUtils.closeQuietly(cursor);
		}
	}
	
	/**
	 * Tries two lookups in order and returns the first hit, or null when neither matches.
	 */
	static ContactAddressInfo findContactOrNative(String contactAddress, String[] uri, long nativeAddressId) {
		Cursor runnable = null;
		Cursor task = null;
		final String nAddress = AppConfig.ContentValuesHelper.normalize(contactAddress);
		try {
			final MessagingDatabase messagingDatabase = MessagingDatabase.getInstance();

			// First attempt: match on the native address using the normalized value.
			runnable = messagingDatabase.getContactAddressesByNativeAddress(nAddress, uri);
			if ((runnable != null) && runnable.moveToFirst()) {
				return new ContactAddressInfo(runnable);
			}

			// Reached only when the first query gave no row. The second query adds the
			// nativeAddressId to the normalized address.
			task = messagingDatabase.getContactAddressByE164AndNativeAddress(nAddress, uri, nativeAddressId);
			if ((task != null) && task.moveToFirst()) {
				return new ContactAddressInfo(task);
			}
			return null;
		}
		finally {
			// Both cursors are closed on every exit. When the first lookup succeeds, the second
			// cursor is still null at this point.
			SqliteUtils.closeQuietly(runnable);
			SqliteUtils.closeQuietly(task);
		}
	}

	public static ContactAddressInfo getContactByAddressId(long id) {
		// Ids start at 1 for this check, so 0 and negatives fail.
		DebugChecksBase.checkArgument(BuildConfig.ENABLE_CHECKS && id > 0, "invalid contactAddressId " + id);

		final MessagingDatabase messagingDatabase = MessagingDatabase.getInstance();
		return SqliteUtils.runDatabaseTask(messagingDatabase, new ContactByIdTask(id));
	}
	
	public static Cursor queryByContactId(long id) {
		// Delegates with the flag set to false.
		return queryByContactIdWithFlag(id, false);
	}
	
	public static Cursor queryByContactIdWithFlag(long id, boolean flag) {
		// The id must be positive. The flag is passed unchanged into ContactDetailsQuery together
		// with the database instance.
		DebugChecksBase.checkArgument(BuildConfig.ENABLE_CHECKS && id > 0, "id is invalid: " + id);

		final MessagingDatabase messagingDatabase = MessagingDatabase.getInstance();
		return SqliteUtils.runDatabaseTask(messagingDatabase, new ContactDetailsQuery(messagingDatabase, id, flag));
	}
	
	public static Cursor queryByConversationId(long id) {
		// The id must be positive before ContactByIdCursorQuery is built.
		DebugChecksBase.checkArgument(BuildConfig.ENABLE_CHECKS && id > 0, "id is invalid: " + id);

		final MessagingDatabase messagingDatabase = MessagingDatabase.getInstance();
		return SqliteUtils.runDatabaseTask(messagingDatabase,
                new ContactByIdCursorQuery(messagingDatabase, id));
	}
	
	public static Cursor queryByName(String contactName) {
		// A non-empty name is required before ContactByNameCursorQuery is built.
		DebugChecksBase.checkArgument(BuildConfig.ENABLE_CHECKS && !TextUtils.isEmpty(contactName), "id is invalid: " + contactName);

		final MessagingDatabase messagingDatabase = MessagingDatabase.getInstance();
		return SqliteUtils.runDatabaseTask(messagingDatabase, new ContactByNameCursorQuery(messagingDatabase, contactName));
	}
	
	public static Cursor queryByTag(String tag) {
		// A non-empty tag is required. Despite the method name, it is handed to
		// ContactDetailsByNameQuery.
		DebugChecksBase.checkArgument(BuildConfig.ENABLE_CHECKS && !TextUtils.isEmpty(tag), "id is invalid: " + tag);

		final MessagingDatabase messagingDatabase = MessagingDatabase.getInstance();
		return SqliteUtils.runDatabaseTask(messagingDatabase, new ContactDetailsByNameQuery(messagingDatabase, tag));
	}
	
	public static Cursor queryByThreadId(long id) {
		// The id must be positive before ConversationCursorQuery is built.
		DebugChecksBase.checkArgument(BuildConfig.ENABLE_CHECKS && id > 0, "id is invalid: " + id);

		final MessagingDatabase messagingDatabase = MessagingDatabase.getInstance();
		return SqliteUtils.runDatabaseTask(messagingDatabase, 
			new ConversationCursorQuery(messagingDatabase, id));
	}
	
	public static Cursor queryByContactAddress(String contactAddress) {
		// A non-empty address is required before ConversationByAddressQuery is built.
		DebugChecksBase.checkArgument(BuildConfig.ENABLE_CHECKS && !TextUtils.isEmpty(contactAddress), "contact address is empty");

		final MessagingDatabase messagingDatabase = MessagingDatabase.getInstance();
		return SqliteUtils.runDatabaseTask(messagingDatabase, new ConversationByAddressQuery(messagingDatabase, contactAddress));
	}
	
	public static ContactAddressInfo getOrCreateContact(final String contactAddressE164) {
		byte type;
		// Picks the address type from the number: a mobile number gets type 1, and any other
		// value, including one the validator rejects, gets type 4.
		if(AppConfig.PhoneValidator.isMobileNumber(contactAddressE164)) {
			type = (byte) 1;
		} else {
			type = (byte) 4;
		}

		// The chosen type is then handled exactly as a caller-supplied type would be.
		return getOrCreateContactWithType(contactAddressE164, type);
	}
	
	public static ContactAddressInfo getOrCreateContactWithType(final String contactAddress, byte addressType) {
		// Only the address is checked; addressType goes to GetOrCreateTypedAddressTask as given.
		DebugChecksBase.checkArgument(BuildConfig.ENABLE_CHECKS && !TextUtils.isEmpty(contactAddress), "address is empty or null");

		final MessagingDatabase messagingDatabase = MessagingDatabase.getInstance();
		return SqliteUtils.runDatabaseTask(messagingDatabase, new GetOrCreateTypedAddressTask(contactAddress, addressType));
	}

	public static ContactAddressInfo getOrCreateContactWithName(final String contactAddress, String name) {
		DebugChecksBase.checkArgument(BuildConfig.ENABLE_CHECKS && !TextUtils.isEmpty(contactAddress), "address is empty or null");
		// Unlike getOrCreateContactWithType, this variant requires a non-empty name and passes no
		// type.
		DebugChecksBase.checkArgument(BuildConfig.ENABLE_CHECKS && !TextUtils.isEmpty(name), "contactName is empty or null");

		final MessagingDatabase messagingDatabase = MessagingDatabase.getInstance();
		return SqliteUtils.runDatabaseTask(messagingDatabase, new GetOrCreateAddressTask(contactAddress, name));
	}
	
	public static Cursor queryAllPending() {
		return SqliteUtils.runDatabaseTask(MessagingDatabase.getInstance(), 
			new PendingConversationsQuery());
	}
	
	public static Cursor queryGroupMembers(String contactAddress, long groupId, boolean isSingleAddress) {
		// Either a non-empty address or a positive groupId is enough. The isSingleAddress flag is
		// forwarded to ConversationSummaryQuery.
		DebugChecksBase.checkArgument(BuildConfig.ENABLE_CHECKS && (!TextUtils.isEmpty(contactAddress) || groupId > 0), "group_id or addressE164 are invalid");

		return SqliteUtils.runDatabaseTask(MessagingDatabase.getInstance(), 
			new ConversationSummaryQuery(isSingleAddress, contactAddress, groupId));
	}
	
	public static Cursor queryByServerSyncState(byte type, byte syncState, boolean ascending) {
		// Only type is validated, and it must be positive. syncState and ascending are passed
		// through as given.
		DebugChecksBase.checkArgument(BuildConfig.ENABLE_CHECKS && type > 0, "serverSyncState is invalid: " + type);

		return SqliteUtils.runDatabaseTask(MessagingDatabase.getInstance(), new QueryByTypesTask(type, syncState, ascending));
	}
	
	public static Cursor queryAllGroups() {
		// The no-argument cursor queries below differ only in the task they run; each returns that
		// task's cursor unchanged.
		return SqliteUtils.runDatabaseTask(MessagingDatabase.getInstance(), 
			new GetAllCursorTask());
	}	
	
	public static Cursor queryAllActive() {
		return SqliteUtils.runDatabaseTask(MessagingDatabase.getInstance(), 
			new GetSecondCursorTask());
	}

	public static Cursor queryAllWithSync() {
		return SqliteUtils.runDatabaseTask(MessagingDatabase.getInstance(), 
			new QueryPendingTask());
	}

	public static Cursor queryAllJoined() {
		final MessagingDatabase messagingDatabase = MessagingDatabase.getInstance();
		// QueryTypeOneTask and QueryTypeTwoTask are the only no-argument tasks here that also
		// receive the database instance.
		return SqliteUtils.runDatabaseTask(messagingDatabase, new QueryTypeOneTask(messagingDatabase));
	}

	public static Cursor queryAllMembers() {
		final MessagingDatabase messagingDatabase = MessagingDatabase.getInstance();
		return SqliteUtils.runDatabaseTask(messagingDatabase, new QueryTypeTwoTask(messagingDatabase));
	}

	
	public static Long getNativeItemIdByMethod(byte method) {
		// Accepts only method values 5, 6 and 7; for example, 4 and 8 both fail the check.
		DebugChecksBase.checkArgument(BuildConfig.ENABLE_CHECKS && method > 4 && method <= 7, 
				"method should only be used for native items: " + method);

		// GetFirstLongOrZeroTask receives the method byte, and its boxed Long is returned
		// directly.
		return SqliteUtils.runDatabaseTask(MessagingDatabase.getInstance(), new GetFirstLongOrZeroTask(method));
	}
	
	public static Long getLatestId() {
		// mergeAddresses uses this value as the starting id for its first merge pass.
		return SqliteUtils.runDatabaseTask(MessagingDatabase.getInstance(), 
			new GetLatestIdTask());
	}
	
	public static Long getMaxId() {
		return SqliteUtils.runDatabaseTask(MessagingDatabase.getInstance(), 
			new GetMaxIdTask());
	}
	
	public static Cursor queryByState(byte state) {
		// The state must be positive.
		DebugChecksBase.checkArgument(BuildConfig.ENABLE_CHECKS && state > 0, "state is invalid: " + state);

		return SqliteUtils.runDatabaseTask(MessagingDatabase.getInstance(), 
			new QueryByTypeTask(state));
	}
	
	public static JsonStore getUserInfo(String userId) {
		// Looks up the stored JsonStore for one user id. updateUserInfoForUser reads it here
		// before writing it back through saveUserInfo.
		DebugChecksBase.checkArgument(BuildConfig.ENABLE_CHECKS && !TextUtils.isEmpty(userId), "userId is empty or null");

		final MessagingDatabase messagingDatabase = MessagingDatabase.getInstance();
		return SqliteUtils.runDatabaseTask(messagingDatabase, new GetNameForAddressTask(userId));
	}
	
	public static int countUnsynced() {
		// GetIntTask takes no arguments; its int is returned as the unsynced count.
		return SqliteUtils.runDatabaseTask(MessagingDatabase.getInstance(), 
			new GetIntTask());
	}
	
	public static List<ConversationSummary> getAllLists() {
		// Returns the list built by GetAllListsTask.
		return SqliteUtils.runDatabaseTask(MessagingDatabase.getInstance(), 
			new GetAllListsTask());
	}
	
    public static int countUnreadItems() {
		// GetCountTask takes no arguments; its int is returned unchanged.
		return SqliteUtils.runDatabaseTask(MessagingDatabase.getInstance(), 
			new GetCountTask());
    }
	
	public static ConversationSummary getLatestItem() {
		// Returns the single ConversationSummary produced by GetLatestItemTask.
		return SqliteUtils.runDatabaseTask(MessagingDatabase.getInstance(), 
			new GetLatestItemTask());
	}

	public static Cursor queryByGroupIdWithFlag(long groupId, boolean customOrdering) {
		// groupId must be positive. customOrdering is forwarded to QueryByIdTask as given.
		DebugChecksBase.checkArgument(BuildConfig.ENABLE_CHECKS && groupId > 0, "groupdId is invalid: " + groupId);

		return SqliteUtils.runDatabaseTask(MessagingDatabase.getInstance(), 
				new QueryByIdTask(groupId, customOrdering));
	}

	public static long getTotalCount(List<Long> idsList) {
		// Requires a non-null, non-empty id list; the long result comes from
		// FindFirstMatchingIdTask.
		DebugChecksBase.checkArgument(BuildConfig.ENABLE_CHECKS && (idsList != null) && (idsList.size() > 0), "groupdIds is invalid");

		return SqliteUtils.runDatabaseTask(MessagingDatabase.getInstance(), 
               		new FindFirstMatchingIdTask(idsList));
	}
	
	public static Map<String, Long> getAddressToIdMap() {
		// Returns the String-to-Long map built by GetNameIdMapTask.
		return SqliteUtils.runDatabaseTask(MessagingDatabase.getInstance(), 
			new GetNameIdMapTask());
	}
	
	public static List<Pair<Long, String>> getGroupAddressPairs(List<Long> groupIds) {
		// Requires a non-null, non-empty group id list; each result pair is built by
		// QueryPairsTask.
		DebugChecksBase.checkArgument(BuildConfig.ENABLE_CHECKS && (groupIds != null) && (groupIds.size() > 0), "groupIds argument is not valid");

		return SqliteUtils.runDatabaseTask(MessagingDatabase.getInstance(), new QueryPairsTask(groupIds));
	}
	
	public static long getGroupIdByAddress(String address) {
		// Calls the pair lookup with flag true and keeps only the Long half, which is unboxed to
		// long on return.
		return getIdAndFlagByAddress(address, true).first;
	}
	
	public static Pair<Long, Boolean> getIdAndFlagByAddress(String address, boolean flag) {
		// Only the address is checked. The flag goes to GetIdAndFlagByAddressTask, and both halves
		// of the pair come back to the caller.
		DebugChecksBase.checkArgument(BuildConfig.ENABLE_CHECKS && !TextUtils.isEmpty(address), "address should not be empty");

		final MessagingDatabase messagingDatabase = MessagingDatabase.getInstance();
		return SqliteUtils.runDatabaseTask(messagingDatabase, new GetIdAndFlagByAddressTask(address, flag));
	}

	public static int countPending() {
		final MessagingDatabase messagingDatabase = MessagingDatabase.getInstance();
		// The pending count comes back as a primitive int from CountPendingTask.
		return SqliteUtils.runDatabaseTask(messagingDatabase, new CountPendingTask());
	}
	
	static int countNonNative() {
		// Package-private counter run through GetSecondCountTask.
		return SqliteUtils.runDatabaseTask(MessagingDatabase.getInstance(), 
			new GetSecondCountTask());
	}

	/**
	 * Returns list of all contact addresses from Messaging DB.
	 */
	public static List<ContactAddressInfo> getAllContacts() {
		// GetAllAddressesTask builds the list; no filter arguments are passed.
		return SqliteUtils.runDatabaseTask(MessagingDatabase.getInstance(), new GetAllAddressesTask());
	}

	/**
	 * @return true if an address was updated, otherwise false.
	 */
	public static boolean updateConversationAddresses(long dbThreadId, String second, String firstRemoved) {

		// The thread id must be positive; the two address strings are not checked.
		DebugChecksBase.checkArgument(BuildConfig.ENABLE_CHECKS && dbThreadId > 0, "threadId is invalid: " + dbThreadId);

		final MessagingDatabase messagingDatabase = MessagingDatabase.getInstance();
		final boolean hasUpdatedAddress = SqliteUtils.runDatabaseTask(messagingDatabase, new UpdateConversationAddressesTask(
				dbThreadId, second, firstRemoved));
        // Event 3021 is posted only when the task reports a change, so a no-op update triggers no
        // listeners.
        if (hasUpdatedAddress) {
            EventBus.getInstance().post(3021);
        }
        return hasUpdatedAddress;
	}

	/**
	 * Updates the picture versions of the local contacts.
	 * @param pictureVersionToBeUpdated array of picture versions to be updated. Must contain non-empty array.
	 */
	public static void updatePictureVersions(List<Pair<Long, Integer>> pictureVersionToBeUpdated) {
		// Requires at least one id/version pair.
		DebugChecksBase.checkArgument(BuildConfig.ENABLE_CHECKS && (pictureVersionToBeUpdated != null) && (pictureVersionToBeUpdated.size() > 0),
				"pictureVersionToBeUpdated is null or empty");

		final MessagingDatabase messagingDatabase = MessagingDatabase.getInstance();
		SqliteUtils.runDatabaseTaskWrapped(messagingDatabase, new UpdatePictureVersionsTask(pictureVersionToBeUpdated));
		// Event 3010 is posted after every call, whether or not any row changed.
		EventBus.getInstance().post(3010);
	}

	/**
	 * Updates the contact names for the local contacts. All the input arguments must have the same size.
	 *
	 * @param nativeContactIdsList list of native identifiers to be updated
	 * @param namesList list of name pairs
	 * @param stateList list of corresponding sync states
	 */
	public static void updateContactNames(List<Long> nativeContactIdsList, List<Pair<String, String>> namesList, List<Byte> stateList) {
		DebugChecksBase.checkArgument(BuildConfig.ENABLE_CHECKS && (nativeContactIdsList != null) && (nativeContactIdsList.size() > 0),
				"nativeContactIds is null or empty");
		DebugChecksBase.checkArgument(BuildConfig.ENABLE_CHECKS && (namesList != null) && (namesList.size() > 0),
				"names is null or empty");
		DebugChecksBase.checkArgument(BuildConfig.ENABLE_CHECKS && (stateList != null) && (stateList.size() > 0),
				"syncStates is null or empty");

		// The three lists are matched by index, so all three must be the same length. For example,
		// 3 ids need exactly 3 name pairs and 3 states.
		DebugChecksBase.checkArgument(BuildConfig.ENABLE_CHECKS && nativeContactIdsList.size() == namesList.size(),
				"nativeContactIds, names should have the equal size");
		DebugChecksBase.checkArgument(BuildConfig.ENABLE_CHECKS && nativeContactIdsList.size() == stateList.size(),
				"nativeContactIds, syncStates should have the equal size");

		final MessagingDatabase messagingDatabase = MessagingDatabase.getInstance();
		// UpdateContactNamesTask takes the state list before the names list, which differs from
		// this method's parameter order.
		SqliteUtils.runDatabaseTaskWrapped(messagingDatabase, new UpdateContactNamesTask(
				nativeContactIdsList, stateList, namesList));
		// Event 3011 is posted unconditionally once the update task has run.
		EventBus.getInstance().post(3011);
	}

	/**
	 * Updates the organization names for the local contacts. All the input arguments must have the same size.
	 *
	 * @param nativeContactIdsList list of native identifiers to be updated
	 * @param organizationNamesList list of organization names
	 */
	public static void updateOrganizationNames(List<Long> nativeContactIdsList, List<String> organizationNamesList) {
		DebugChecksBase.checkArgument(BuildConfig.ENABLE_CHECKS && (nativeContactIdsList != null) && (nativeContactIdsList.size() > 0),
				"nativeContactIds is null or empty");
		DebugChecksBase.checkArgument(BuildConfig.ENABLE_CHECKS && (organizationNamesList != null) && (organizationNamesList.size() > 0),
				"organizationNames is null or empty");

		// Ids and organization names are paired by index, so the lists must be the same length.
		DebugChecksBase.checkArgument(BuildConfig.ENABLE_CHECKS && nativeContactIdsList.size() == organizationNamesList.size(),
				"nativeContactIds, organizationNames should have the equal size");

		final MessagingDatabase messagingDatabase = MessagingDatabase.getInstance();
		SqliteUtils.runDatabaseTaskWrapped(messagingDatabase, new UpdateOrganizationNamesTask(
				nativeContactIdsList, organizationNamesList));
		// Event 3028 is posted unconditionally after the task.
		EventBus.getInstance().post(3028);
	}

	/**
	 * Updates address value (identified by {@code addressE164Id}) with a new {@code updatedAddressValue}.
	 *
	 * @param addressE164Id         id of address to be updated.
	 * @param updatedAddressValue   updated (new) address value.
	 * @return                      {@code true} if the update done, otherwise {@code false}.
	 */
	public static boolean updateAddressValue(String addressE164Id, String updatedAddressValue) {
		// Only the id being replaced is checked. updatedAddressValue reaches
		// UpdateAddressValueTask as given.
		DebugChecksBase.checkArgument(BuildConfig.ENABLE_CHECKS && !TextUtils.isEmpty(addressE164Id), "addressE164 is invalid");

		final MessagingDatabase messagingDatabase = MessagingDatabase.getInstance();
		return SqliteUtils.runDatabaseTask(messagingDatabase, new UpdateAddressValueTask(addressE164Id, updatedAddressValue));
	}

	public static String getCarrierInfo(String contactAddress) {
		// The address must be non-empty. The carrier string is whatever GetCarrierInfoTask
		// returns.
		DebugChecksBase.checkArgument(BuildConfig.ENABLE_CHECKS && !TextUtils.isEmpty(contactAddress),
				"Cannot get carrier info for an empty address");

		final MessagingDatabase messagingDatabase = MessagingDatabase.getInstance();
		return SqliteUtils.runDatabaseTask(messagingDatabase, new GetCarrierInfoTask(contactAddress));
	}

	/**
	 * Marks the address as on-net onto the database. The lists must have the same size.
	 *
	 * @param e164AddressesIds list of ids for E164 addresses
	 * @param pingerServerAddressList list of server addresses
	 */
	public static void updateOnnetAddresses(List<Long> e164AddressesIds, List<ServerAddress> pingerServerAddressList) {
		DebugChecksBase.checkArgument(BuildConfig.ENABLE_CHECKS && (e164AddressesIds != null) && (e164AddressesIds.size() > 0),
				"idList is empty or null");
		DebugChecksBase.checkArgument(BuildConfig.ENABLE_CHECKS && (pingerServerAddressList != null) && (pingerServerAddressList.size() > 0),
				"pingerServerAddresses is empty or null");
		// The two lists are paired by position, so they must be the same length for the slices to
		// line up.
		DebugChecksBase.checkArgument(BuildConfig.ENABLE_CHECKS && (e164AddressesIds.size() == pingerServerAddressList.size()),
				"e164OnnetPairList and idList do not have the same size");

		// Both lists are cut with the same slice size, so slice i of ids matches slice i of
		// addresses. For example, 250 entries give slices of 200 and 50 in each list.
		final List<List<Long>> pingerIdSecondsParts = AppConfig.listPartitioner.partition(e164AddressesIds, SLICE_SIZE);
		final List<List<ServerAddress>> partitionedAddressList = AppConfig.listPartitioner.partition(pingerServerAddressList, SLICE_SIZE);
		// The loop runs over the id slices and indexes the address slices with the same i, which
		// relies on the equal-length rule above.
		for (int i = 0; i < pingerIdSecondsParts.size(); i++) {
			final MessagingDatabase messagingDatabase = MessagingDatabase.getInstance();
			SqliteUtils.runDatabaseTaskWrapped(messagingDatabase, new UpdateOnnetAddressesTask(pingerIdSecondsParts.get(i), partitionedAddressList.get(i)));
		}
		// Event 3012 is posted once, after all slices have been written.
		EventBus.getInstance().post(3012);
	}
	
	public static void updateItems(List<CheckNetworkRequest.CheckedNetworkAddress> itemsList) {
		DebugChecksBase.checkArgument(BuildConfig.ENABLE_CHECKS && (itemsList != null) && (itemsList.size() > 0), "itemsList is empty or null");
		
		// Each slice of up to SLICE_SIZE checked addresses is written by its own UpdateItemsTask
		// run.
		final List<List<CheckNetworkRequest.CheckedNetworkAddress>> itemsParts = AppConfig.listPartitioner.partition(itemsList, SLICE_SIZE);
		for (List<CheckNetworkRequest.CheckedNetworkAddress> part : itemsParts) {
			final MessagingDatabase messagingDatabase = MessagingDatabase.getInstance();
			SqliteUtils.runDatabaseTaskWrapped(messagingDatabase, new UpdateItemsTask(part));
		}
		// Posts the same event, 3012, as updateOnnetAddresses, once after all slices.
		EventBus.getInstance().post(3012);
	}
	
	public static void updateMessageStateForIds(List<Long> idList, byte messageState) {
		DebugChecksBase.checkArgument(BuildConfig.ENABLE_CHECKS && (idList != null) && (idList.size() > 0), "idList is null or size is empty");
		
		// Uses the same SetIdsByteTask as updateMessageState but posts no event afterwards.
		final List<List<Long>> idsParts = AppConfig.listPartitioner.partition(idList, SLICE_SIZE);
		for (List<Long> part : idsParts) {
			final MessagingDatabase messagingDatabase = MessagingDatabase.getInstance();
			SqliteUtils.runDatabaseTaskWrapped(messagingDatabase, new SetIdsByteTask(part, messageState));
		}
	}

	public static void deleteByIds(List<Long> idList) {
		DebugChecksBase.checkArgument(BuildConfig.ENABLE_CHECKS && (idList != null) && (idList.size() > 0), "idList is null or size is empty");

		// Deletes in slices of SLICE_SIZE and then posts 3018 once.
		final List<List<Long>> idsParts = AppConfig.listPartitioner.partition(idList, SLICE_SIZE);
		for (List<Long> part : idsParts) {
			final MessagingDatabase messagingDatabase = MessagingDatabase.getInstance();
			SqliteUtils.runDatabaseTaskWrapped(messagingDatabase, new DeleteByIdsTask(part));
		}
		EventBus.getInstance().post(3018);
	}
	
	public static void clearAll() {
		final MessagingDatabase messagingDatabase = MessagingDatabase.getInstance();
		// ClearAllTask takes no arguments, and 3018 follows, the same event that deleteByIds
		// posts.
		SqliteUtils.runDatabaseTaskWrapped(messagingDatabase, new ClearAllTask());
		EventBus.getInstance().post(3018);
	}

	public static void resetState() {
		// Both reset helpers use runDatabaseTask and ignore its return value; neither posts an
		// event.
		SqliteUtils.runDatabaseTask(MessagingDatabase.getInstance(), new ResetStateTask());
	}

	public static void clearCache() {
		SqliteUtils.runDatabaseTask(MessagingDatabase.getInstance(), new ClearCacheTask());
	}
	
	public static boolean markFavorite(List<Long> favoriteIdsList, boolean flag) {
		// Debug check for a non-empty list, repeated as a runtime test below.
		DebugChecksBase.checkArgument(BuildConfig.ENABLE_CHECKS && (favoriteIdsList != null) && (favoriteIdsList.size() > 0), 
				"nativeAddressIdsToBeMarkedFavorite is null or size is empty");
		
		// The runtime test returns false for a null or empty list even when ENABLE_CHECKS is off.
		if ((favoriteIdsList != null) && (favoriteIdsList.size() > 0)) {
			final MessagingDatabase messagingDatabase = MessagingDatabase.getInstance();
			return SqliteUtils.runDatabaseTaskWrapped(messagingDatabase, new MarkFavoriteTask(favoriteIdsList, flag));
		}
		return false;
	}
	
	public static boolean deleteAddress(String derivedAddress) {
		// Deletes by address alone: -1 is never a valid group id, and isSingleAddress is false.
		return deleteByAddressOrGroup(derivedAddress, -1, false);
	}
	
	public static boolean deleteByAddressOrGroup(String contactAddress, long conversationId, boolean isSingleAddress) {
		// Either a non-empty address or a positive conversationId must be supplied.
		DebugChecksBase.checkArgument(BuildConfig.ENABLE_CHECKS && (!TextUtils.isEmpty(contactAddress) || conversationId > 0), 
				"contactAddress or contactId are invalid");

		boolean result = false;
		// Repeats the check at runtime, so with neither input present no task runs and the result
		// stays false.
		if (!TextUtils.isEmpty(contactAddress) || (conversationId > 0)) {
			final MessagingDatabase messagingDatabase = MessagingDatabase.getInstance();
			result = SqliteUtils.runDatabaseTaskWrapped(messagingDatabase, new ContactAddressFlagTask(
							conversationId, contactAddress, isSingleAddress));
		}

		// Something was deleted
		if (result) {
			// Event 3017 is posted only when the task reports a deletion.
			EventBus.getInstance().post(3017);
		}
		return result;
	}

	/**
	 * Move a Contact Address within a Group from one index to another.
	 * @param fromPosition The Contact Address's current position within the Group.
	 * @param toPosition The Contact Address's updated position within the Group.
	 * @param contactAddressId The Contact Address to move.
	 */
	public static void updateStatus(final int fromPosition, final int toPosition, final long contactAddressId) {

		// Id 0 passes both this check and the early return; only negative ids are rejected.
		DebugChecksBase.checkArgument(BuildConfig.ENABLE_CHECKS && contactAddressId >= 0, "Invalid ContactAddress Id passed, id = " + contactAddressId);

		// Moving an item to its own position is a no-op. For example, from 3 to 3 returns without
		// touching the database.
		if (fromPosition == toPosition || contactAddressId < 0) {
			return;
		}

		final MessagingDatabase messagingDatabase = MessagingDatabase.getInstance();
		// MoveContactAddressTask receives both positions and the id as given; neither position is
		// range-checked here.
		SqliteUtils.runDatabaseTaskWrapped(messagingDatabase, new MoveContactAddressTask(
				fromPosition, toPosition, contactAddressId));
	}
	
	/**
	 * No argument checks. Every value, including a possibly empty derivedAddress, goes into
	 * UpdateContactFieldsTask; note that the task's constructor order differs from this method's
	 * parameter order.
	 */
	public static boolean updateContactFields(String derivedAddress, long contactAddressId, long groupId, String byAddressAlias, long contactNativeAddressId, boolean singleAddress) {
		final MessagingDatabase messagingDatabase = MessagingDatabase.getInstance();
		final boolean updated = SqliteUtils.runDatabaseTaskWrapped(
                        messagingDatabase, new UpdateContactFieldsTask(
								contactAddressId, groupId, byAddressAlias, derivedAddress, contactNativeAddressId, singleAddress));

		// Event 3019 is posted even when updated is false.
		EventBus.getInstance().post(3019);
		return updated;
	}
	
	public static boolean updateErrorCode(long conversationItemId, String errorType, int errorCode) {
		DebugChecksBase.checkArgument(BuildConfig.ENABLE_CHECKS && conversationItemId > 0, "conversationItemId is invalid: " + conversationItemId);
		// Besides a positive item id, the error code must be positive. errorType is not checked.
		DebugChecksBase.checkArgument(BuildConfig.ENABLE_CHECKS && errorCode > 0, "errorCode is invalid: " + errorCode);

		final MessagingDatabase messagingDatabase = MessagingDatabase.getInstance();
		final boolean update = SqliteUtils.runDatabaseTask(messagingDatabase, new UpdateErrorCodeTask(
                        conversationItemId, errorType, errorCode));
		// Event 3019 is posted whether or not the update matched a row.
		EventBus.getInstance().post(3019);
		return update;
	}

	public static void updateSyncState(List<Long> conversationItemIdsList, byte type) {
		DebugChecksBase.checkArgument(BuildConfig.ENABLE_CHECKS && conversationItemIdsList != null && conversationItemIdsList.size() > 0, 
				"conversationItemIds is null or size is empty");

		DebugChecksBase.checkArgument(BuildConfig.ENABLE_CHECKS && type > 0, "syncState is invalid: " + type);

		// Items are written in slices through ClearIdsByteTask; no event follows.
		final List<List<Long>> partitions = AppConfig.listPartitioner.partition(conversationItemIdsList, SLICE_SIZE);
		for (List<Long> part : partitions) {
			final MessagingDatabase messagingDatabase = MessagingDatabase.getInstance();
			SqliteUtils.runDatabaseTaskWrapped(messagingDatabase, new ClearIdsByteTask(part, type));
		}
	}
	
	public static void updateMessageState(List<Long> conversationItemIdsList, byte type) {
		DebugChecksBase.checkArgument(BuildConfig.ENABLE_CHECKS && (conversationItemIdsList != null) && (conversationItemIdsList.size() > 0), 
				"conversationItemIds is null or size is empty");

		DebugChecksBase.checkArgument(BuildConfig.ENABLE_CHECKS && type > 0, "messageState is invalid: " + type);

		// Same slicing and task as updateMessageStateForIds, but this variant posts 3019 after the
		// last slice.
		final List<List<Long>> partitions = AppConfig.listPartitioner.partition(conversationItemIdsList, SLICE_SIZE);
		for (List<Long> part : partitions) {
			final MessagingDatabase messagingDatabase = MessagingDatabase.getInstance();
			SqliteUtils.runDatabaseTaskWrapped(messagingDatabase, new SetIdsByteTask(part, type));
		}
		EventBus.getInstance().post(3019);
	}
	
	public static void updateLocalVideoPath(long conversationItemId, String localVideoPath) {
		// Here 0 counts as a valid item id because the check is > -1. The path must be non-empty.
		DebugChecksBase.checkArgument(BuildConfig.ENABLE_CHECKS && conversationItemId > -1, "conversationItemId is invalid");
		DebugChecksBase.checkArgument(BuildConfig.ENABLE_CHECKS && !TextUtils.isEmpty(localVideoPath), "invalid local video path: " + localVideoPath);
		
		final MessagingDatabase messagingDatabase = MessagingDatabase.getInstance();
		// SetLabelTask receives the id and the path, and 3019 follows unconditionally.
		SqliteUtils.runDatabaseTaskWrapped(messagingDatabase, new SetLabelTask(conversationItemId, localVideoPath));
		EventBus.getInstance().post(3019);
	}
	
	public static byte getStateByConversationItem(long conversationItemId) { 
		// Accepts id 0, like updateLocalVideoPath. The byte is returned from ByteLoader through
		// runDatabaseTaskWrapped.
		DebugChecksBase.checkArgument(BuildConfig.ENABLE_CHECKS && conversationItemId > -1, "conversationItemId is invalid");
        final MessagingDatabase messagingDatabase = MessagingDatabase.getInstance();
		return SqliteUtils.runDatabaseTaskWrapped(messagingDatabase, new ByteLoader(conversationItemId));
	}
	
	public static boolean updateWithGroup(String contactAddress, long conversationId, boolean singleAddress) {
		// Either a non-empty address or a positive conversationId satisfies the check.
		DebugChecksBase.checkArgument(BuildConfig.ENABLE_CHECKS && (!TextUtils.isEmpty(contactAddress) || conversationId > 0), 
				"address or groupId is invalid");
		
		final MessagingDatabase messagingDatabase = MessagingDatabase.getInstance();
		final boolean updated = SqliteUtils.runDatabaseTaskWrapped(
			messagingDatabase, new SetAddressFlagTask(contactAddress, conversationId, singleAddress));
        
        // The communications update and event 3021 happen only when SetAddressFlagTask reports a
        // change.
        if (updated) {
            final Context applicationContext = TFApplication.getTFApplication().getApplicationContext();
    		PingerCommunicationsService.startUpdateCommunications(applicationContext);
    		EventBus.getInstance().post(3021);
        }
        return updated;
	}


	public static void refreshItem(long conversationItemId) {
		// The item id must be positive before DeleteThreadLoader runs.
		DebugChecksBase.checkArgument(BuildConfig.ENABLE_CHECKS && conversationItemId > 0, "conversationItemId is invalid " + conversationItemId);

		final MessagingDatabase messagingDatabase = MessagingDatabase.getInstance();
		final boolean hasRefresh = SqliteUtils.runDatabaseTask(messagingDatabase, new DeleteThreadLoader(conversationItemId));
		// As in updateWithGroup, the service start and event 3021 depend on the task returning
		// true.
		if (hasRefresh) {
			Context ctx = TFApplication.getTFApplication().getApplicationContext();
			PingerCommunicationsService.startUpdateCommunications(ctx);
			EventBus.getInstance().post(3021);
		}
	}
	
	public static void updateItemFields(long conversationItemId, String email, String mId) {
		// Only the item id is checked. Email and mId go to StoreBooleanLoader with the database
		// instance, and its result is discarded.
		DebugChecksBase.checkArgument(BuildConfig.ENABLE_CHECKS && conversationItemId > 0, "conversationItemId is invalid: " + conversationItemId);

		final MessagingDatabase messagingDatabase = MessagingDatabase.getInstance();
		SqliteUtils.runDatabaseTask(messagingDatabase, new StoreBooleanLoader(
						messagingDatabase, conversationItemId, email, mId));
	}
	
    public static boolean updateOrderState(String orderId, byte orderState) {
		// Requires a non-empty orderId and a positive state. The result comes from
		// NamedFlagLoader.
		DebugChecksBase.checkArgument(BuildConfig.ENABLE_CHECKS && !TextUtils.isEmpty(orderId), "orderId is empty or null");
		DebugChecksBase.checkArgument(BuildConfig.ENABLE_CHECKS && orderState > 0, "state is invalid: " + orderState);

		final MessagingDatabase messagingDatabase = MessagingDatabase.getInstance();
        return SqliteUtils.runDatabaseTask(messagingDatabase, new NamedFlagLoader(orderId, orderState));
    }
    
    public static boolean removeFromGroup(long groupId, String calleeAddress) {
		// groupId must be positive; the callee address is not checked.
		DebugChecksBase.checkArgument(BuildConfig.ENABLE_CHECKS && groupId > 0, "groupId is invalid: " + groupId);

		final MessagingDatabase messagingDatabase = MessagingDatabase.getInstance();
        return SqliteUtils.runDatabaseTask(messagingDatabase, new LongStringBooleanLoader(groupId, calleeAddress));
    }
    

    public static boolean addToGroup(long groupId, String calleeAddress) {
		// Same checks as removeFromGroup, but runs LongNameBooleanLoader.
		DebugChecksBase.checkArgument(BuildConfig.ENABLE_CHECKS && groupId > 0, "groupId is invalid: " + groupId);

		final MessagingDatabase messagingDatabase = MessagingDatabase.getInstance();
        return SqliteUtils.runDatabaseTask(messagingDatabase, new LongNameBooleanLoader(groupId, calleeAddress));
    }
	
	public static void markAddressesAsRead(String contactAddress, boolean read) {
		// Wraps the single address in an immutable one-element list and reuses the batch path.
		setReadStatus(Collections.singletonList(contactAddress), read);
	}
	
	public static void setReadStatus(List<String> contactAddresses, boolean read) {

		// The list must be non-null and non-empty; individual addresses are not checked.
		DebugChecksBase.checkArgument(BuildConfig.ENABLE_CHECKS && contactAddresses != null && contactAddresses.size() > 0, "addresses is null or empty");

		final MessagingDatabase messagingDatabase = MessagingDatabase.getInstance();
		// Runs DeleteContactsTask with the address list and the read flag; no event is posted.
		SqliteUtils.runDatabaseTask(messagingDatabase, new DeleteContactsTask(contactAddresses,read));
	}
	
	/**
	 * Updates an attribute of the current user's info asynchronously.
	 */
	public static void updateUserInfo(String attr, Object value) {
		final TFService tfInstance = TFService.getTFInstance();
		// The user id is read from the current profile at call time, before any asynchronous work
		// starts.
		final String userId = tfInstance.getProfile().getUserId();
		updateUserInfoAsync(attr, value, userId);
	}
	
	public static void updateUserInfoAsync(String attr, Object value, String userId) {
		// Only attr is checked here; value and userId are passed on as given.
		DebugChecksBase.checkArgument(BuildConfig.ENABLE_CHECKS && !TextUtils.isEmpty(attr), "userInfo is null");
		

		// The update runs through ContentValuesHelper.runAsync, so this returns before the write
		// happens. The label string includes the user id.
		AppConfig.ContentValuesHelper.runAsync(new ContactUpdateRunnable(attr, value, userId), 
			"updateUserInfoAsync for user: " + userId);
	}
	
	/**
	 * Synchronous counterpart of updateUserInfo: it resolves the current user the same way and
	 * writes before returning.
	 */
	public static void updateCurrentUserInfo(String key, Object value) {
		final TFService tfService = TFService.getTFInstance();
		final String userId = tfService.getProfile().getUserId();
		updateUserInfoForUser(key, value, userId);
	}
	
	public static void updateUserInfoForUser(String key, Object value, String userId) {
		// Read-modify-write: it loads the stored JsonStore, sets one key, then saves the whole
		// store. Two overlapping calls for the same user can overwrite each other's key.
		JsonStore userInfo = getUserInfo(userId);
		userInfo.put(key, value);
		saveUserInfo(userInfo);
	}
	
	public static boolean updateNames(List<Pair<Long, String>> toUpdatePairList) {
		// The pair list must be non-null and non-empty. The boolean from
		// UpdateContactAddressesTask is returned.
		DebugChecksBase.checkArgument(BuildConfig.ENABLE_CHECKS && (toUpdatePairList != null) && (toUpdatePairList.size() > 0), "toUpdatePairList is emtpy or null");

		final MessagingDatabase messagingDatabase = MessagingDatabase.getInstance();
		return SqliteUtils.runDatabaseTaskWrapped(messagingDatabase, new UpdateContactAddressesTask(toUpdatePairList));
	}
	
	/**
	 * Saves user info to the local DB.
	 */
	private static boolean saveUserInfo(JsonStore userInfo) {
		// The store must exist, and its name must be non-empty before it is written through
		// ContactExistsTask.
		DebugChecksBase.checkArgument(BuildConfig.ENABLE_CHECKS && userInfo != null, "userInfo is null");
		DebugChecksBase.checkArgument(BuildConfig.ENABLE_CHECKS && !TextUtils.isEmpty(userInfo.getName()), "userId is null or empty");

		final MessagingDatabase messagingDatabase = MessagingDatabase.getInstance();
		return SqliteUtils.runDatabaseTask(messagingDatabase, new ContactExistsTask(userInfo));
	}
	
	public static boolean hasUnsynced() {
        final MessagingDatabase messagingDatabase = MessagingDatabase.getInstance();
		// Returns the boolean from EmptyThreadPurger unchanged.
		return SqliteUtils.runDatabaseTaskWrapped(messagingDatabase, new EmptyThreadPurger());
	}
	
	public static int countThreads() {
		final MessagingDatabase messagingDatabase = MessagingDatabase.getInstance();
		// The count comes from ThreadCountTask through runDatabaseTaskWrapped.
		return SqliteUtils.runDatabaseTaskWrapped(messagingDatabase, new ThreadCountTask());
	}

	public static void insertConversationItems(List<ConversationItem> conversationItems, boolean isSync) {
		// Notifications are always enabled on this path, and the isSync argument is passed on as
		// the newItemIsRead flag.
		insertConversationItemsWithNotify(conversationItems, true, isSync);
	}

    /**
     * Inserts the conversation items into the database.
     *
     * @param conversationItems a list of conversation items which have to be saved into the
     *                          messaging database.
     */
    public static void insertConversationItemsWithNotify(List<ConversationItem> conversationItems, boolean showNotification, boolean newItemIsRead) {
		DebugChecksBase.checkArgument(BuildConfig.ENABLE_CHECKS && (conversationItems != null) && (conversationItems.size() > 0),
				"conversationItems should have at least one element");

		// These maps and lists are created once and passed to every chunk's ConversationInserter,
		// so results from all chunks accumulate in them.
		final Map<String, ContactAddressInfo> groupPhoneMap = new HashMap<>();
		final Map<String, Long> addressToGroupIdMap = new HashMap<>();

		final Map<String, Long> addAddresses = new HashMap<>();
		final ContactSparseArray contactToNotifyMap = new ContactSparseArray<>();
		final List<ConversationItem> incomingConversationItems = new ArrayList<>();

		// Both flags start false and are ORed with each chunk's result, so one chunk returning
		// true is enough.
		boolean receivedNewMessage = false;
		boolean needsSync = false;
		AppLogger.getInstance().info("TextfreeGateway: insertConversationItems [count="
				+ conversationItems.size() + "] conversation items. showNotifications: " + showNotification);

		// Items are inserted in slices of SLICE_SIZE, each in its own wrapped task.
		final List<List<ConversationItem>> partitions = AppConfig.listPartitioner.partition(conversationItems, SLICE_SIZE);
		for (final List<ConversationItem> conversationItemsChunk : partitions) {
			final MessagingDatabase messagingDatabase = MessagingDatabase.getInstance();
			final Pair<Boolean, Boolean> pair = SqliteUtils.runDatabaseTaskWrapped(messagingDatabase, new ConversationInserter(
							conversationItemsChunk, addressToGroupIdMap, groupPhoneMap, incomingConversationItems, newItemIsRead, addAddresses, contactToNotifyMap, showNotification));

			// pair.first feeds receivedNewMessage and pair.second feeds needsSync. For example,
			// chunk results (false, true) then (true, false) leave both flags true.
			receivedNewMessage |= pair.first;
			needsSync |= pair.second;
		}
		// Event 3009 is posted once after all chunks, before any sync request or notification.
		EventBus.getInstance().post(3009);

		// A group-members request is sent when a chunk asked for sync, or when a logged-in user
		// has collected addresses and either has never synced (lastSyncTime -1) or the
		// notification filter accepts the map.
		if (needsSync || (TFService.getTFInstance().isLogged() && addressToGroupIdMap.size() > 0
						&& ((Preferences.lastSyncTime.get() == -1) || AppConfig.notificationFilter.isEligible(addressToGroupIdMap)))) {
			new GroupMembersRequest(addressToGroupIdMap).send();
		}
		AppLogger.getInstance().info("TextfreeGateway: insertConversationItems almost done. showNotification: "
				+ showNotification + ", hasIncomingConvItem: " + receivedNewMessage);
		// Show approppriate notifications.
		if (showNotification && receivedNewMessage && incomingConversationItems.size() > 0 && TFService.getTFInstance().isLogged()) {
			// The scan starts from Long.MAX_VALUE, so the first item always lowers it. For
			// example, timestamps 500, 300 and 900 leave 300.
			long minTimestamp = Long.MAX_VALUE;
			for (final ConversationItem conversationItem : incomingConversationItems) {
				if (conversationItem.getTimestamp() < minTimestamp) {
					minTimestamp = conversationItem.getTimestamp();
				}
			}

			// The native-items cursor and the earliest incoming timestamp together drive the
			// stacked notification display.
			final Cursor systemConversationsCursor = queryNativeItems();
			PingerNotificationManager.displayStackedNotifications(systemConversationsCursor, minTimestamp);
		}

		// A post-sync request is made only for a logged-in user when isFlavorEnabled() is false;
		// the same condition appears in getOrCreateAddressId.
		if (TFService.getTFInstance().isLogged() && (!TFApplication.getTFApplication().isFlavorEnabled())) {
			final TFApplication tfApplication = TFApplication.getTFApplication();
			ContactsSyncService.requestPostSync(tfApplication.getApplicationContext());
		}
	}
	
	public static boolean insertReceivedMessages(List<ConversationItem> receivedMessages) {
		// The list must be non-null and non-empty. The boolean from MissingServerIdChecker is
		// returned as is.
		DebugChecksBase.checkArgument(BuildConfig.ENABLE_CHECKS && receivedMessages != null && receivedMessages.size() > 0, "receivedMessages is null or empty");

        final MessagingDatabase messagingDatabase = MessagingDatabase.getInstance();
        return SqliteUtils.runDatabaseTask(messagingDatabase,
                new MissingServerIdChecker(receivedMessages));
    }
	
	public static void insertPurchases(List<PurchaseInfo2> purchases) {
		DebugChecksBase.checkArgument(BuildConfig.ENABLE_CHECKS && (purchases != null) && (purchases.size() > 0), 
				"purchases is null or empty");

		final MessagingDatabase messagingDatabase = MessagingDatabase.getInstance();
		// The task result is ignored, and 3020 is posted after every call.
		SqliteUtils.runDatabaseTask(messagingDatabase, new SubscriptionUpdater(purchases));
		EventBus.getInstance().post(3020);
	}
	
	public static long getOrCreateAddressId(String contactAddress, byte type) {

		DebugChecksBase.checkArgument(BuildConfig.ENABLE_CHECKS && !TextUtils.isEmpty(contactAddress), "address is null or empty");
		// Requires a non-empty address and a positive address type.
		DebugChecksBase.checkArgument(BuildConfig.ENABLE_CHECKS && type > 0, "invalid addressType: " + type);

		// The address is normalized before the task, so differently formatted inputs for the same
		// number are resolved through the same stored form.
		contactAddress = AppConfig.ContentValuesHelper.normalize(contactAddress);
		final MessagingDatabase messagingDatabase = MessagingDatabase.getInstance();
		final long addressId = SqliteUtils.runDatabaseTask(messagingDatabase, new ThreadIdResolver(contactAddress, type));
		// After the id is resolved, the same logged-in and flavor check as in
		// insertConversationItemsWithNotify decides whether a contacts post-sync is requested.
		if (TFService.getTFInstance().isLogged() && (!TFApplication.getTFApplication().isFlavorEnabled())) {
			final TFApplication application = TFApplication.getTFApplication();
			ContactsSyncService.requestPostSync(application.getApplicationContext());
		}
		return addressId;
    }

	public static List<Long> insertAddresses(List<Pair<String, Byte>> aList) {

		// Only null is rejected; an empty list passes the debug check.
		DebugChecksBase.checkArgument(BuildConfig.ENABLE_CHECKS && aList != null, "The array is empty or null");

		// Each slice task appends to this one shared list, which is returned after the last slice.
		final List<Long> addressesIds = new ArrayList<>();
		final List<List<Pair<String, Byte>>> partition = AppConfig.listPartitioner.partition(aList, SLICE_SIZE);
		for (List<Pair<String, Byte>> partitionPart : partition) {
			final MessagingDatabase messagingDatabase = MessagingDatabase.getInstance();
			SqliteUtils.runDatabaseTaskWrapped(messagingDatabase, new InsertAddressesTask(partitionPart, addressesIds));
		}
		return addressesIds;
	}

	public static void insertAddress(Pair<String, Byte> adress) {
		DebugChecksBase.checkArgument(BuildConfig.ENABLE_CHECKS && adress != null, "The array is empty or null");

		final MessagingDatabase messagingDatabase = MessagingDatabase.getInstance();
		// Single-address counterpart of insertAddresses; no id is returned.
		SqliteUtils.runDatabaseTaskWrapped(messagingDatabase, new InsertAddressTask(adress));
	}

	public static void updateAddressNames(List<Pair<Long, String>> aList) {
		// As with insertAddresses, only null is rejected by the check.
		DebugChecksBase.checkArgument(BuildConfig.ENABLE_CHECKS && aList != null, "The array is empty or null");

		int count = 0;
		final List<List<Pair<Long, String>>> partition = AppConfig.listPartitioner.partition(aList, SLICE_SIZE);
		for (final List<Pair<Long, String>> partitionPart : partition) {

			final MessagingDatabase messagingDatabase = MessagingDatabase.getInstance();
			final int updateCount = SqliteUtils.runDatabaseTaskWrapped(
                            messagingDatabase, new UpdateAddressNamesTask(partitionPart));
			// The per-slice update counts are summed. For example, slices updating 3 and 0 rows
			// give 3, which triggers the event.
			count += updateCount;
		}

		// Event 3024 is posted only when at least one name actually changed.
		if (count > 0) {
			EventBus.getInstance().post(3024);
		}
	}

	public static void mergeAddresses(List<Integer> e164a, List<Integer> c164b, Cursor contacts, byte toType) {
		// Both lists must be non-null and at least one must be non-empty. toType must be positive.
		DebugChecksBase.checkArgument(BuildConfig.ENABLE_CHECKS && e164a != null && c164b != null && (e164a.size() > 0 || c164b.size() > 0), "One or both of the arrays are empty or null");
		DebugChecksBase.checkArgument(BuildConfig.ENABLE_CHECKS && toType > 0, "adressType is invalid");

		// One database instance and the same contacts cursor are shared by every merge task in
		// this call.
		final MessagingDatabase messagingDatabase = MessagingDatabase.getInstance();
		// Starts from the current latest address id and threads it through the slices: each step
		// task receives the id returned by the previous one.
		long latestAddressId = getLatestId();
		List<List<Integer>> partition = AppConfig.listPartitioner.partition(e164a, SLICE_SIZE);
		// Merge e164a values
		for (List<Integer> partitionPart : partition) {
			latestAddressId = SqliteUtils.runDatabaseTaskWrapped(messagingDatabase,
							new MergeAddressesStepTask(latestAddressId, partitionPart, contacts, toType, messagingDatabase));
		}

		// The second list is merged afterwards with MergeAddressesFinalTask, which does not
		// receive or return the running id.
		partition = AppConfig.listPartitioner.partition(c164b, SLICE_SIZE);
		for (List<Integer> partitionPart :partition) {
			SqliteUtils.runDatabaseTaskWrapped(
					messagingDatabase, new MergeAddressesFinalTask(partitionPart, contacts, messagingDatabase, toType));
		}

		// Event 3017 is posted once, after both merge passes.
		EventBus.getInstance().post(3017);
	}

	@SuppressWarnings("unused")
	private static void mergeContact(List<SyncRecord> reverser, SyncRecord slist) {

        boolean didMerge = false;
        for (final SyncRecord current : reverser) {

            // if end times match...
            if (current.getEndTime() == slist.getEndTime()) {
                // if slist record is missed, but list is not...
                if (slist.getState() == 2 && current.getState() != 2) {
                    // overwrite retlist record w/ slist data
                    current.setState(slist.getState());
                    current.setStartTime(slist.getEndTime());
                    current.setLabel(slist.getLabel());
                    current.setDuration(slist.getDuration());
                    didMerge = true;
                }
                else {
                    // otherwise the existing record is kept and slist is not added
                    didMerge = true;
                }
            }
        }

        // if records never matched, add slist record
        if (!didMerge) {
            reverser.add(slist);
        }
    }

	public static Long insertGroup(ConversationSummary group) {
		final MessagingDatabase messagingDatabase = MessagingDatabase.getInstance();
		// Returns the boxed Long from InsertGroupTask; no event is posted.
		return SqliteUtils.runDatabaseTask(messagingDatabase, new InsertGroupTask(group));
	}
	
	public static void clearGroups() {
		final MessagingDatabase messagingDatabase = MessagingDatabase.getInstance();
		// ClearGroupsTask takes no arguments, and no event follows.
		SqliteUtils.runDatabaseTaskWrapped(messagingDatabase, 
			new ClearGroupsTask());
	}

	public static void linkItemsToLatest(long rowId, List<Long> ids) {
		// Requires a positive row id and a non-empty id list.
		DebugChecksBase.checkArgument(BuildConfig.ENABLE_CHECKS && rowId > 0, "latestConversationItemId is invalid: " + rowId);
		DebugChecksBase.checkArgument(BuildConfig.ENABLE_CHECKS && (ids != null) && (ids.size() > 0), "conversationItemIds is empty or null");

		final List<List<Long>> partitions = AppConfig.listPartitioner.partition(ids, SLICE_SIZE);
		for (List<Long> part : partitions) {
			final MessagingDatabase messagingDatabase = MessagingDatabase.getInstance();
			// Every slice is linked to the same rowId.
			SqliteUtils.runDatabaseTaskWrapped(messagingDatabase,
                        new LinkItemsToLatestTask(part, rowId));
		}

		final TFApplication tfApplication = TFApplication.getTFApplication();
		final Context applicationContext = tfApplication.getApplicationContext();
		// After linking, both the communications update and the native communications sync are
		// started, then 3014 is posted.
		PingerCommunicationsService.startUpdateCommunications(applicationContext);
		NativeCommunicationsSyncService.startSync(applicationContext);
		EventBus.getInstance().post(3014);
	}

	/**
	 * Assigns the provided list of items to a provided conversation thread.
	 */
	public static void linkItemsToGroup(long latestItemId, List<Long> itemsList, long groupId) {
		// All three checks must pass: a positive latest item id, a non-empty item list and a
		// positive groupId.
		DebugChecksBase.checkArgument(BuildConfig.ENABLE_CHECKS && latestItemId > 0, "latestConversationItemId is invalid: " + latestItemId);
		DebugChecksBase.checkArgument(BuildConfig.ENABLE_CHECKS && (itemsList != null) && (itemsList.size() > 0), "conversationItemIds is empty or null");
		DebugChecksBase.checkArgument(BuildConfig.ENABLE_CHECKS && groupId > 0, "groupId is invalid: " + groupId);

		final List<List<Long>> partitions = AppConfig.listPartitioner.partition(itemsList, SLICE_SIZE);
		for (List<Long> part : partitions) {
			final MessagingDatabase messagingDatabase = MessagingDatabase.getInstance();
			// Every slice is linked to the same latest item and group.
			SqliteUtils.runDatabaseTaskWrapped(messagingDatabase, new LinkItemsToGroupTask(part, latestItemId, groupId));
		}
		final Context applicationContext = TFApplication.getTFApplication().getApplicationContext();
		// Unlike linkItemsToLatest, only the communications update is started here, with no native
		// sync, before 3014 is posted.
		PingerCommunicationsService.startUpdateCommunications(applicationContext);
		EventBus.getInstance().post(3014);
	}

	public static void deleteContactAddress(String address) {
		// A non-empty address is required.
		DebugChecksBase.checkArgument(BuildConfig.ENABLE_CHECKS && !TextUtils.isEmpty(address), "contactAddressId is invalid");

		final MessagingDatabase messagingDatabase = MessagingDatabase.getInstance();
		SqliteUtils.runDatabaseTaskWrapped(messagingDatabase, new DeleteContactAddressTask(address));

		final TFApplication tfApplication = TFApplication.getTFApplication();
        final Context applicationContext = tfApplication.getApplicationContext();
        // After the delete, both services are started and 3013 is posted.
        PingerCommunicationsService.startUpdateCommunications(applicationContext);
        NativeCommunicationsSyncService.startSync(applicationContext);
		EventBus.getInstance().post(3013);
	}

	public static void deleteGroup(long groupId) {
		// groupId must be positive.
		DebugChecksBase.checkArgument(BuildConfig.ENABLE_CHECKS && groupId > 0, "groupId is invalid: " + groupId);

		final MessagingDatabase messagingDatabase = MessagingDatabase.getInstance();
		SqliteUtils.runDatabaseTaskWrapped(messagingDatabase,
					new DeleteGroupTask(groupId));

        final TFApplication tfApplication = TFApplication.getTFApplication();
        final Context applicationContext = tfApplication.getApplicationContext();
        // Only the communications update is started; it shares event 3013 with
        // deleteContactAddress.
        PingerCommunicationsService.startUpdateCommunications(applicationContext);
		EventBus.getInstance().post(3013);
	}

	/**
	 * Deletes conversation items from the local database.
	 * @param conversationItemsIdsList list of conversation item id to be deleted.
	 */
	public static void deleteConversationItems(List<Long> conversationItemsIdsList) {
		
		// Requires a non-empty id list. All ids go to one DeleteConversationItemsTask, with no
		// slicing.
		DebugChecksBase.checkArgument(BuildConfig.ENABLE_CHECKS && (conversationItemsIdsList != null) && (conversationItemsIdsList.size() > 0),
				"conversationItemIds should be not null or empty");

		final MessagingDatabase messagingDatabase = MessagingDatabase.getInstance();
		SqliteUtils.runDatabaseTaskWrapped(messagingDatabase,
				new DeleteConversationItemsTask(conversationItemsIdsList));
		// Event 3014 is posted after the delete, the same event the link methods use.
		EventBus.getInstance().post(3014);
	}

	public static void deleteAllItems() {
		final MessagingDatabase messagingDatabase = MessagingDatabase.getInstance();
		// DeleteAllItemsTask takes no arguments; 3023 is posted afterwards.
		SqliteUtils.runDatabaseTaskWrapped(messagingDatabase, 
			new DeleteAllItemsTask());
		EventBus.getInstance().post(3023);
	}

    public static void removeGroupMembers(final List<Pair<Long, String>> groupMemberIds) {

		// The group/member pair list must be non-null and non-empty.
		DebugChecksBase.checkArgument(BuildConfig.ENABLE_CHECKS && (groupMemberIds != null) && (groupMemberIds.size() > 0),
				"groupMemberIds argument is not valid");

		final List<List<Pair<Long, String>>> partition = AppConfig.listPartitioner.partition(groupMemberIds, SLICE_SIZE);
		for (List<Pair<Long, String>> partitionPart : partition) {
			final MessagingDatabase messagingDatabase = MessagingDatabase.getInstance();
			// Pairs are removed slice by slice, and 3025 is posted once all slices are done.
			SqliteUtils.runDatabaseTaskWrapped(messagingDatabase, new RemoveGroupMembersTask(partitionPart));
		}
		EventBus.getInstance().post(3025);
	}

	/**
	 * Updates group phone number.
	 */
	public static void updateGroupPhone(final String contactAddress) {

		// The phone address must be non-empty. The update runs without any event.
		DebugChecksBase.checkArgument(BuildConfig.ENABLE_CHECKS && !TextUtils.isEmpty(contactAddress),
				"groupPhoneNumber argument is emtpy or null");

		final MessagingDatabase messagingDatabase = MessagingDatabase.getInstance();
		SqliteUtils.runDatabaseTask(messagingDatabase, new UpdateGroupPhoneTask(contactAddress));
	}

	public static void updateTimestamp(final long timestamp) {

		// The timestamp must be positive; for example, 0 fails the check.
		DebugChecksBase.checkArgument(BuildConfig.ENABLE_CHECKS && timestamp > 0, "timestamp is invalid: " + timestamp);

		final MessagingDatabase messagingDatabase = MessagingDatabase.getInstance();
		SqliteUtils.runDatabaseTask(messagingDatabase, new UpdateTimestampTask(timestamp));
	}
	
	public static void resetAll() {
		final MessagingDatabase messagingDatabase = MessagingDatabase.getInstance();
		// ThreadTypeMigrator takes no arguments; its result is ignored and no event is posted.
		SqliteUtils.runDatabaseTask(messagingDatabase, new ThreadTypeMigrator());
	}
}
