/*
 * Defines, for each table, an enum whose constants pair a column name with its SQLite type text.
 * Every enum offers the same four accessors: the bare name, the name prefixed with the table and a
 * dot, the type, and a toString that joins name and type with one space into a column definition.
 * Some tables and columns are marked deprecated but remain declared, so they still appear in each
 * enum's values().
 */
package app.core;

/**
 * Class to hold the column definitions and create statements for each table. The create statements 
 * are created by the enum types themselves.
 */
public class DatabaseSchema {

    /**
     * Table schema definitions.
     */
    public static class ConversationItemTable {

        /**
         * The columns on a conversation_item.
         */
        public enum ConversationItemColumn {

            /**
             * INTEGER PRIMARY KEY makes _id an alias of the SQLite rowid, so an insert that leaves
             * it out gets a new unique id.
             */
            ID("_id", "INTEGER PRIMARY KEY"),
            METHOD("method", "INTEGER"),
            SERVER_EXTERNAL_ID("server_external_id", "TEXT"),
            NATIVE_EXTERNAL_ID("native_external_id", "INTEGER"),
            DIRECTION("direction", "INTEGER"),
            MESSAGE_TEXT("message_text", "TEXT DEFAULT NULL"),
            GROUP_LOCAL_ID("group_local_id", "INTEGER"),
            /**
             * An insert that omits a column with a DEFAULT clause stores the default. A new item
             * therefore starts with sync_state 1, and toString() yields "sync_state INTEGER
             * DEFAULT 1".
             */
            SYNC_STATE("sync_state", "INTEGER DEFAULT 1"),
            TIMESTAMP("timestamp", "INTEGER"),
            DURATION("duration", "INTEGER DEFAULT 0"),
            CONNECTED("connected", "INTEGER DEFAULT 0"),
            MEDIA_URL("media_url", "TEXT DEFAULT NULL"),
            ERROR_CODE("error_code", "INTEGER DEFAULT 0"),
            ERROR_MESSAGE("error_message", "TEXT DEFAULT NULL"),
            CALL_ID("call_id", "TEXT DEFAULT NULL"),
            MESSAGE_STATE("message_state", "INTEGER"),
            MESSAGE_TYPE("message_type", "INTEGER"),
            ADDRESS("address", "TEXT"),
            /**
             * values() returns constants in declaration order, so moving or inserting a constant
             * changes the order of any column list built from values().
             */
            LOCAL_VIDEO_PATH("local_video_path", "TEXT DEFAULT NULL");

            /**
             * Set once in the constructor and never reassigned, so each constant's name and type
             * are fixed.
             */
            private String columnName;
            private String columnType;

            private ConversationItemColumn(String columnName, String columnType) {
                this.columnName = columnName;
                this.columnType = columnType;
            }

            /**
             * Get the name of the column.
             */
            public String getColumnName() {
                return columnName;
            }

            /**
             * Get the column name, but with the table name appended.
             */
            public String getAbsoluteColumnName() {
                // Qualifying the name keeps it unambiguous when a query joins another table with
                // the same column. For example, TIMESTAMP gives "conversation_item.timestamp".
                return "conversation_item." + columnName;
            }

            /**
             * Get the type that this column expects to contain. This is a simple string
             * representation of
             * one of the SQLite types, and is used when we're creating a table based on
             * the enum values.
             */
            public String getColumnType() {
                return columnType;
            }

            @Override
            public String toString() {
                // This output is the column definition, so changing the format changes every
                // definition built from these constants. For example, ID gives "_id INTEGER
                // PRIMARY KEY".
                return columnName + " " + columnType;
            }
        };

    }

    /**
     * The columns for the error reports schema.
     */
    public static class ErrorReportsTable {

        /**
         * The error_reports column names are camelCase (errorName, errorCode, errorMessage), so
         * SQL written by hand must use exactly these strings.
         */
        public enum ErrorReportColumn {
            ID("_id", "INTEGER PRIMARY KEY"), TIMESTAMP("timestamp", "INTEGER"), ERROR_NAME("errorName",
                    "TEXT"),
            ERROR_CODE("errorCode", "INTEGER"), ERROR_MESSAGE("errorMessage", "TEXT"), OPERATION(
                    "operation",
                    "TEXT"),
            PARAMETERS("parameters", "TEXT"),
            BODY("body", "TEXT"), VERSION("version", "TEXT");

            private String columnName;
            private String columnType;

            private ErrorReportColumn(String columnName, String columnType) {
                this.columnName = columnName;
                this.columnType = columnType;
            }

            /**
             * Returns the name of the column.
             *
             */
            public String getColumnName() {
                return columnName;
            }

            /**
             * Returns the name of the column, prefixed with the table for use in queries.
             *
             */
            public String getAbsoluteColumnName() {
                // For example, ERROR_CODE yields "error_reports.errorCode".
                return "error_reports." + columnName;
            }

            /**
             * Returns the column type.
             *
             */
            public String getColumnType() {
                return columnType;
            }

            @Override
            public String toString() {
                return columnName + " " + columnType;
            }
        }
    }

    /**
     * The columns for the groups schema.
     */
    public static class GroupsTable {

        /**
         * The groups table has six columns.
         */
        public enum GroupColumn {
            ID("_id", "INTEGER PRIMARY KEY"),
            GROUP_ADDRESS("group_address", "TEXT"),
            GROUP_ADDRESS_TYPE("group_address_type", "INTEGER"),
            GROUP_NAME("group_name", "TEXT"),
            GROUP_IMAGE_PATH("group_image_path", "TEXT"),
            /**
             * A new group row is active (1) unless the insert writes another value.
             */
            GROUP_ACTIVE("group_active", "INTEGER DEFAULT 1");

            private String columnName;
            private String columnType;

            private GroupColumn(String columnName, String columnType) {
                this.columnName = columnName;
                this.columnType = columnType;
            }

            public String getColumnName() {
                return columnName;
            }

            public String getAbsoluteColumnName() {
                // For example, GROUP_NAME yields "groups.group_name".
                return "groups." + columnName;
            }

            public String getColumnType() {
                return columnType;
            }

            @Override
            public String toString() {
                return columnName + " " + columnType;
            }
        }
    }

    /**
     *
     * The columns for the group_members schema.
     */
    public static class GroupMembersTable {

        /**
         * Each group_members row links a group_id with a member address.
         */
        public enum GroupMemberColumn {
            ID("_id", "INTEGER PRIMARY KEY"), GROUP_ID("group_id", "INTEGER"),
            /**
             * The deprecated constant is still returned by values(), so definitions and column
             * lists built from this enum still include contact_address_id.
             */
            @Deprecated CONTACT_ADDRESS_ID("contact_address_id", "INTEGER"),
            ADDRESS("address", "TEXT");

            private String columnName;
            private String columnType;

            private GroupMemberColumn(String columnName, String columnType) {
                this.columnName = columnName;
                this.columnType = columnType;
            }

            public String getColumnName() {
                return columnName;
            }

            public String getAbsoluteColumnName() {
                // For example, ADDRESS yields "group_members.address", which separates it from the
                // address columns of other tables in a join.
                return "group_members." + columnName;
            }

            public String getColumnType() {
                return columnType;
            }

            @Override
            public String toString() {
                return columnName + " " + columnType;
            }
        }
    }

    /**
     * The columns for the user_info schema.
     */
    public static class UserInfoTable {

        public enum UserInfoColumn {
            /**
             * Because user_id is the text primary key, a second plain insert with the same user_id
             * is rejected with a constraint error.
             */
            USER_ID("user_id", "TEXT PRIMARY KEY"), INFO("info", "TEXT");

            private String columnName;
            private String columnType;

            private UserInfoColumn(String columnName, String columnType) {
                this.columnName = columnName;
                this.columnType = columnType;
            }

            public String getColumnName() {
                return columnName;
            }

            public String getAbsoluteColumnName() {
                // For example, INFO yields "user_info.info".
                return "user_info." + columnName;
            }

            public String getColumnType() {
                return columnType;
            }

            @Override
            public String toString() {
                return columnName + " " + columnType;
            }
        }
    }

    /**
     * The columns for the purchases schema.
     */
    public static class PurchasesTable {

        public enum PurchaseColumn {
            /**
             * Each orderId is the primary key, so a purchase row exists at most once per order id;
             * this table's key column name is camelCase.
             */
            ORDER_ID("orderId", "TEXT PRIMARY KEY"), SIGNED_DATA("signed_data", "TEXT"), SIGNATURE(
                    "signature",
                    "TEXT"),
            STATE("state", "INTEGER");

            private String columnName;
            private String columnType;

            private PurchaseColumn(String columnName, String columnType) {
                this.columnName = columnName;
                this.columnType = columnType;
            }

            public String getColumnName() {
                return columnName;
            }

            public String getAbsoluteColumnName() {
                // For example, STATE yields "purchases.state".
                return "purchases." + columnName;
            }

            public String getColumnType() {
                return columnType;
            }

            @Override
            public String toString() {
                return columnName + " " + columnType;
            }
        }
    }

    /**
     * The columns for the tiles schema.
     */
    @Deprecated
    public static class TilesTable {

        /**
         * The enclosing table class is deprecated, but its constants and accessors work like those
         * of the other enums.
         */
        public enum TileColumn {
            ID("_id", "INTEGER PRIMARY KEY"),
            ADDRESS_ID("address_id", "INTEGER"),
            TILE_ORDER("tile_order", "INTEGER"),
            /**
             * A tile row whose type is not written gets tile_type 0.
             */
            TILE_TYPE("tile_type", "INTEGER DEFAULT 0");

            private String columnName;
            private String columnType;

            private TileColumn(String columnName, String columnType) {
                this.columnName = columnName;
                this.columnType = columnType;
            }

            /**
             * See {@link ConversationItemTable.ConversationItemColumn#getColumnName()}
             */
            public String getColumnName() {
                return columnName;
            }

            /**
             * See {@link ConversationItemTable.ConversationItemColumn#getAbsoluteColumnName()}
             */
            public String getAbsoluteColumnName() {
                // For example, TILE_ORDER yields "tiles.tile_order".
                return "tiles." + columnName;
            }

            /**
             * See {@link ConversationItemTable.ConversationItemColumn#getColumnType()}
             */
            public String getColumnType() {
                return columnType;
            }

            @Override
            public String toString() {
                return columnName + " " + columnType;
            }
        }
    }

    /**
     * The columns for the contact_address schema.
     */
    public static class ContactAddressTable {

        public enum ContactAddressColumn {
            /**
             * Although deprecated, ID still yields "_id INTEGER PRIMARY KEY" from toString and
             * stays in values().
             */
            @Deprecated
            ID("_id", "INTEGER PRIMARY KEY"),
            /**
             * Native contact and address ids default to -1 when an insert omits them.
             */
            NATIVE_CONTACT_ID("native_contact_id", "INTEGER DEFAULT -1"),
            NATIVE_ADDRESS_ID("native_address_id", "INTEGER DEFAULT -1"),
            /**
             * Because of NOT NULL, SQLite rejects an insert or update that leaves address or
             * address_e164 null.
             */
            ADDRESS("address", "TEXT NOT NULL"),
            ADDRESS_E164("address_e164", "TEXT NOT NULL"),
            ADDRESS_TYPE("address_type", "INTEGER"),
            /**
             * A new address row gets onnet_status 1 unless the insert sets it.
             */
            ONNET_STATUS("onnet_status", "INTEGER DEFAULT 1"),
            SERVER_SYNC_STATE("server_sync_state", "INTEGER"),
            SERVER_PICTURE_URL("server_picture_url", "TEXT DEFAULT NULL"),
            NATIVE_PICTURE_VERSION("native_picture_version", "INTEGER DEFAULT 0"),
            /**
             * The native and server name columns default to NULL, so a row can have no names until
             * a sync writes them.
             */
            NATIVE_FIRST_NAME("native_first_name", "TEXT DEFAULT NULL"),
            NATIVE_LAST_NAME("native_last_name", "TEXT DEFAULT NULL"),
            SERVER_FIRST_NAME("server_first_name", "TEXT DEFAULT NULL"),
            SERVER_LAST_NAME("server_last_name", "TEXT DEFAULT NULL"),
            ADDRESS_LABEL("address_label", "INTEGER"),
            CUSTOM_ADDRESS_LABEL("custom_address_label", "TEXT DEFAULT NULL"),
            IS_FAVORITE("is_favorite", "INTEGER DEFAULT INTEGER DEFAULT 0"),
            ORGANIZATION_NAME("organization_name", "TEXT DEFAULT NULL"),

            /**
             * The constant name differs from the column string "pin_position", as CARRIER_INFO
             * does from "checked_carrier_info"; SQL must use the column strings.
             */
            PINNED_POSITION("pin_position", "INTEGER DEFAULT -1"),
            CARRIER_INFO("checked_carrier_info", "TEXT DEFAULT NULL"),
            COMPANY_NAME("company_name", "TEXT DEFAULT NULL"),
            COMPANY_EMAIL("company_email", "TEXT DEFAULT NULL"),
            JOB_TITLE("job_title", "TEXT DEFAULT NULL"),
            COMPANY_SERVER_ID("company_server_id", "TEXT DEFAULT NULL"),
            SALESFORCE_ID("salesforce_id", "TEXT DEFAULT NULL"),
            SALESFORCE_COMPANY_NAME("salesforce_company_name", "TEXT DEFAULT NULL"),

            /**
             * A contact row whose type is not written gets contact_type 0.
             */
            CONTACT_TYPE("contact_type", "INTEGER DEFAULT 0");

            private String columnName;
            private String columnType;

            private ContactAddressColumn(String columnName, String columnType) {
                this.columnName = columnName;
                this.columnType = columnType;
            }

            public String getColumnName() {
                return columnName;
            }

            public String getAbsoluteColumnName() {
                // For example, ADDRESS_E164 yields "contact_address.address_e164".
                return "contact_address." + columnName;
            }

            public String getColumnType() {
                return columnType;
            }

            @Override
            public String toString() {
                return columnName + " " + columnType;
            }
        }
    }

    /**
     * The columns for the new_thread schema.
     */
    public static class NewThreadTable {

        /**
         * The new_thread columns link a thread to an address or a group_id and to its latest
         * conversation item id.
         */
        public enum NewThreadColumn {
            ID("_id", "INTEGER PRIMARY KEY"),
            ADDRESS("address", "TEXT"),
            GROUP_ID("group_id", "INTEGER"),
            LATEST_CONVERSATION_ITEM_ID("latest_conversation_item_id", "INTEGER"),
            DRAFT_MESSAGE("draft_message", "TEXT DEFAULT NULL"),
            /**
             * The column string here is "draft_image_url", not the constant name.
             */
            DRAFT_IMAGE_PATH("draft_image_url", "TEXT DEFAULT NULL"),
            /**
             * A new thread row starts with unread_count 0.
             */
            UNREAD_COUNT("unread_count", "INTEGER DEFAULT 0"),
            THREAD_TYPE("thread_type", "INTEGER");

            private String columnName;
            private String columnType;

            private NewThreadColumn(String columnName, String columnType) {
                this.columnName = columnName;
                this.columnType = columnType;
            }

            /**
             * See {@link ConversationItemTable.ConversationItemColumn#getColumnName()}
             */
            public String getColumnName() {
                return columnName;
            }

            /**
             * See {@link ConversationItemTable.ConversationItemColumn#getAbsoluteColumnName()}
             */
            public String getAbsoluteColumnName() {
                // For example, UNREAD_COUNT yields "new_thread.unread_count".
                return "new_thread." + columnName;
            }

            /**
             * See {@link ConversationItemTable.ConversationItemColumn#getColumnType()}
             */
            public String getColumnType() {
                return columnType;
            }

            @Override
            public String toString() {
                return columnName + " " + columnType;
            }
        }
    }

    /**
     * The columns for the thread schema.
     */
    @Deprecated
    public static class ThreadTable {

        /**
         * The deprecated thread table has address_id where new_thread has address and group_id;
         * its other columns match.
         */
        public enum ThreadColumn {
            ID("_id", "INTEGER PRIMARY KEY"), LATEST_CONVERSATION_ITEM_ID("latest_conversation_item_id",
                    "INTEGER"), ADDRESS_ID("address_id", "INTEGER"),
            DRAFT_MESSAGE("draft_message", "TEXT DEFAULT NULL"),
            /**
             * The column string is also "draft_image_url" in this table.
             */
            DRAFT_IMAGE_PATH("draft_image_url", "TEXT DEFAULT NULL"),
            UNREAD_COUNT("unread_count", "INTEGER DEFAULT 0"),
            THREAD_TYPE("thread_type", "INTEGER");

            private String columnName;
            private String columnType;

            private ThreadColumn(String columnName, String columnType) {
                this.columnName = columnName;
                this.columnType = columnType;
            }

            /**
             * See {@link ConversationItemTable.ConversationItemColumn#getColumnName()}
             */
            public String getColumnName() {
                return columnName;
            }

            /**
             * See {@link ConversationItemTable.ConversationItemColumn#getAbsoluteColumnName()}
             */
            public String getAbsoluteColumnName() {
                // For example, ADDRESS_ID yields "thread.address_id".
                return "thread." + columnName;
            }

            /**
             * See {@link ConversationItemTable.ConversationItemColumn#getColumnType()}
             */
            public String getColumnType() {
                return columnType;
            }

            @Override
            public String toString() {
                return columnName + " " + columnType;
            }
        }
    }

}
