/*
 * Returns the contact rows for a conversation. A private conversation gets its address's contact
 * rows plus a computed display-name column, and any other conversation gets the group contact
 * addresses for its thread id.
 */
package app.core;

import android.database.Cursor;

final class ConversationSummaryQuery implements BaseDatabase.Task<Cursor> {
    boolean isPrivate;
    String address;
    long threadId;

    ConversationSummaryQuery(boolean isPrivate, String address, long threadId) {
        this.isPrivate = isPrivate;
        this.address = address;
        this.threadId = threadId;
    }

    @Override
    public Cursor execute() {
        return getConversationsSummaryQuery();
    }

    public Cursor getConversationsSummaryQuery() {
        final MessagingDatabase myDatabase = MessagingDatabase.getInstance();
        final String[] displayNameProjection;
        if (isPrivate) {
            // The private projection has the detail columns plus one extra slot. With N detail
            // columns the array holds N+1 entries, and the last one is the fallback display-name
            // expression aliased as display_group_name_or_address.
            displayNameProjection = new String[Projections.ContactDetailProjection.CONTACT_DETAIL_COLUMNS.length + 1];
            System.arraycopy(Projections.ContactDetailProjection.CONTACT_DETAIL_COLUMNS, 0, displayNameProjection, 0,
                    Projections.ContactDetailProjection.CONTACT_DETAIL_COLUMNS.length);
            displayNameProjection[displayNameProjection.length - 1] = Projections.DisplayNameWithFallbackExpression.DISPLAY_NAME_WITH_FALLBACK_EXPR + " AS display_group_name_or_address";
        } else {
            displayNameProjection = Projections.ContactDetailProjection.CONTACT_DETAIL_COLUMNS;
        }
        if (isPrivate) {
            // Only the private path uses address; the group path uses only threadId.
            return new LoggingCursorWrapper(myDatabase, myDatabase.queryContactAddressesByAddress(address, displayNameProjection));
        } else {
            return new LoggingCursorWrapper(myDatabase, myDatabase.getGroupContactAddresses(threadId));
        }
    }
}
