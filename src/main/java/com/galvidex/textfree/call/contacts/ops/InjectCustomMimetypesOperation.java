/*
 * Keeps one row of a custom mimetype (CALL or TEXT) in the app's sync account for each device
 * phone number that shouldInjectNumber accepts. before() creates the account if none of its type
 * exists, then opens cursors over the device phone addresses and the existing rows of the chosen
 * mimetype. during() matches these by address id. It queues updates for changed rows and inserts
 * for missing ones, applies them in batches, then deletes the rows of addresses that were not
 * matched. after() closes both cursors. The three-argument initialize must run before execution so
 * the mimetype is chosen.
 */
package com.galvidex.textfree.call.contacts.ops;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.galvidex.ppa.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.core.AbstractSyncOperation;
import app.core.AppLogger;
import app.core.ComponentAnnotation;
import app.core.ServiceLocators;

/**
 * Injects a custom mimetype entry for each device phone address into the app's sync account.
 */
@ComponentAnnotation
public class InjectCustomMimetypesOperation extends AbstractLocalSyncOperation {
    /**
     * Maps each address id stored in an existing custom row to that row's position in
     * cursorDevMimetypes. This is used to seek the row and to find the rows to delete.
     */
    private Map<Long, Integer> addressIdsToCursorPositionMapping = new HashMap<>();
    private Cursor cursorDevAddr;
    private Cursor cursorDevMimetypes;
    /**
     * A batch is applied once the list holds more than 60 operations, that is, at 61 or more. Each
     * insert adds four operations, so 16 inserts (64 ops) trigger a flush.
     */
    private static final int MAX_OPS_FOR_TRANSACTION = 60;
    private ArrayList<ContentProviderOperation> ops;
    private List<Long> matchedAddressIds = new ArrayList<>();
    private List<Long> removeAddressIds = new ArrayList<>();
    /**
     * Stays CALL when only the two-argument initialize was used.
     */
    private CustomMimeType customMimeTypeInjected = CustomMimeType.CALL;

    @Override
    protected Boolean before() {
        ops = new ArrayList<>();
        createAccountIfNotExists();
        // Both cursors stay open through during() and are closed in after().
        cursorDevAddr = getDevicePhoneAddresses();
        cursorDevMimetypes = getDeviceCustomMimetypes(customMimeTypeInjected.getMimeTypeString(context));
        return false;
    }

    public AbstractSyncOperation initialize(Context context, AppLogger.StepTimer timeLogger, CustomMimeType key) {
        super.initialize(context, timeLogger);
        // super.initialize sets the resolver and the account fields. The key then chooses the
        // mimetype string and the label format used everywhere below.
        customMimeTypeInjected = key;
        return this;
    }

    /**
     * Inserts, updates and deletes the custom mimetype entries of the contacts in the address book.
     *
     * @param result Passed through unchanged.
     * @return The given result.
     */
    @Override
    protected Boolean during(Boolean result) {
        if (cursorDevAddr != null && cursorDevMimetypes != null) {
            // Maps every address id of the existing custom mimetype rows to its cursor position
            while (cursorDevMimetypes.moveToNext()) {
                // Column 5 is read as the phone address id that the row was injected for;
                // addMimetypeToContact stores it in data15.
                Long tripleKey_phoneAdrId = cursorDevMimetypes.getLong(5);
                addressIdsToCursorPositionMapping.put(tripleKey_phoneAdrId, cursorDevMimetypes.getPosition());
            }

            // Used in moveToPosition (per matching address id)
            cursorDevMimetypes.moveToPosition(-1);

            // This finds the elements to update
            while (cursorDevAddr.moveToNext()) {
                // Columns are read as: 0 the address row id, 3 the number, 7 the display name, 2
                // the raw contact id that the new raw contact links to.
                final Long addressId = cursorDevAddr.getLong(0);
                final String phoneNumber = cursorDevAddr.getString(3);

                final String displayNameForAddress = cursorDevAddr.getString(7);
                final Long sourceRawContactId = cursorDevAddr.getLong(2);

                // Numbers rejected here are never added to matchedAddressIds. If such a number
                // already has a custom row, that row falls into removeAddressIds and is deleted.
                if (shouldInjectNumber(phoneNumber)) {
                    if (addressIdsToCursorPositionMapping.containsKey(addressId)) {
                        // Phone address exists in the accounts database, we have to check if values match
                        cursorDevMimetypes.moveToPosition(addressIdsToCursorPositionMapping.get(addressId));
                        // shouldUpdateCurrent reads the current rows of both cursors, so the seek
                        // above must come first.
                        if (shouldUpdateCurrent()) {
                            updateMimetypeOfContact(cursorDevMimetypes.getLong(0), displayNameForAddress, phoneNumber);
                        }
                        matchedAddressIds.add(addressId);
                    } else {
                        // Address does not exist, we have to insert a new entry
                        addMimetypeToContact(displayNameForAddress, phoneNumber, sourceRawContactId, addressId);
                    }
                }
            }

            // The forced flush writes all queued updates and inserts before the deletion step
            // below runs.
            applyBatchIfNeeded(true);

            // For example, existing rows for ids {1, 2, 3} with matches {1, 3} leave {2} to
            // delete.
            removeAddressIds.addAll(addressIdsToCursorPositionMapping.keySet());
            removeAddressIds.removeAll(matchedAddressIds);

            deleteObsoleteMimeTypes();
        }

        return result;
    }

    protected boolean shouldInjectNumber(String phoneNumber) {
        // Subclasses decide which numbers get injected
        return false;
    }

    @Override
    protected Boolean after(Boolean result) {
        // Both cursors are null-checked because a query can return null.
        timeLogger.logStepWithMessage("synced phone custom mimetypes");
        if (cursorDevAddr != null) cursorDevAddr.close();
        if (cursorDevMimetypes != null) cursorDevMimetypes.close();
        return result;
    }

    private void createAccountIfNotExists() {
        // Create the app's custom account if it is missing
        Account newAccount = new Account(accountName, accountType);
        AccountManager accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
        timeLogger.logStepWithMessage("synced phone custom mimetypes");
        // The account is only added when none of this type exists. The settings row is queued
        // whether or not the add succeeded. It is flushed at once, and since before() has just
        // reset ops, this batch holds only that row.
        if (accountManager.getAccountsByType(accountType).length == 0) {
            if (accountManager.addAccountExplicitly(newAccount, null, null)) {
                timeLogger.logStepWithMessage("ContactsSyncService added custom account");
            } else {
                timeLogger.logStepWithMessage("ContactsSyncService failed to add custom account");
            }
            // Make all new data invisible on contacts lists
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Settings.CONTENT_URI)
                .withValue(ContactsContract.Settings.ACCOUNT_NAME, accountName)
                .withValue(ContactsContract.Settings.ACCOUNT_TYPE, accountType)
                .withValue(ContactsContract.Settings.UNGROUPED_VISIBLE, false)
                .build());
            applyBatchIfNeeded(true);
        } else {
            timeLogger.logStepWithMessage("ContactsSyncService account already exists");
        }
    }

    /**
     * The label resource is formatted with the number's country code and the app name.
     */
    private String getMimeTypeLabelForNumber(String phoneNumber) {
        final String countryCode = ServiceLocators.PhoneNumberHelper.getCountryCode(phoneNumber);
        return customMimeTypeInjected.getMimeNameString(context, countryCode);
    }

    private boolean shouldUpdateCurrent() {
        // An update is needed when the stored number (column 3) differs from the device number, or
        // when the stored label (column 4) differs from the label the number would get now.
        return !TextUtils.equals(cursorDevMimetypes.getString(3), cursorDevAddr.getString(3)) //check if phone numbers are same
            || !TextUtils.equals(cursorDevMimetypes.getString(4), getMimeTypeLabelForNumber(cursorDevAddr.getString(3)));
    }

    private void updateMimetypeOfContact(Long tripleKey_contactInfoId, String displayNameForAddress, String phoneNumber) {
        // The second update finds the name row by data15, which holds the id of the custom row it
        // was inserted with. It then rewrites that name.
        ops.add(ContentProviderOperation
            .newUpdate(ContactsContract.Data.CONTENT_URI)
            .withSelection("_id=? AND mimetype=?", new String[]{String.valueOf(tripleKey_contactInfoId), customMimeTypeInjected.getMimeTypeString(context)})
            .withValue("data1", phoneNumber)
            .withValue("data2", getMimeTypeLabelForNumber(phoneNumber))
            .withValue("data3", getMimeTypeLabelForNumber(phoneNumber))
            .build());
        ops.add(ContentProviderOperation
            .newUpdate(ContactsContract.Data.CONTENT_URI)
            .withSelection("data15=? AND mimetype=?", new String[]{String.valueOf(tripleKey_contactInfoId), ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE})
            .withValue("data1", displayNameForAddress)
            .build());
        // Not forced: the update is applied only once more than 60 ops are queued.
        applyBatchIfNeeded(false);
    }

    private void addMimetypeToContact(String displayNameForAddress, String phoneNumber, Long sourceRawContactId, Long tripleKey_phoneAdrId) {
        // The back references below are offsets into this same ops list. For example, with 10 ops
        // queued, the raw contact is at 10, the custom row at 11, the name at 12 and the
        // aggregation exception at 13. The batch check runs only after all four are added, so they
        // always stay in one batch.
        final int lastOpIndex = ops.size();
        // 1st insert/associate raw contacts
        ops.add(ContentProviderOperation
            .newInsert(ContactsContract.RawContacts.CONTENT_URI)
            .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, accountName)
            .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, accountType)
            .withValue(ContactsContract.RawContacts.SOURCE_ID, sourceRawContactId)
            .build());
        // 2nd insert the custom mimetype data and reference the raw contact ID
        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
            .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, lastOpIndex) //1st
            .withValue(ContactsContract.Data.MIMETYPE, customMimeTypeInjected.getMimeTypeString(context))
            .withValue("data1", phoneNumber)
            .withValue("data2", getMimeTypeLabelForNumber(phoneNumber))
            .withValue("data3", getMimeTypeLabelForNumber(phoneNumber))
            .withValue("data15", tripleKey_phoneAdrId)
            .build());
        // 3rd insert display name and reference the raw contact ID
        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
            .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, lastOpIndex) //1st
            .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
            .withValue("data1", displayNameForAddress)
            .withValueBackReference("data15", lastOpIndex + 1) //id of the data row inserted 2nd
            .build());
        // 4th make the aggregation exception
        ops.add(ContentProviderOperation
            .newUpdate(ContactsContract.AggregationExceptions.CONTENT_URI)
            .withValueBackReference(ContactsContract.AggregationExceptions.RAW_CONTACT_ID1, lastOpIndex)
            .withValue(ContactsContract.AggregationExceptions.RAW_CONTACT_ID2, sourceRawContactId)
            .withValue(ContactsContract.AggregationExceptions.TYPE, ContactsContract.AggregationExceptions.TYPE_KEEP_TOGETHER)
            .build());
        applyBatchIfNeeded(false);
    }

    private void applyBatchIfNeeded(boolean forced) {
        // An empty list is never applied. If applyBatch throws, the trace is printed and the list
        // is still cleared, so the failed batch is dropped and not retried.
        if (ops.size() > 0 && (ops.size() > MAX_OPS_FOR_TRANSACTION || forced)) {
            try {
                resolver.applyBatch(ContactsContract.AUTHORITY, ops);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                ops.clear();
            }
        }
    }

    private void deleteObsoleteMimeTypes() {
        // Deletion runs only when at least one existing custom row was found. The ids are bound as
        // arguments and matched against data15 of Data rows.
        if (addressIdsToCursorPositionMapping.size() > 0) {
            final String idsOfObsoleteContactInfo = TextUtils.join(", ", Collections.nCopies(removeAddressIds.size(), "?"));
            String[] ids = new String[removeAddressIds.size()];
            for (int i = 0; i < ids.length; i++) ids[i] = String.valueOf(removeAddressIds.get(i));
            resolver.delete(ContactsContract.Data.CONTENT_URI, "data15 IN (" + idsOfObsoleteContactInfo + ")", ids);
        }
    }

    /**
     * Pairs a label format resource with the mimetype string resource for the two kinds of
     * injected rows.
     */
    public enum CustomMimeType {
        CALL(R.string.call_via_app, R.string.contact_sync_call_mime_type),
        TEXT(R.string.text_via_app, R.string.contact_sync_text_mime_type);

        private int stringResourceName;
        private int stringResourceType;

        CustomMimeType(int stringResourceName, int stringResourceType) {
            this.stringResourceName = stringResourceName;
            this.stringResourceType = stringResourceType;
        }

        public String getMimeTypeString(Context context) {
            return context.getString(stringResourceType);
        }

        public String getMimeNameString(Context context, String countryCode) {
            // The format receives the country code and the app name as its two arguments.
            return context.getString(stringResourceName, countryCode, context.getString(R.string.app_name));
        }
    }
}
