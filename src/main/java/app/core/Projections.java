/*
 * Collects SQL projections and SQLite column expressions that queries on the app's database reuse.
 * Projection interfaces hold String arrays of column names taken from the DatabaseSchema column
 * enums. Expression interfaces build IFNULL, NULLIF, TRIM and CASE strings that fall back from
 * native contact data to server data, and from group data to contact data, then to raw addresses.
 * Larger expressions are built by concatenating smaller ones, so a change to an inner expression
 * changes every projection that embeds it. Each constant is built once, when its interface is
 * first used.
 */
package app.core;

import android.provider.ContactsContract;
import app.core.DatabaseSchema.ConversationItemTable.ConversationItemColumn;
import app.core.DatabaseSchema.ContactAddressTable.ContactAddressColumn;
import app.core.DatabaseSchema.GroupMembersTable.GroupMemberColumn;
import app.core.DatabaseSchema.NewThreadTable.NewThreadColumn;
import app.core.DatabaseSchema.PurchasesTable.PurchaseColumn;
import app.core.DatabaseSchema.ErrorReportsTable.ErrorReportColumn;
import app.core.DatabaseSchema.GroupsTable.GroupColumn;
import app.core.DatabaseSchema.UserInfoTable.UserInfoColumn;

/**
 * SQL projections and column expressions reused by queries.
 */
public interface Projections {

    // Qualified conversation item columns joined with the media object path
    public interface ConversationItemMediaProjection {
        /**
         * The columns are written as literal qualified names rather than taken from the column
         * enums, so the query must join conversation_items with media_objects for
         * media_objects.user_path to resolve.
         */
        static final String[] CONVERSATION_ITEM_MEDIA_COLUMNS = {
                "conversation_items.method",
                "conversation_items.external_id",
                "conversation_items.direction",
                "conversation_items.text",
                "conversation_items.recipient_id",
                "conversation_items.tf_type",
                "conversation_items.status",
                "conversation_items.state",
                "conversation_items.timestamp",
                "conversation_items.duration",
                "conversation_items.connected",
                "conversation_items.error_code",
                "conversation_items.call_id",
                "media_objects.user_path"
        };
    }

    /**
     * Fields declared in these interfaces are implicitly public, static and final, so each array
     * is a shared constant that callers read by name.
     */
    public interface MemberKeyProjection {
        /**
         * A cursor for this projection has its columns in array order, so the row id is index 0,
         * the group id is index 1 and the address is index 2.
         */
        static final String[] MEMBER_KEY_COLUMNS = {
                GroupMemberColumn.ID.getColumnName(),
                GroupMemberColumn.GROUP_ID.getColumnName(),
                GroupMemberColumn.ADDRESS.getColumnName()
        };
    }

    /**
     * Combines group member columns with contact address columns and computed names, so the query
     * has to join the group members table with the contact address table.
     */
    public interface ContactSummaryProjection {
        /**
         * Falls back to a single space when both the native picture URI and the server picture URL
         * are NULL, so the result is never NULL.
         */
        static String IMAGE_URI_OR_BLANK_EXPR = "IFNULL( " + ContactImageUriExpression.CONTACT_IMAGE_URI_EXPR +
                ", ' '" + ")";
        /**
         * The name column is aliased as display_name and the full name expression as first_name.
         * That expression yields the first name, else the last name, else an address, so
         * first_name can hold a last name or an address.
         */
        static final String[] CONTACT_SUMMARY_COLUMNS = {
                GroupMemberColumn.ID.getAbsoluteColumnName(),
                GroupMemberColumn.GROUP_ID.getColumnName(),
                ContactAddressColumn.ID.getAbsoluteColumnName(),
                DisplayNameOrAddressExpression.DISPLAY_NAME_OR_ADDRESS_EXPR + " AS display_name",
                ContactAddressColumn.ADDRESS_E164.getAbsoluteColumnName() + " AS address",
                ContactImageUriExpression.CONTACT_IMAGE_URI_EXPR + " AS image_uri",
                ContactAddressColumn.NATIVE_ADDRESS_ID.getAbsoluteColumnName(),
                ContactAddressColumn.ADDRESS_TYPE.getAbsoluteColumnName(),
                FullNameExpression.FULL_NAME_EXPR + " AS first_name"
        };
    }

    /**
     * Groups two group projections: a key-only form and a summary form whose first three columns
     * match the key form in the same order.
     */
    public interface GroupProjection {
        /**
         * Only the id and the group address with its type, enough to identify a group without
         * loading its name, image or active flag.
         */
        static final String[] GROUP_KEY_COLUMNS = {
                GroupColumn.ID.getColumnName(),
                GroupColumn.GROUP_ADDRESS.getColumnName(),
                GroupColumn.GROUP_ADDRESS_TYPE.getColumnName()
        };
        /**
         * Extends the key columns with the name, image path and active flag, keeping indexes 0 to
         * 2 the same as in GROUP_KEY_COLUMNS.
         */
        static final String[] GROUP_SUMMARY_COLUMNS = {
                GroupColumn.ID.getColumnName(),
                GroupColumn.GROUP_ADDRESS.getColumnName(),
                GroupColumn.GROUP_ADDRESS_TYPE.getColumnName(),
                GroupColumn.GROUP_NAME.getColumnName(),
                GroupColumn.GROUP_IMAGE_PATH.getColumnName(),
                GroupColumn.GROUP_ACTIVE.getColumnName()
        };
    }

    // Projection for error reports
    public interface ErrorLogProjection {
        /**
         * Lists every error report field the projection reads, in the order a cursor will return
         * them.
         */
        static final String[] ERROR_LOG_COLUMNS = {
                ErrorReportColumn.ID.getColumnName(),
                ErrorReportColumn.TIMESTAMP.getColumnName(),
                ErrorReportColumn.ERROR_NAME.getColumnName(),
                ErrorReportColumn.ERROR_CODE.getColumnName(),
                ErrorReportColumn.ERROR_MESSAGE.getColumnName(),
                ErrorReportColumn.OPERATION.getColumnName(),
                ErrorReportColumn.PARAMETERS.getColumnName(),
                ErrorReportColumn.BODY.getColumnName(),
                ErrorReportColumn.VERSION.getColumnName()
        };
    }

    public interface UserInfoProjection {
        /**
         * Pairs a user id with its info value, read as the two columns of each row.
         */
        static final String[] USER_INFO_COLUMNS = {
                UserInfoColumn.USER_ID.getColumnName(),
                UserInfoColumn.INFO.getColumnName()
        };
    }

    public interface SignedPurchaseProjection {
        /**
         * Reads the order id together with the signed data, signature and state columns of a
         * purchase row.
         */
        static final String[] SIGNED_PURCHASE_COLUMNS = {
                PurchaseColumn.ORDER_ID.getColumnName(),
                PurchaseColumn.SIGNED_DATA.getColumnName(),
                PurchaseColumn.SIGNATURE.getColumnName(),
                PurchaseColumn.STATE.getColumnName()
        };
    }

    public interface ContactAddressProjection {
        /**
         * Links a local contact address row to its native contact and native address ids, with
         * both the standard and custom labels.
         */
        static final String[] CONTACT_ADDRESS_COLUMNS = {
                ContactAddressColumn.ID.getColumnName(),
                ContactAddressColumn.NATIVE_CONTACT_ID.getColumnName(),
                ContactAddressColumn.ADDRESS_E164.getColumnName(),
                ContactAddressColumn.NATIVE_ADDRESS_ID.getColumnName(),
                ContactAddressColumn.ADDRESS_LABEL.getColumnName(),
                ContactAddressColumn.CUSTOM_ADDRESS_LABEL.getColumnName()
        };
    }

    public interface ContactOrganizationProjection {
        /**
         * Returns only the organization name beside the two ids, so a row can be matched to a
         * native contact without reading other fields.
         */
        static final String[] CONTACT_ORGANIZATION_COLUMNS = {
                ContactAddressColumn.ID.getColumnName(),
                ContactAddressColumn.NATIVE_CONTACT_ID.getColumnName(),
                ContactAddressColumn.ORGANIZATION_NAME.getColumnName()
        };
    }

    public interface ContactPictureProjection {
        /**
         * The native picture version is read with the ids, so a caller can compare it to a stored
         * version for each native contact.
         */
        static final String[] CONTACT_PICTURE_COLUMNS = {
                ContactAddressColumn.ID.getColumnName(),
                ContactAddressColumn.NATIVE_CONTACT_ID.getColumnName(),
                ContactAddressColumn.NATIVE_PICTURE_VERSION.getColumnName()
        };
    }

    public interface ContactNameSyncProjection {
        /**
         * Carries the sync state with the native first and last names, so both the name and the
         * sync state of a row can be read from one cursor.
         */
        static final String[] CONTACT_NAME_SYNC_COLUMNS = {
                ContactAddressColumn.ID.getColumnName(),
                ContactAddressColumn.NATIVE_CONTACT_ID.getColumnName(),
                ContactAddressColumn.SERVER_SYNC_STATE.getColumnName(),
                ContactAddressColumn.NATIVE_FIRST_NAME.getColumnName(),
                ContactAddressColumn.NATIVE_LAST_NAME.getColumnName()
        };
    }

    public interface SearchResultProjection {
        /**
         * Aliases the computed name as display_name_or_address, so a caller reads that column name
         * instead of the long expression text.
         */
        static final String[] SEARCH_RESULT_COLUMNS = {
                ContactAddressColumn.ID.getColumnName(),
                ContactAddressColumn.ADDRESS.getColumnName(),
                ContactAddressColumn.ADDRESS_E164.getColumnName(),
                ContactAddressColumn.NATIVE_FIRST_NAME.getColumnName(),
                ContactAddressColumn.NATIVE_LAST_NAME.getColumnName(),
                ContactAddressColumn.NATIVE_CONTACT_ID.getColumnName(),
                DisplayNameOrAddressExpression.DISPLAY_NAME_OR_ADDRESS_EXPR + " AS display_name_or_address",
                ContactAddressColumn.ONNET_STATUS.getColumnName()
        };
    }

    public interface ContactDetailProjection {
        /**
         * Aliasing the id as _id gives the result column a fixed name however
         * getAbsoluteColumnName renders it. The E164 address appears twice: inside the address
         * fallback aliased as address, and as its own raw column, which can be NULL where address
         * is not.
         */
        static final String[] CONTACT_DETAIL_COLUMNS = {
                ContactAddressColumn.ID.getAbsoluteColumnName() + " AS _id",
                ContactAddressColumn.NATIVE_CONTACT_ID.getAbsoluteColumnName(),
                DisplayNameOrAddressExpression.DISPLAY_NAME_OR_ADDRESS_EXPR + " AS display_name_or_address",
                ContactAddressExpression.ADDRESS_E164_OR_ADDRESS_EXPR + " AS address",
                ContactAddressColumn.ADDRESS_TYPE.getAbsoluteColumnName(),
                ContactAddressColumn.ADDRESS_LABEL.getAbsoluteColumnName(),
                ContactAddressColumn.CUSTOM_ADDRESS_LABEL.getAbsoluteColumnName(),
                ContactImageUriExpression.CONTACT_IMAGE_URI_EXPR + " AS image_uri",
                ContactAddressColumn.ONNET_STATUS.getAbsoluteColumnName(),
                ContactAddressColumn.IS_FAVORITE.getAbsoluteColumnName(),
                ContactAddressColumn.ORGANIZATION_NAME.getAbsoluteColumnName(),
                ContactAddressColumn.SERVER_SYNC_STATE.getAbsoluteColumnName(),
                ContactAddressColumn.PINNED_POSITION.getAbsoluteColumnName(),
                ContactAddressColumn.CARRIER_INFO.getAbsoluteColumnName(),
                ContactAddressColumn.ADDRESS_E164.getAbsoluteColumnName(),
                ContactAddressColumn.COMPANY_NAME.getAbsoluteColumnName(),
                ContactAddressColumn.COMPANY_EMAIL.getAbsoluteColumnName(),
                ContactAddressColumn.JOB_TITLE.getAbsoluteColumnName(),
                ContactAddressColumn.SALESFORCE_ID.getAbsoluteColumnName(),
                ContactAddressColumn.CONTACT_TYPE.getAbsoluteColumnName(),
                ContactAddressColumn.SALESFORCE_COMPANY_NAME.getAbsoluteColumnName()
        };

    }

    /**
     * Extends ServerContactBaseProjection, so SERVER_CONTACT_BASE_COLUMNS can also be reached
     * through this interface.
     */
    public interface ServerContactProjection extends ServerContactBaseProjection {
        /**
         * The first twelve entries repeat SERVER_CONTACT_BASE_COLUMNS in the same order, and the
         * four company and job columns follow. Indexes 0 to 11 therefore mean the same in both
         * projections, and edits to one list must be mirrored in the other to keep that true.
         */
        static final String[] SERVER_CONTACT_COLUMNS = {
                ContactAddressColumn.ADDRESS.getAbsoluteColumnName(),
                ContactAddressColumn.ADDRESS_E164.getAbsoluteColumnName(),
                ContactAddressColumn.ADDRESS_TYPE.getAbsoluteColumnName(),
                ContactAddressColumn.ONNET_STATUS.getAbsoluteColumnName(),
                ContactAddressColumn.SERVER_SYNC_STATE.getAbsoluteColumnName(),
                ContactAddressColumn.SERVER_FIRST_NAME.getAbsoluteColumnName(),
                ContactAddressColumn.SERVER_LAST_NAME.getAbsoluteColumnName(),
                ContactAddressColumn.SERVER_PICTURE_URL.getAbsoluteColumnName(),
                ContactAddressColumn.ADDRESS_LABEL.getAbsoluteColumnName(),
                ContactAddressColumn.IS_FAVORITE.getAbsoluteColumnName(),
                ContactAddressColumn.PINNED_POSITION.getAbsoluteColumnName(),
                ContactAddressColumn.CARRIER_INFO.getAbsoluteColumnName(),
                ContactAddressColumn.COMPANY_NAME.getAbsoluteColumnName(),
                ContactAddressColumn.COMPANY_EMAIL.getAbsoluteColumnName(),
                ContactAddressColumn.JOB_TITLE.getAbsoluteColumnName(),
                ContactAddressColumn.COMPANY_SERVER_ID.getAbsoluteColumnName()
        };
    }

    public interface ServerContactBaseProjection {
        /**
         * Twelve server-side contact columns, all in absolute form. SERVER_CONTACT_COLUMNS must
         * begin with this exact sequence.
         */
        static final String[] SERVER_CONTACT_BASE_COLUMNS = {
                ContactAddressColumn.ADDRESS.getAbsoluteColumnName(),
                ContactAddressColumn.ADDRESS_E164.getAbsoluteColumnName(),
                ContactAddressColumn.ADDRESS_TYPE.getAbsoluteColumnName(),
                ContactAddressColumn.ONNET_STATUS.getAbsoluteColumnName(),
                ContactAddressColumn.SERVER_SYNC_STATE.getAbsoluteColumnName(),
                ContactAddressColumn.SERVER_FIRST_NAME.getAbsoluteColumnName(),
                ContactAddressColumn.SERVER_LAST_NAME.getAbsoluteColumnName(),
                ContactAddressColumn.SERVER_PICTURE_URL.getAbsoluteColumnName(),
                ContactAddressColumn.ADDRESS_LABEL.getAbsoluteColumnName(),
                ContactAddressColumn.IS_FAVORITE.getAbsoluteColumnName(),
                ContactAddressColumn.PINNED_POSITION.getAbsoluteColumnName(),
                ContactAddressColumn.CARRIER_INFO.getAbsoluteColumnName()
        };
    }

    /**
     * Declares no members of its own; it exposes FAVORITE_COLUMN and ADDRESS_TYPE_COLUMNS under
     * this name by inheriting them.
     */
    public interface FavoriteProjection extends ContactFlagsProjection {
    }

    public interface ContactFlagsProjection {
        /**
         * A single bare column name rather than an array, for use where only the favorite flag is
         * read or set.
         */
        static final String FAVORITE_COLUMN = ContactAddressColumn.IS_FAVORITE.getColumnName();
        /**
         * Collects the address type, both labels and the onnet status, the columns needed to
         * describe how an address is reached.
         */
        static final String[] ADDRESS_TYPE_COLUMNS = {
                ContactAddressColumn.ADDRESS_TYPE.getColumnName(),
                ContactAddressColumn.ADDRESS_LABEL.getColumnName(),
                ContactAddressColumn.CUSTOM_ADDRESS_LABEL.getColumnName(),
                ContactAddressColumn.ONNET_STATUS.getColumnName()
        };
    }


    public interface ExternalIdProjection {
        /**
         * Maps a local conversation item id to its native external id, for example to find the
         * local row for a native message.
         */
        static final String[] SERVER_EXTERNAL_KEY_COLUMNS = {
                ConversationItemColumn.ID.getColumnName(),
                ConversationItemColumn.NATIVE_EXTERNAL_ID.getColumnName()
        };
    }

    public interface MessageSyncProjection {
        /**
         * Reads the id with the server external id and both state columns, enough to compare a
         * local item with its server copy.
         */
        static final String[] MESSAGE_SYNC_COLUMNS = {
                ConversationItemColumn.ID.getColumnName(),
                ConversationItemColumn.SERVER_EXTERNAL_ID.getColumnName(),
                ConversationItemColumn.SYNC_STATE.getColumnName(),
                ConversationItemColumn.MESSAGE_STATE.getColumnName(),
        };
    }


    // The following constants are the sql expressions used in projections
    public interface OnnetStatusExpression {
        /**
         * Chooses per row: when the conversation item has no group local id, the contact's onnet
         * status is used, otherwise the constant 4. For example, a row with group_local_id 7
         * yields 4 whatever the contact's status is. The expression keeps a trailing space so the
         * appended alias stays separate.
         */
        static final String ONNET_STATUS_CASE_EXPR =
                "CASE WHEN " + ConversationItemColumn.GROUP_LOCAL_ID.getAbsoluteColumnName() +
                        " IS NULL THEN " + ContactAddressColumn.ONNET_STATUS.getAbsoluteColumnName() +
                        " ELSE 4 END ";
    }

    /**
     * Builds one row per conversation from conversation item, group and contact address columns,
     * where group values take priority and contact values fill in for one-to-one conversations.
     */
    public interface ConversationListProjection {
        /**
         * Every computed column is aliased (display_name, address, address_type, image_uri,
         * address_id, onnet_status) so callers read stable names instead of expression text. The
         * expressions reference group, contact and conversation item columns, so the query must
         * join all three tables.
         */
        static final String[] CONVERSATION_LIST_COLUMNS = {
                ConversationItemColumn.ID.getAbsoluteColumnName(),
                GroupNameExpression.GROUP_NAME_EXPR + " AS display_name",
                GroupAddressExpression.GROUP_ADDRESS_EXPR + " AS address",
                AddressTypeExpression.ADDRESS_TYPE_EXPR + " AS address_type",
                ImageUriExpression.IMAGE_URI_EXPR + " AS image_uri",
                AddressIdExpression.ADDRESS_ID_EXPR + " AS address_id",
                ContactAddressColumn.NATIVE_CONTACT_ID.getAbsoluteColumnName(),
                ConversationItemColumn.MESSAGE_TEXT.getAbsoluteColumnName(),
                ConversationItemColumn.TIMESTAMP.getAbsoluteColumnName(),
                ConversationItemColumn.MEDIA_URL.getAbsoluteColumnName(),
                ConversationItemColumn.METHOD.getAbsoluteColumnName(),
                ConversationItemColumn.CALL_ID.getAbsoluteColumnName(),
                ConversationItemColumn.GROUP_LOCAL_ID.getAbsoluteColumnName(),
                OnnetStatusExpression.ONNET_STATUS_CASE_EXPR + " AS onnet_status"
        };
    }

    public interface MessageProjection {
        /**
         * Bare column names, so this projection fits queries on the conversation item table alone;
         * cursor indexes follow this order.
         */
        static final String[] MESSAGE_COLUMNS = {
                ConversationItemColumn.ID.getColumnName(),
                ConversationItemColumn.ADDRESS.getColumnName(),
                ConversationItemColumn.METHOD.getColumnName(),
                ConversationItemColumn.DIRECTION.getColumnName(),
                ConversationItemColumn.MESSAGE_TEXT.getColumnName(),
                ConversationItemColumn.SYNC_STATE.getColumnName(),
                ConversationItemColumn.TIMESTAMP.getColumnName(),
                ConversationItemColumn.DURATION.getColumnName(),
                ConversationItemColumn.CONNECTED.getColumnName(),
                ConversationItemColumn.MEDIA_URL.getColumnName(),
                ConversationItemColumn.CALL_ID.getColumnName(),
                ConversationItemColumn.MESSAGE_STATE.getColumnName(),
                ConversationItemColumn.ERROR_CODE.getColumnName(),
                ConversationItemColumn.ERROR_MESSAGE.getColumnName(),
                ConversationItemColumn.SERVER_EXTERNAL_ID.getColumnName(),
                ConversationItemColumn.MESSAGE_TYPE.getColumnName(),
                ConversationItemColumn.LOCAL_VIDEO_PATH.getColumnName()

        };
    }

    // Draft message projection
    public interface DraftProjection {
        /**
         * A draft is read as the thread id with its draft text and draft image path.
         */
        static final String[] DRAFT_COLUMNS = {
                NewThreadColumn.ID.getColumnName(),
                NewThreadColumn.DRAFT_MESSAGE.getColumnName(),
                NewThreadColumn.DRAFT_IMAGE_PATH.getColumnName()
        };
    }

    /**
     * Arrays in this interface follow the same column-order rule as the other projections, so
     * callers can read the thread id at index 0.
     */
    public interface ThreadProjection {
        /**
         * Every new_thread column in table order, so the thread id is column 0.
         */
        static final String[] THREAD_COLUMNS = {
                NewThreadColumn.ID.getColumnName(),
                NewThreadColumn.ADDRESS.getColumnName(),
                NewThreadColumn.GROUP_ID.getColumnName(),
                NewThreadColumn.LATEST_CONVERSATION_ITEM_ID.getColumnName(),
                NewThreadColumn.DRAFT_MESSAGE.getColumnName(),
                NewThreadColumn.DRAFT_IMAGE_PATH.getColumnName(),
                NewThreadColumn.UNREAD_COUNT.getColumnName(),
                NewThreadColumn.THREAD_TYPE.getColumnName()
        };
    }

    public interface ThreadSummaryProjection {
        /**
         * Mixes bare column names from the thread, conversation item and contact address tables,
         * so the query has to join them and keep each of these names unambiguous across the join.
         */
        static final String[] THREAD_SUMMARY_COLUMNS = {
                NewThreadColumn.UNREAD_COUNT.getColumnName(),
                NewThreadColumn.THREAD_TYPE.getColumnName(),
                ConversationItemColumn.MESSAGE_TEXT.getColumnName(),
                ConversationItemColumn.MEDIA_URL.getColumnName(),
                ConversationItemColumn.METHOD.getColumnName(),
                ConversationItemColumn.DIRECTION.getColumnName(),
                ConversationItemColumn.CONNECTED.getColumnName(),
                ConversationItemColumn.TIMESTAMP.getColumnName(),
                ContactAddressColumn.SALESFORCE_ID.getColumnName(),
                ContactAddressColumn.COMPANY_SERVER_ID.getColumnName()
        };
    }

    public interface GroupMemberCountExpression {
        /**
         * Refers to the literal column name group_members_id, so the query must expose a column of
         * that name. COUNT over a column counts only non-NULL values, giving 0 when every value in
         * the group is NULL.
         */
        static final String GROUP_MEMBER_COUNT_EXPR = "COUNT(" +
                "group_members_id" + ")";
    }

    public interface AddressIdExpression {
        /**
         * Prefers the contact address id and uses the group id only when it is NULL. This is the
         * reverse of the address type and image expressions, which try the group first.
         */
        static final String ADDRESS_ID_EXPR = "IFNULL(" +
                ContactAddressColumn.ID.getAbsoluteColumnName() + ", " +
                GroupColumn.ID.getAbsoluteColumnName() + ")";
    }

    public interface AddressTypeExpression {
        /**
         * Uses the group address type when there is one, else the contact address type; a row with
         * a group of type 2 yields 2 even if a contact is joined.
         */
        static final String ADDRESS_TYPE_EXPR = "IFNULL(" +
                GroupColumn.GROUP_ADDRESS_TYPE.getAbsoluteColumnName() + ", " +
                ContactAddressColumn.ADDRESS_TYPE.getAbsoluteColumnName() + ")";
    }

    public interface ImageUriExpression {
        /**
         * Tries the group image path first, then the contact image URI chain, so a group row shows
         * its own image when the path is set.
         */
        static final String IMAGE_URI_EXPR = "IFNULL(" +
                GroupColumn.GROUP_IMAGE_PATH.getAbsoluteColumnName() + ", " +
                ContactImageUriExpression.CONTACT_IMAGE_URI_EXPR + ")";
    }

    /**
     * SQLite concatenation with || yields NULL when any operand is NULL. A NULL native contact id
     * therefore also falls back to the server picture URL. For contact id 42 and picture version 3
     * the result is the contacts URI followed by /42/3; for version 0 it is the server picture
     * URL.
     */
    public interface ContactImageUriExpression {
        // A zero picture version becomes NULL, so the server picture URL is used instead
        static final String CONTACT_IMAGE_URI_EXPR = "IFNULL(\"" +
                ContactsContract.Contacts.CONTENT_URI.toString() + "\" || '/' || " +
                ContactAddressColumn.NATIVE_CONTACT_ID.getAbsoluteColumnName() + " || '/' || " +
                "NULLIF(" + ContactAddressColumn.NATIVE_PICTURE_VERSION.getAbsoluteColumnName() +
                ", 0), " + ContactAddressColumn.SERVER_PICTURE_URL.getAbsoluteColumnName() + ")";
    }

    public interface GroupNameExpression {
        /**
         * Shows the group name when set, else the contact display name, else the E164 address,
         * else the raw address.
         */
        static final String GROUP_NAME_EXPR = "IFNULL(" +
                GroupColumn.GROUP_NAME.getAbsoluteColumnName() + ", " +
                DisplayNameOrAddressExpression.DISPLAY_NAME_OR_ADDRESS_EXPR + ")";
    }

    public interface DisplayNameWithFallbackExpression {
        /**
         * Uses the full name expression and falls back to the E164 address, then the raw address.
         * The full name expression already ends with that same address fallback, so this result is
         * NULL only when every name and both address columns are NULL.
         */
        static final String DISPLAY_NAME_WITH_FALLBACK_EXPR = "IFNULL(" +
                FullNameExpression.FULL_NAME_EXPR + ", " +
                ContactAddressExpression.ADDRESS_E164_OR_ADDRESS_EXPR + ")";
    }

    public interface DisplayNameFallbackExpression {
        /**
         * Like the display name or address expression, but with one more fallback: if both contact
         * addresses are NULL, the conversation item's own address is used. The query must
         * therefore join the conversation item table.
         */
        static final String DISPLAY_NAME_FALLBACK_EXPR = "IFNULL(" +
                NativeOrServerNameExpression.NATIVE_OR_SERVER_NAME_EXPR + ", " +
                AddressFallbackExpression.ADDRESS_CHAIN_EXPR + ")";
    }

    public interface DisplayNameOrAddressExpression {
        /**
         * Gives the joined native or server name, else the E164 address, else the raw address; it
         * is NULL only when all of these are NULL.
         */
        static final String DISPLAY_NAME_OR_ADDRESS_EXPR = "IFNULL(" +
                NativeOrServerNameExpression.NATIVE_OR_SERVER_NAME_EXPR + ", " +
                ContactAddressExpression.ADDRESS_E164_OR_ADDRESS_EXPR + ")";
    }

    public interface GroupAddressExpression {
        /**
         * Uses the group address for group rows; otherwise the contact's E164 address, or the raw
         * address when E164 is NULL.
         */
        static final String GROUP_ADDRESS_EXPR = "IFNULL(" +
                GroupColumn.GROUP_ADDRESS.getAbsoluteColumnName() + ", " +
                ContactAddressExpression.ADDRESS_E164_OR_ADDRESS_EXPR + ")";
    }

    public interface ContactAddressExpression {
        /**
         * Returns the E164 form when it is not NULL, else the raw address, so an address stored
         * without normalization is still shown.
         */
        static final String ADDRESS_E164_OR_ADDRESS_EXPR = "IFNULL(" +
                ContactAddressColumn.ADDRESS_E164.getAbsoluteColumnName() + ", " +
                ContactAddressColumn.ADDRESS.getAbsoluteColumnName() + ")";
    }

    public interface AddressFallbackExpression {
        /**
         * A three-step chain written as nested IFNULL calls: E164 address, then contact address,
         * then the conversation item address.
         */
        static final String ADDRESS_CHAIN_EXPR = "IFNULL(" +
                ContactAddressColumn.ADDRESS_E164.getAbsoluteColumnName() + ", IFNULL(" +
                ContactAddressColumn.ADDRESS.getAbsoluteColumnName() + ", " +
                ConversationItemColumn.ADDRESS.getAbsoluteColumnName() + "))";
    }

    public interface FullNameExpression {
        /**
         * Returns only one name part, not both joined. The native first name is used unless it is
         * NULL, then the server first name; it is trimmed and becomes NULL if blank. The last name
         * goes through the same steps, then the E164 or raw address is used. For example, a native
         * first name of '' is not NULL, so the server first name is skipped; NULLIF turns '' into
         * NULL and the last name is tried next.
         */
        static final String FULL_NAME_EXPR = "IFNULL(IFNULL(" +
                "NULLIF(TRIM(IFNULL(" + ContactAddressColumn.NATIVE_FIRST_NAME.getAbsoluteColumnName() + ", IFNULL(" +
                ContactAddressColumn.SERVER_FIRST_NAME.getAbsoluteColumnName() + ", ''))), ''), NULLIF(TRIM(IFNULL(" +
                ContactAddressColumn.NATIVE_LAST_NAME.getAbsoluteColumnName() + ", IFNULL(" +
                ContactAddressColumn.SERVER_LAST_NAME.getAbsoluteColumnName() + ", ''))), '')), IFNULL(" +
                ContactAddressColumn.ADDRESS_E164.getAbsoluteColumnName() + ", " +
                ContactAddressColumn.ADDRESS.getAbsoluteColumnName() + "))";
    }

    public interface NativeOrServerNameExpression {
        /**
         * Joins first and last name with a space, trims the result, and turns an empty result into
         * NULL. The native pair is tried first, then the server pair. For first name Ann and a
         * NULL last name, 'Ann ' trims to Ann. When both native names are NULL, ' ' trims to ''
         * and becomes NULL, so the server pair is used; the result is NULL if that is blank too.
         */
        static final String NATIVE_OR_SERVER_NAME_EXPR = "IFNULL(NULLIF(TRIM(IFNULL(" +
                ContactAddressColumn.NATIVE_FIRST_NAME.getAbsoluteColumnName() + ", '') || ' ' || IFNULL(" +
                ContactAddressColumn.NATIVE_LAST_NAME.getAbsoluteColumnName() + ", '')), ''), " +
                "NULLIF(TRIM(IFNULL(" +
                ContactAddressColumn.SERVER_FIRST_NAME.getAbsoluteColumnName() + ", '') || ' ' || IFNULL(" +
                ContactAddressColumn.SERVER_LAST_NAME.getAbsoluteColumnName() + ", '')), ''))";
    }
}
