/*
 * Turns the paged message rows of one conversation into an in-memory cursor shaped by
 * ConversationColumns.PROJECTION, filling in the sender name and photo. loadCursor() picks a query
 * by useThread, and when groups are included it builds a name-to-photo map from the members. It
 * then walks the rows once: some types get a name, photo, body and column 9 set and may be
 * followed by a promo row, two types are copied unchanged, and all other types are dropped. The
 * query cursor is closed in a finally block.
 */
package app.core;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.text.TextUtils;
import android.util.Pair;

import com.galvidex.common.store.Preferences;
import com.galvidex.textfree.call.app.TFService;
import com.galvidex.textfree.call.billing.product.SubscriptionProduct;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class ThreadRowsLoader extends AsyncLoader {

    /**
     * Maximum number of rows requested; both queries start at offset 0, so only the first page is
     * loaded.
     */
    private int limit;
    private boolean includeGroups;
    private String address;
    private long threadId;
    /**
     * When true, the query filters by thread id as well as address; when false, the address query
     * is used and the thread id is passed in a different argument position.
     */
    private boolean useThread;

    public ThreadRowsLoader(final Context context,
                            final String address,
                            final boolean includeGroups,
                            final long threadId,
                            final int limit,
                            final boolean useThread) {
        super(context);
        this.address = address;
        this.includeGroups = includeGroups;
        this.threadId = threadId;
        this.limit = limit;
        this.useThread = useThread;
    }

    /**
     * @return {@link Cursor} with the loaded conversation rows
     */
    @Override
    public Cursor loadCursor() {
        Assertion.check(BuildFlags.DEBUG && !TextUtils.isEmpty(address), "passed values are invalid");

        Cursor conversationThreadCursor = null;
        // Keyed by column 3 of the group rows and holding column 5; a later duplicate key
        // overwrites the earlier entry.
        Map<String, String> nameToPhoto = new HashMap<String, String>();

        try {
            if(useThread) {
                conversationThreadCursor = ContactDataAccess.queryPagedByAddressAndGroup(address, threadId, includeGroups, 0, limit);
            } else {
                conversationThreadCursor = ContactDataAccess.queryPagedByAddress(address, includeGroups, threadId, 0, limit);
            }

            // Gather group photos in a map.
            if(includeGroups) {
                // Members are looked up by threadId, so the thread id also serves as the group id
                // here.
                Cursor groupCursor = ContactDataAccess.queryByGroupId(threadId);
                while(groupCursor.moveToNext()) {
                    nameToPhoto.put(groupCursor.getString(3), groupCursor.getString(5));
                }
                SqliteUtils.closeQuietly(groupCursor);
            }

            MatrixCursor conversationListCursor = new MatrixCursor(ConversationColumns.PROJECTION);
            if (conversationThreadCursor.moveToFirst()) {
                do {
                    Object[] row = ConversationColumns.toRow(conversationThreadCursor);
                    // The timestamp column is replaced with a clock-time string built from column
                    // 6 of the source row.
                    row[ConversationColumns.FORMATTED_TIMESTAMP_COLUMN] = TimeFormatter.formatClockTime(conversationThreadCursor.getLong(6));


                    // Types 1, 4, 5, 6 and 8 are filled in below, types 3 and 7 are copied as they
                    // are, and any other type is left out of the result.
                    int type = conversationThreadCursor.getInt(2);
                    switch (type) {
                        case 1:
                        case 4:
                        case 5:
                        case 6:
                        case 8: {
                            // Preview details: body
                            String previewBody = conversationThreadCursor.getString(4);
                            if (((Byte) row[3]).byteValue() == 1) { // Recipient row

                                // When column 15 is 5, the body is parsed as an address pair: the
                                // first part names the sender, and the second part replaces the
                                // preview body.
                                if (((Byte) row[15]).byteValue() == 5) {
                                    String prevName = null;
                                    if (conversationListCursor.moveToPrevious()) {
                                        prevName = conversationListCursor.getString(ConversationColumns.CONVERSATION_USER_NAME_COLUMN);
                                        conversationListCursor.moveToNext(); // Return to current
                                    }
                                    Pair<String, String> senderPair = AppConfig.ContentValuesHelper.parseAddressPair(previewBody);
                                    // If parsing returns null, the row keeps its toRow name and
                                    // photo, and the body is left unparsed.
                                    if (senderPair != null) {
                                        String senderAddress = senderPair.first;
                                        if (!senderAddress.equals(prevName)) { // Don't add the same contact name twice in a row
                                            // Set sender, overwriting whatever was before.
                                            String name;
                                            String imageUrl;
                                            // A valid number is looked up in its E.164 form. If no
                                            // contact or no display name is found, the raw address
                                            // is formatted instead. The photo comes from the
                                            // contact whenever one exists; otherwise it comes from
                                            // the group map, keyed by the formatted name.
                                            if (AppConfig.PhoneValidator.isValidNumber(senderAddress)) {
                                                ContactAddressInfo contact = ContactDataAccess.getContactByAddress(AppConfig.PhoneNumberFormatter.formatE164(AppConfig.PhoneNumberFormatter.parseNumber(senderAddress)));
                                                // Use the contact's name if it's available
                                                if (contact == null || TextUtils.isEmpty(contact.getDisplayNameOrAddress())) {
                                                    name = AppConfig.DurationFormatter.formatDisplay(senderAddress);
                                                } else {
                                                    name = AppConfig.DurationFormatter.formatDisplay(contact.getDisplayNameOrAddress());
                                                }
                                                imageUrl = contact != null ? contact.getPictureUrl() : nameToPhoto.get(name);
                                            } else {
                                                // A value that is not a valid number is used
                                                // directly as both the name and the map key.
                                                name = senderAddress;
                                                imageUrl = nameToPhoto.get(name);
                                            }
                                            row[ConversationColumns.CONVERSATION_USER_NAME_COLUMN] = name;
                                            row[ConversationColumns.CONVERSATION_USER_PHOTO_COLUMN] = imageUrl;
                                            previewBody = senderPair.second;
                                        }
                                    }
                                } else {
                                    // With an empty map, the one-element array keeps its null
                                    // entry, so the name and photo become null. With several
                                    // members, the first key follows HashMap iteration order, not
                                    // insertion order.
                                    String[] contactNames = nameToPhoto.keySet().toArray(new String[1]);
                                    row[ConversationColumns.CONVERSATION_USER_NAME_COLUMN] = contactNames[0];
                                    row[ConversationColumns.CONVERSATION_USER_PHOTO_COLUMN] = nameToPhoto.get(row[ConversationColumns.CONVERSATION_USER_NAME_COLUMN]);
                                }

                            } else {
                                // Outbound

                                // Get user name from profile
                                UserProfile userProfile = TFService.getTFInstance().getProfile();
                                String userName = null;

                                // Gives first and last name joined by one space, whichever one is
                                // non-empty on its own, or null when both are empty; for example,
                                // first "Ann" with an empty last name gives "Ann".
                                if (!TextUtils.isEmpty(userProfile.getFirstName())) {
                                    userName = userProfile.getFirstName();
                                    if (!TextUtils.isEmpty(userProfile.getLastName())) {
                                        userName += " " + userProfile.getLastName();
                                    }
                                } else if (!TextUtils.isEmpty(userProfile.getLastName())) {
                                    userName = userProfile.getLastName();
                                }

                                row[ConversationColumns.CONVERSATION_USER_NAME_COLUMN] = userName;
                                row[ConversationColumns.CONVERSATION_USER_PHOTO_COLUMN] = userProfile.getProfilePicUrl();
                            }

                            // previewBody is the original body unless an address pair was parsed
                            // above, in which case it holds the pair's second part.
                            row[4] = previewBody;

                            row[9] = conversationThreadCursor.getString(9);

                            conversationListCursor.addRow(row);

                            // The promo check runs only when this resource flag is true, and after
                            // the message row itself has been added, so a promo row always
                            // directly follows its message.
                            if (getContext().getResources().getBoolean(com.galvidex.ppa.R.bool.should_have_voicemail_trial)) {
                                // Extra promo row for voicemail-to-text
                                boolean isVoicemail = conversationThreadCursor.getInt(2) == 4;
                                boolean noTrial = SubscriptionStatus.EXPIRED == Preferences.Subscription.VoicemailTrial.getStatus();
                                boolean trialUsed = Preferences.Subscription.VoicemailTrial.isUsed();
                                boolean isMessageRecent = conversationThreadCursor.getLong(6) > Preferences.Subscription.VoicemailTrial.getStartTime();
                                // All five conditions must hold: no purchase of the product,
                                // source type 4, trial status EXPIRED, trial not used, and a
                                // message time later than the trial start. The promo row is a copy
                                // of the message row with its type set to 9 as a byte and column 9
                                // cleared.
                                if (!BillingManager.isSubscriptionPurchased(SubscriptionProduct.VOICEMAIL_TO_TEXT) && isVoicemail && noTrial && !trialUsed && isMessageRecent) {
                                    Object[] voicemailPreviewRow = Arrays.copyOf(row, row.length);
                                    voicemailPreviewRow[2] = (byte) 9;

                                    voicemailPreviewRow[9] = null;

                                    conversationListCursor.addRow(voicemailPreviewRow);
                                }
                            }
                            break;
                        }
                        case 3:
                        // These rows keep exactly what toRow produced, apart from the formatted
                        // timestamp.
                        case 7: {
                            conversationListCursor.addRow(row);
                            break;
                        }
                        default: // Don't do anything for other message types
                            break;
                    }
                } while (conversationThreadCursor.moveToNext());
            }

            return conversationListCursor;
        } finally {
            // Runs even when building rows throws; the cursor may be null if the query itself
            // failed.
            SqliteUtils.closeQuietly(conversationThreadCursor);
        }
    }

    @Override
    public Object load() {
        return loadCursor();
    }
}
