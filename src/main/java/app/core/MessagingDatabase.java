package app.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import app.core.DatabaseSchema.ContactAddressTable.ContactAddressColumn;
import app.core.DatabaseSchema.ConversationItemTable.ConversationItemColumn;
import app.core.DatabaseSchema.ErrorReportsTable.ErrorReportColumn;
import app.core.DatabaseSchema.GroupMembersTable.GroupMemberColumn;
import app.core.DatabaseSchema.GroupsTable.GroupColumn;
import app.core.DatabaseSchema.NewThreadTable.NewThreadColumn;
import app.core.DatabaseSchema.PurchasesTable.PurchaseColumn;
import app.core.DatabaseSchema.UserInfoTable.UserInfoColumn;

import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;
import com.galvidex.common.store.Preferences;
import com.galvidex.textfree.call.app.TFApplication;

import java.util.Collections;
import java.util.List;
import java.util.logging.Level;

/**
 * A class used as an API around the {@link DatabaseHelper} and for querying the database.
 */
public class MessagingDatabase extends BaseDatabase<MessagingDatabase> {

    private static volatile MessagingDatabase instance = null;

    public static MessagingDatabase getInstance() {
        // Double-checked creation: the outer test skips the lock once the instance exists, and the
        // inner test stops two threads that both saw null from each building an instance.
        if (instance == null) {
            synchronized (MessagingDatabase.class) {
                if (instance == null) {
                    // The database is built from the application context, so the shared instance
                    // holds no shorter-lived context.
                    final Context context = TFApplication.getTFApplication().getApplicationContext();
                    Preconditions2.checkArgument(BuildFlags.DEBUG && context != null, "application context cannot be null!");
                    instance = new MessagingDatabase(context);
                }
            }
        }

        return instance;
    }

    public static void release(Context context) {
        if (instance != null) {
            // Closes the shared instance and clears it, so the next getInstance call opens a fresh
            // one. Calling this when nothing is open does nothing.
            instance.close(context);
            instance = null;
        }
    }

    /**
     * Constructor.
     */
    private MessagingDatabase(Context context) {
        super(DatabaseHelper.DATABASE_NAME, new DatabaseHelper(context));
    }

    /**
     * Returns a {@link Cursor} containing all threads stored in the inbox table.
     */
    Cursor getAllThreads() {
        // When db is a plain SQLiteDatabase the call goes through SQLiteInstrumentation so it is
        // traced. Any other implementation is queried directly. Every query, update, insert and
        // delete in this class uses the same split, and both branches must take the same
        // arguments.
        final Cursor result = (db instanceof SQLiteDatabase)
                ? SQLiteInstrumentation.query(db, "inbox", null, null, null, null, null, null)
                : db.query("inbox", null, null, null, null, null, null);
        return new LoggingCursor(this, result, "Obtain all threads");
    }

    /**
     * Returns the thread of a contact address or of a group.
     *
     * @param address
     *            The address of the contact thread.
     * @param groupId
     *            The ID of the group thread.
     * @param isContact
     *            Whether the thread of a contact (by address) or of a group (by ID) is wanted.
     */
    Cursor getThread(String address, long groupId, boolean isContact) {
        // Thread type 0 is a contact thread keyed by address and 1 is a group thread keyed by
        // group ID. insertThread and the unread-count update use the same two values.
        StringBuilder whereClause = new StringBuilder(NewThreadColumn.THREAD_TYPE.getColumnName())
                .append(" = ? AND ")
                .append(isContact ? NewThreadColumn.ADDRESS.getColumnName() : NewThreadColumn.GROUP_ID.getColumnName())
                .append(" = ?");

        // The first argument is the thread type and the second is the key it selects. Example: a
        // contact lookup binds {"0", address}; a group lookup for group 12 binds {"1", "12"}.
        String[] whereArgs = { String.valueOf(isContact ? 0 : 1), isContact ? address : String.valueOf(groupId) };
        final String[] projection = Projections.ThreadProjection.THREAD_COLUMNS;

        return (db instanceof SQLiteDatabase)
                ? SQLiteInstrumentation.query(db, "new_thread", projection,
                        whereClause.toString(), whereArgs, null, null, null)
                : db.query("new_thread", projection, whereClause.toString(), whereArgs, null, null, null);
    }

    /**
     * Returns the contact thread whose address is the address of the given conversation item.
     *
     * @param conversationItemId
     *            The ID of the conversation item.
     */
    Cursor getThreadForConversationItem(long conversationItemId) {
        final String cols = TextUtils.join(", ", Projections.ThreadProjection.THREAD_COLUMNS);

        // The subquery yields the item's address, and the outer query finds the contact thread
        // with that address. Group items are stored with a NULL address, and "= NULL" matches
        // nothing, so a group item or an unknown item ID gives an empty cursor.
        final String query = "SELECT " + cols + " FROM new_thread WHERE "
                + NewThreadColumn.THREAD_TYPE.getColumnName() + " = ? AND "
                + NewThreadColumn.ADDRESS.getColumnName() + " = ( SELECT "
                + ConversationItemColumn.ADDRESS.getColumnName() + " FROM conversation_item WHERE "
                + ConversationItemColumn.ID.getColumnName() + " =? )";

        // Binds thread type 0 (contact) first, then the conversation item ID, in placeholder
        // order.
        final String[] queryArgs = { String.valueOf(0), String.valueOf(conversationItemId) };

        return (db instanceof SQLiteDatabase)
                ? SQLiteInstrumentation.rawQuery(db, query, queryArgs)
                : db.rawQuery(query, queryArgs);
    }

    /**
     * Fetches the contact addresses and groups stored in the database.
     * 
     * @param query
     *            The search string, may be empty.
     * @param groupIdsToExclude
     *            The IDs of the groups that must not be returned.
     * @param groupMobileNumbers
     *            Whether the results are grouped by native contact.
     * @param multipleContactColumnsOnly
     *            Whether only native contacts and groups with members are returned.
     * @param detail
     *            Whether groups are left out of the second part of the query.
     */
    Cursor getContactsAndGroups(String query, List<Long> groupIdsToExclude, boolean groupMobileNumbers,
            boolean multipleContactColumnsOnly, boolean detail) {
        // The result is a UNION ALL of two selects over "addressing". The first keeps only
        // favorites and sections them by pinned position. The second applies the type, group and
        // directory filters and places every row in one section after the favorites. The same
        // search and exclusion placeholders appear in both halves.
        boolean hasQuery = !TextUtils.isEmpty(query);
        // A query of two or more characters lets salesforce rows into the second half. A
        // one-character query, like no query at all, leaves them out.
        boolean hasNumber = !TextUtils.isEmpty(query) && query.length() >= 2;

        /*
         * Builder to create the entire query from.
         */
        StringBuilder queryBuilder = new StringBuilder();

        /*
         * The contact address part of the query.
         */
        StringBuilder contactFavoritesQuery = new StringBuilder();

        StringBuilder contactQueryWhereClause = new StringBuilder();

        // Group contact query
        StringBuilder groupFavoritesQuery = new StringBuilder();

        StringBuilder queryWhereClause = new StringBuilder();

        StringBuilder groupByClause = new StringBuilder();

        StringBuilder orderByClause = new StringBuilder();

        // Grouping by native contact ID and _id only applies to the second half: a GROUP BY placed
        // after UNION ALL binds to the last simple SELECT. The ORDER BY sorts the combined result.
        if (groupMobileNumbers) {
            groupByClause.append(" GROUP BY ").append(ContactAddressColumn.NATIVE_CONTACT_ID.getColumnName()).append(", ").append("_id");
        }

        // numericContactStatus is 0 when the display name starts with an ASCII letter, or when
        // there is no display name and the address starts with one; otherwise it is 1. Examples:
        // "Ann" gives 0; "9 Lives" gives 1; no name with address "+15551234" gives 1. Sorting it
        // ascending puts letter-named rows before the rest.
        contactFavoritesQuery.append("SELECT *,").append(" IFNULL(display_name, address) AS ").append("display_name_or_address")
                .append(", ")
                .append(" CASE WHEN display_name IS NOT NULL AND substr(display_name,1,1)  GLOB '[a-zA-Z]' THEN 0 ELSE CASE WHEN display_name IS NULL THEN CASE WHEN substr(address,1,1)  GLOB '[a-zA-Z]' THEN 0 ELSE 1 END ELSE 1 END  END as numericContactStatus");
        // The second half copies the shared column list before the favorites-only columns are
        // added, so both halves start with the same columns.
        groupFavoritesQuery.append(contactFavoritesQuery.toString());

        // Favorites are sectioned by their pinned position
        contactFavoritesQuery.append(" ,").append(ContactAddressColumn.PINNED_POSITION.getColumnName()).append(" AS ")
                .append("favorite_section");

        // Both halves of UNION ALL need the same number of columns in the same order. The
        // favorites half has no company ordering, so it selects NULL under that name.
        contactFavoritesQuery.append(" ,NULL AS ").append("saleforce_company_ordering");

        contactFavoritesQuery.append(" FROM ")
                .append("addressing");

        queryWhereClause.append(" WHERE ");
        // The second half's section is Integer.MAX_VALUE (2147483647), so under the ascending sort
        // its rows come after every pinned position. Its company ordering is the salesforce ID
        // when present. Otherwise it is the company name when a query is given, or NULL with no
        // query. Sorted descending, NULL values come last within a section.
        groupFavoritesQuery.append(" ,").append(Integer.MAX_VALUE)
                .append(" AS ").append("favorite_section");

        // sort by company
        groupFavoritesQuery.append(" , CASE WHEN ")
                .append(ContactAddressColumn.SALESFORCE_ID.getColumnName())
                .append(" IS NULL THEN ")
                .append(hasQuery ? ContactAddressColumn.COMPANY_NAME.getColumnName() : " NULL ")
                .append(" ELSE ")
                .append(ContactAddressColumn.SALESFORCE_ID.getColumnName())
                .append(" END ").append(" AS ")
                .append("saleforce_company_ordering")

                .append(" FROM ")
                .append("addressing");

        // The 7 is the number of placeholders the search filter adds: one GLOB test, five name,
        // company and organization LIKE terms, and one address LIKE. The excluded group IDs take
        // the front of the array and the search arguments the back. Example: two excluded groups
        // plus a query give 9 parameters, doubled to 18 for the union.
        int groupsExcludedCount = groupIdsToExclude != null ? groupIdsToExclude.size() : 0;
        int queryParamsCount = (hasQuery ? 7 : 0) + groupsExcludedCount;
        // arguments for group exclusion and the search query.
        String[] queryParameters = new String[queryParamsCount];

        // exclude all given groups
        if (groupsExcludedCount > 0) {
            // For rows whose group member count is 0, the CASE yields the NOT IN test. For any
            // other count it yields 1 and the row passes. A NULL count matches neither WHEN, so
            // the CASE is NULL and the row is dropped.
            queryWhereClause.append("(CASE ")
                    .append("group_members_count")
                    .append(" = 0 WHEN 1 THEN ")
                    .append("_id")
                    .append(" NOT IN (");

            // The last ID is stored before the loop because the loop writes "?, " for every entry
            // but the last, and the closing "?)" stands for it. Example: IDs [4, 9, 12] give "_id
            // NOT IN (?, ?, ?)" with "4", "9", "12" at indexes 0 to 2. The count check above keeps
            // an empty list out of here.
            queryParameters[groupIdsToExclude.size() - 1] = String.valueOf(groupIdsToExclude.get(groupIdsToExclude.size() - 1));
            for (int i = 0; i < groupIdsToExclude.size() - 1; i++) {
                queryWhereClause.append("?, ");
                queryParameters[i] = String.valueOf(groupIdsToExclude.get(i));
            }

            queryWhereClause.append("?) WHEN 0 THEN 1 END)");
        }

        if (multipleContactColumnsOnly) {
            // " WHERE " is 7 characters. A longer clause already holds a condition, so the next
            // one needs " AND ". The same test is repeated before every optional condition.
            if (queryWhereClause.length() > " WHERE ".length()) {
                queryWhereClause.append(" AND ");
            }

            queryWhereClause.append("(").append(ContactAddressColumn.NATIVE_CONTACT_ID.getColumnName()).append(" IS NOT NULL OR ")
                    .append("group_members_count").append(" > 0)");
        }

        if (hasQuery) {
            if (queryWhereClause.length() > " WHERE ".length()) {
                queryWhereClause.append(" AND ");
            }

            StringBuilder displayNameOrOrganizationContainsBuilder = new StringBuilder()
                    .append("(").append("display_name").append(" LIKE ? OR ")
                    .append("display_name").append(" LIKE ? OR ")
                    .append(ContactAddressColumn.COMPANY_NAME.getColumnName()).append(" LIKE ? OR ")
                    .append(ContactAddressColumn.COMPANY_NAME.getColumnName()).append(" LIKE ? OR ")
                    .append(ContactAddressColumn.ORGANIZATION_NAME.getColumnName()).append(" LIKE ? ) ");

            // check if the user has entered any characters that are not part of a phone number.
            StringBuilder mobileNumberOrCompanyPhoneNumberContainsBuilder = new StringBuilder();
            // With any ASCII letter or '@' in the query, the CASE takes the name, company and
            // organization branch; otherwise it only compares the address. GLOB is case-sensitive,
            // which is why both letter ranges are listed. Example: "jo" searches names; "555"
            // searches addresses.
            mobileNumberOrCompanyPhoneNumberContainsBuilder.append(" CASE WHEN ? GLOB '*[A-Za-z@]*' THEN ");

            StringBuilder addressContainsBuilder = new StringBuilder();
            addressContainsBuilder.append(" ELSE ").append("address").append(" LIKE ? END ");

            // The append order fixes the placeholder order: the GLOB argument, then the five name,
            // company and organization LIKE terms, then the address LIKE. The parameter indexes
            // below follow this order.
            queryWhereClause.append(mobileNumberOrCompanyPhoneNumberContainsBuilder);
            // check contains
            queryWhereClause.append(displayNameOrOrganizationContainsBuilder);
            queryWhereClause.append(addressContainsBuilder);

            // The address match is a contains pattern. Example: "555" becomes "%555%".
            queryParameters[queryParameters.length - 1] = '%' + query + '%';
            // The loop walks back from the second-to-last slot. Even offsets get a prefix pattern;
            // odd offsets get a word-start pattern that needs a space before the query. Example
            // for "jo": display_name gets "jo%" then "% jo%", company name gets "jo%" then "%
            // jo%", and organization gets "jo%". "% jo%" matches "Mary Jones" but not "Major".
            for (int i = 2; i <= 6; i++) {
                if (i % 2 == 0) {
                    queryParameters[queryParameters.length - i] = query + '%';
                } else {
                    queryParameters[queryParameters.length - i] = "% " + query + '%';
                }
            }

            // The GLOB test is bound to the raw query, seven slots from the end, ahead of all the
            // LIKE patterns.
            queryParameters[queryParameters.length - 7] = query;
        }

        // The snapshot is taken before the favorite condition is added. As a result, the second
        // half shares the exclusion, member and search filters but not the favorites-only
        // restriction.
        contactQueryWhereClause.append(queryWhereClause.toString());

        // The first half ends with the favorite condition. When nothing else was added, the clause
        // becomes just " WHERE <favorite> = 1 ".
        if (queryWhereClause.length() > " WHERE ".length()) {
            queryWhereClause.append(" AND ");
        }

        queryWhereClause.append(Projections.FavoriteProjection.FAVORITE_COLUMN).append(" = 1 ");

        if (contactQueryWhereClause.length() > " WHERE ".length()) {
            contactQueryWhereClause.append(" AND ");
        }

        // In detail mode the second half returns contacts only. Otherwise active groups are
        // returned as well, and inactive groups are left out.
        if (detail) {
            contactQueryWhereClause.append("is_group").append(" = 0");
        } else {
            contactQueryWhereClause.append("( is_group")
                    .append(" = ").append(0).append(" OR ( ")
                    .append("is_group").append(" = ").append(1).append(" AND ")
                    .append(GroupColumn.GROUP_ACTIVE.getColumnName()).append(" = ")
                    .append("1))");
        }

        // Only address type 1 rows reach the second half. This condition adds no placeholder, so
        // the argument count is unchanged.
        contactQueryWhereClause.append(" AND ").append(ContactAddressColumn.ADDRESS_TYPE.getColumnName()).append(" = ").append(1);

        // With no query this condition and the one below both apply, so the clause holds the same
        // salesforce test twice. The result is the same as one test.
        if (!hasNumber) {
            contactQueryWhereClause.append(" AND ").append(ContactAddressColumn.SALESFORCE_ID.getColumnName()).append(" IS NULL");
        }

        if (!hasQuery) {
            contactQueryWhereClause.append(" AND ").append(ContactAddressColumn.SALESFORCE_ID.getColumnName()).append(" IS NULL");
        }

        // Rows are sorted by: contacts before groups, favorites by pinned position before
        // everything else, company ordering descending, letter-named rows first, then name or
        // address.
        orderByClause.append(" ORDER BY ")
                .append("is_group")
                .append(" ASC, ")
                .append("favorite_section")
                .append(" ASC, ");

        orderByClause.append("saleforce_company_ordering").append(" DESC, ");
        orderByClause.append("numericContactStatus").append(" ASC, ");
        // NOCASE folds only ASCII letters, so non-ASCII names still sort case-sensitively.
        orderByClause.append("display_name_or_address").append(" COLLATE NOCASE ");

        // both parts of the union use the same arguments
        String[] queryArgs = new String[queryParameters.length * 2];
        // Each half has the same placeholders in the same order, so the parameter array is
        // repeated. Example: 9 parameters become 18, the first 9 for the favorites half and the
        // last 9 for the rest.
        System.arraycopy(queryParameters, 0, queryArgs, 0, queryParameters.length);
        System.arraycopy(queryParameters, 0, queryArgs, queryParameters.length, queryParameters.length);

        queryBuilder.append(contactFavoritesQuery.toString())
                .append(queryWhereClause.toString())

                // union groups.
                .append(" UNION ALL ")

                .append(groupFavoritesQuery.toString())
                .append(contactQueryWhereClause.toString())
                .append(groupByClause.toString())
                // order by
                .append(orderByClause.toString());

        final Cursor result = (db instanceof SQLiteDatabase)
                ? SQLiteInstrumentation.rawQuery(db, queryBuilder.toString(), queryArgs)
                : db.rawQuery(queryBuilder.toString(), queryArgs);
        return new LoggingCursor(this, result, "getContactAddressesAndGroups");
    }

    /**
     * Returns a {@link Cursor} containing the search addresses matching the given query string.
     * A query preceded by an '@' doesn't match on the display name, organization or company name.
     *
     * @param query
     *            The query string that will be used to perform the search.
     */
    Cursor searchAddresses(String query) {
        // A lone "@" leaves nothing to search, so callers must handle a null cursor. query must
        // not be null, since equals is called on it.
        if (query.equals("@")) {
            return null;
        }

        // Whether names may match as well; turned off by a leading '@'
        boolean any = true;

        // A leading '@' is dropped and turns off name matching. Example: "@ann" searches for "ann"
        // on address type 2 and company email only.
        if (query.startsWith("@")) {
            query = query.substring(1);
            any = false;
        }

        StringBuilder queryBuilder = new StringBuilder();
        StringBuilder queryFilterBuilder = new StringBuilder();
        StringBuilder querySelectBuilder = new StringBuilder();
        StringBuilder groupsQueryBuilder = new StringBuilder();
        StringBuilder queryContactWhereBuilder = new StringBuilder();
        StringBuilder unionSelectBuilder = new StringBuilder();
        StringBuilder groupByClause = new StringBuilder();
        StringBuilder havingClause = new StringBuilder();

        StringBuilder orderByBuilder = new StringBuilder();

        boolean hasQuery = !TextUtils.isEmpty(query);

        // Salesforce entries are only searched when the directory may be used and the query is long enough.
        boolean queryUseDirectory = !Preferences.Directory.Search.isDisabled()
                && hasQuery && query.length() >= 2;

        // Placeholder count: with names on, there is 1 GLOB, two copies of the five-term block,
        // and 1 address LIKE, which is 12. With names off there is one block, which is 7. With no
        // query there are 0, and no filter is added.
        String[] whereParameters = new String[hasQuery ? ((!any) ? 7 : 12) : 0];

        // parameterIndex walks the placeholders in the order they appear in the filter. The loops
        // below stop at fixed indexes that depend on this count.
        int parameterIndex = 0;
        if (hasQuery) {
            queryFilterBuilder.append(" AND ");
            String displayNameStart = "display_name" + " LIKE ? ";

            StringBuilder mobileNumberOrCompanyPhoneNumberContainsBuilder = new StringBuilder();
            // The '@' is already stripped here, so only letters send the query to the name branch.
            // Example: "@555" becomes "555", which has no letter, so the address contains test is
            // used.
            mobileNumberOrCompanyPhoneNumberContainsBuilder.append(" CASE WHEN ? GLOB '*[A-Za-z]*' THEN ");

            StringBuilder addressContainsBuilder = new StringBuilder();
            addressContainsBuilder.append(" ELSE ").append("address").append(" LIKE ? END ");

            // The flag is written into the SQL as a literal. "AND 0" makes the display name,
            // organization and company terms false, leaving only the type 2 address and company
            // email terms live.
            String anyFlag = String.valueOf(any ? 1 : 0);

            StringBuilder displayNameOrOrganizationStart = new StringBuilder();
            // This block has five placeholders: display_name, organization, company, type 2
            // address and company email. Only the address term is limited to address type 2.
            displayNameOrOrganizationStart.append("((")
                    .append(displayNameStart).append(" AND ").append(anyFlag).append(")").append(" OR (")
                    .append(ContactAddressColumn.ORGANIZATION_NAME.getColumnName()).append(" LIKE ? AND ").append(anyFlag)
                    .append(") OR (")
                    .append(ContactAddressColumn.COMPANY_NAME.getColumnName()).append(" LIKE ? AND ").append(anyFlag)
                    .append(") OR (")
                    .append(ContactAddressColumn.ADDRESS.getColumnName()).append(" LIKE ? AND ")
                    .append(ContactAddressColumn.ADDRESS_TYPE.getColumnName())
                    .append(" = ").append(String.valueOf(2)).append(")")
                    .append(" OR ").append(ContactAddressColumn.COMPANY_EMAIL.getColumnName()).append(" LIKE ?").append(")");

            // Example for "ann": contains "%ann%", prefix "ann%", word start "% ann%", and after-@
            // "%@ann%".
            final String nameContains = '%' + query + '%';
            final String nameStart = query + '%';
            final String nameOrAddressWordStart = "% " + query + '%';
            final String pAddress = "%@" + query + "%";

            // Index 0 is always the GLOB test.
            whereParameters[parameterIndex++] = query;

            queryFilterBuilder.append(mobileNumberOrCompanyPhoneNumberContainsBuilder);
            // With names on, the block is written twice and ORed. The first copy gets prefix
            // patterns. The second gets word-start patterns for the names and after-@ patterns for
            // the address and email. Example for "ann": indexes 1 to 5 "ann%", 6 to 8 "% ann%", 9
            // to 10 "%@ann%", 11 "%ann%".
            if (any) {
                queryFilterBuilder.append("(");
                queryFilterBuilder.append(displayNameOrOrganizationStart);
                queryFilterBuilder.append(" OR ");
                queryFilterBuilder.append(displayNameOrOrganizationStart);
                queryFilterBuilder.append(")");

                for (; parameterIndex < 6; parameterIndex++) {
                    whereParameters[parameterIndex] = nameStart;
                }

                for (; parameterIndex < 9; parameterIndex++) {
                    whereParameters[parameterIndex] = nameOrAddressWordStart;
                }

                for (; parameterIndex < 11; parameterIndex++) {
                    whereParameters[parameterIndex] = pAddress;
                }
            } else {
                // With names off there is one block. Indexes 1 to 3 get word-start patterns, which
                // the 0 flag never lets match. Indexes 4 to 5 get "%@query%" for the address and
                // email. Index 6 is the contains pattern.
                queryFilterBuilder.append(displayNameOrOrganizationStart);

                for (; parameterIndex < 4; parameterIndex++) {
                    whereParameters[parameterIndex] = nameOrAddressWordStart;
                }

                for (; parameterIndex < 6; parameterIndex++) {
                    whereParameters[parameterIndex] = pAddress;
                }
            }

            queryFilterBuilder.append(addressContainsBuilder);
            // The last placeholder is always the address contains pattern of the ELSE branch.
            whereParameters[whereParameters.length - 1] = nameContains;
        }

        querySelectBuilder.append("SELECT *,").append(" IFNULL(display_name, address) AS ").append("display_name_or_address")
                .append(", ")
                .append(" CASE WHEN display_name IS NOT NULL AND substr(display_name,1,1)  GLOB '[a-zA-Z]' THEN 0 ELSE CASE WHEN display_name IS NULL THEN CASE WHEN substr(address,1,1)  GLOB '[a-zA-Z]' THEN 0 ELSE 1 END ELSE 1 END  END as numericContactStatus");
        groupsQueryBuilder.append(querySelectBuilder.toString());

        // The pinned position is the favorites' section. The second half uses Integer.MAX_VALUE
        // instead, so favorites sort first.
        querySelectBuilder.append(" ,").append(ContactAddressColumn.PINNED_POSITION.getColumnName()).append(" AS ")
                .append("favorite_section");

        // This NULL column keeps the two halves at the same column count for UNION ALL.
        querySelectBuilder.append(" , NULL AS ").append("saleforce_company_ordering");
        querySelectBuilder.append(" FROM ").append("addressing");

        // The first half returns favorites only, plus the search filter when there is one.
        queryContactWhereBuilder.append(" WHERE ")
                .append(Projections.FavoriteProjection.FAVORITE_COLUMN)
                .append(" = 1");

        if (hasQuery) {
            queryContactWhereBuilder.append(queryFilterBuilder.toString());
        }

        // The search filter text is shared by both halves, so the same parameters bind twice.
        groupsQueryBuilder.append(" ,").append(String.valueOf(Integer.MAX_VALUE))
                .append(" AS ").append("favorite_section");

        groupsQueryBuilder.append(" , CASE WHEN ")
                .append(ContactAddressColumn.SALESFORCE_ID.getColumnName())
                .append(" IS NULL THEN ")
                .append(hasQuery ? ContactAddressColumn.COMPANY_NAME.getColumnName() : " NULL ")
                .append(" ELSE ")
                .append(ContactAddressColumn.SALESFORCE_ID.getColumnName()).append(" END ")
                .append(" AS ")
                .append("saleforce_company_ordering").append(" FROM ")
                .append("addressing");

        // The second half returns contacts only, never groups.
        unionSelectBuilder.append(" WHERE is_group").append(" = ").append(0);

        // Salesforce rows come in only when directory search is enabled and the query has at least
        // two characters.
        if (!queryUseDirectory) {
            unionSelectBuilder.append(" AND ").append(ContactAddressColumn.SALESFORCE_ID.getColumnName()).append(" IS NULL");
        }

        if (hasQuery) {
            unionSelectBuilder.append(queryFilterBuilder.toString());
        }

        // Collapses the second half to one row per company server ID, else per salesforce ID, else
        // per native contact ID, else per address. Example: three numbers of one native contact
        // with no company or salesforce ID come back as one row. Like the HAVING, this binds only
        // to the second SELECT.
        groupByClause.append(" GROUP BY CASE WHEN ")
                .append(ContactAddressColumn.COMPANY_SERVER_ID.getColumnName()).append(" IS NOT NULL")
                .append(" THEN ")
                .append(ContactAddressColumn.COMPANY_SERVER_ID.getColumnName())
                .append(" ELSE ").append("CASE WHEN ")
                .append(ContactAddressColumn.SALESFORCE_ID.getColumnName()).append(" IS NOT NULL")
                .append(" THEN ").append(ContactAddressColumn.SALESFORCE_ID.getColumnName())
                .append(" ELSE ").append("CASE WHEN ")
                .append(ContactAddressColumn.NATIVE_CONTACT_ID.getColumnName()).append(" IS NOT NULL")
                .append(" THEN ").append(ContactAddressColumn.NATIVE_CONTACT_ID.getColumnName())
                .append(" ELSE ").append(ContactAddressColumn.ADDRESS.getColumnName()).append(" END ")
                .append(" END ")
                .append(" END ");

        havingClause.append(" HAVING min(").append(8).append(") ");

        orderByBuilder.append("ORDER BY ")
                .append("is_group").append(" ASC, ").append("favorite_section")
                .append(" ASC, ").append("saleforce_company_ordering")
                .append(" DESC, ").append("numericContactStatus").append(" ASC, ").append("display_name_or_address")
                .append(" COLLATE NOCASE ");

        // both parts of the union use the same arguments
        String[] queryArgs = new String[whereParameters.length * 2];
        // The parameters are repeated for the two halves of the union. Example: 12 become 24.
        System.arraycopy(whereParameters, 0, queryArgs, 0, whereParameters.length);
        System.arraycopy(whereParameters, 0, queryArgs, whereParameters.length, whereParameters.length);

        queryBuilder.append(querySelectBuilder.toString())
                .append(queryContactWhereBuilder.toString())
                // union all contacts and groups.
                .append(" UNION ALL ")

                .append(groupsQueryBuilder.toString())
                .append(unionSelectBuilder.toString())
                .append(groupByClause.toString())
                .append(havingClause.toString())
                // order by
                .append(orderByBuilder.toString());

        final Cursor result = (db instanceof SQLiteDatabase)
                ? SQLiteInstrumentation.rawQuery(db,
                        queryBuilder.toString(), queryArgs)
                : db.rawQuery(queryBuilder.toString(), queryArgs);
        return new LoggingCursor(this, result, "getContactAddressesAndGroups");
    }

    /**
     * Returns a {@link Cursor} containing all favorite contact addresses of the given address type,
     * ordered by their pinned position.
     *
     * @param filter
     *            Filter which addresses shall we fetch.
     * @return The desired cursor instance.
     */
    Cursor getFavoriteContactAddresses(byte filter) {
        // Where clause
        StringBuilder whereClause = new StringBuilder(ContactAddressColumn.ADDRESS_TYPE.getColumnName())
                .append(" = ?");

        whereClause.append(" AND ")
                .append(ContactAddressColumn.IS_FAVORITE.getColumnName() + " = 1");

        // Query arguments
        final String[] whereArgs = { String.valueOf(filter) };

        StringBuilder sortBy = new StringBuilder(ContactAddressColumn.PINNED_POSITION.getAbsoluteColumnName()).append(" ASC");

        // Pinned position sorts ascending, so lower positions come first.
        final String[] projection = Projections.ContactDetailProjection.CONTACT_DETAIL_COLUMNS;

        final Cursor result = (db instanceof SQLiteDatabase)
                ? SQLiteInstrumentation.query(db, "contact_address",
                        projection, whereClause.toString(), whereArgs, null, null, sortBy.toString())
                : db.query("contact_address", projection,
                        whereClause.toString(), whereArgs, null, null, sortBy.toString());

        return new LoggingCursor(this, result, "getContactAddresses for favorites");
    }

    /**
     * Returns a {@link Cursor} containing the contact address stored in the database with
     * the given ID.
     * 
     * @param contactAddressId
     *            The contact address ID to query with.
     * @return The desired cursor instance.
     */
    Cursor getContactAddressById(long contactAddressId) {
        String[] projection = Projections.ContactDetailProjection.CONTACT_DETAIL_COLUMNS;

        // Where clause
        String whereClause = ContactAddressColumn.ID.getColumnName() + " = ?";

        // Query arguments
        String[] whereArgs = { String.valueOf(contactAddressId) };

        // Perform the query
        return (db instanceof SQLiteDatabase)
                ? SQLiteInstrumentation.query(db, "contact_address",
                        projection, whereClause, whereArgs, null, null, null)
                : db.query("contact_address", projection,
                        whereClause, whereArgs, null, null, null);
    }

    /**
     * Returns all server contacts information sorted by first name.
     *
     * @return The desired cursor instance.
     */
    public Cursor getAllContactAddressesSortedBy() {
        final String table = "contact_address";
        final String[] columns = Projections.ServerContactProjection.SERVER_CONTACT_COLUMNS;

        StringBuilder whereClause = new StringBuilder();

        // filter by company name
        whereClause.append(ContactAddressColumn.COMPANY_NAME.getColumnName()).append(" IS NOT NULL");

        // Rows are ordered by server first name only; among equal names the order is not fixed by
        // this query.
        final String sortOrder = ContactAddressColumn.SERVER_FIRST_NAME.getAbsoluteColumnName();

        return (db instanceof SQLiteDatabase)
                ? SQLiteInstrumentation.query(db,
                        table,
                        columns,
                        whereClause.toString(), null, null, null, sortOrder)
                : db.query(table, columns,
                        whereClause.toString(), null, null, null, sortOrder);
    }

    /**
     * Returns the company contacts with the given E.164 address, sorted by first name.
     */
    Cursor getCompanyContactByE164(String e164PhoneNumber) {
        final String table = "contact_address";
        final String[] columns = Projections.ServerContactProjection.SERVER_CONTACT_COLUMNS;

        StringBuilder whereClause = new StringBuilder();

        // filter by company name
        whereClause.append(ContactAddressColumn.COMPANY_NAME.getColumnName()).append(" IS NOT NULL");

        // The company name test and the E.164 match must both hold, so only company entries for
        // that number are returned.
        whereClause.append(" AND " + ContactAddressColumn.ADDRESS_E164.getColumnName() + " = ? ");

        // Query arguments
        String[] whereArgs = { String.valueOf(e164PhoneNumber) };

        final String sortOrder = ContactAddressColumn.SERVER_FIRST_NAME.getAbsoluteColumnName();

        return (db instanceof SQLiteDatabase)
                ? SQLiteInstrumentation.query(db,
                        table,
                        columns,
                        whereClause.toString(), whereArgs, null, null, sortOrder)
                : db.query(table, columns,
                        whereClause.toString(), whereArgs, null, null, sortOrder);
    }

    /**
     * Get the contact addresses of the native contact linked to the given contact address, or the
     * contact address itself when it has no native contact.
     * 
     * @param contactAddressId
     *            The ID of the contact address.
     * @param filterByAddressType
     *            Whether only addresses of address type 1 are returned.
     * @return The details of the related contact addresses.
     */
    Cursor getContactAddressesForNativeContact(long contactAddressId, boolean filterByAddressType) {
        // The CASE compares the native contact ID when the row's ID is not -1, and otherwise
        // compares the row's own ID. A NULL native contact ID makes "!= -1" NULL, so it also takes
        // the ELSE branch. When the given address has no native contact, only that address itself
        // matches.
        final String table = "contact_address";
        final String[] projection = Projections.ContactDetailProjection.CONTACT_DETAIL_COLUMNS;

        // Where clause
        StringBuilder whereString = new StringBuilder()
                .append("CASE WHEN ").append(ContactAddressColumn.NATIVE_CONTACT_ID.getAbsoluteColumnName()).append(" != -1 THEN ")
                .append(ContactAddressColumn.NATIVE_CONTACT_ID.getAbsoluteColumnName()).append(" = ")
                .append("(SELECT ").append(ContactAddressColumn.NATIVE_CONTACT_ID.getAbsoluteColumnName()).append(" FROM ")
                .append("contact_address")
                .append(" WHERE ").append(ContactAddressColumn.ID.getAbsoluteColumnName()).append(" = ?)")
                .append(" ELSE ")
                .append(ContactAddressColumn.ID.getAbsoluteColumnName()).append(" = ?")
                .append(" END ");

        // Both placeholders in the CASE take the same contact address ID, so it is bound twice.
        // With the type filter, a third argument "1" follows.
        String[] whereArgs;

        if (filterByAddressType) {
            whereString
                    .append(" AND ")
                    .append(ContactAddressColumn.ADDRESS_TYPE.getAbsoluteColumnName()).append(" = ? ");

            whereArgs = new String[] {
                    String.valueOf(contactAddressId),
                    String.valueOf(contactAddressId),
                    String.valueOf(1)
            };
        } else {
            whereArgs = new String[] {
                    String.valueOf(contactAddressId),
                    String.valueOf(contactAddressId)
            };
        }

        // Sort order
        final String sortOrder = ContactAddressColumn.ADDRESS_TYPE.getAbsoluteColumnName();

        // Perform the query
        return (db instanceof SQLiteDatabase)
                ? SQLiteInstrumentation.query(db, table, projection,
                        whereString.toString(), whereArgs, null, null, sortOrder)
                : db.query(table, projection, whereString.toString(), whereArgs, null, null, sortOrder);
    }

    /**
     * Get ContactAddresses by native contact Id.
     * 
     * @param nativeContactId
     *            The native contact's id.
     */
    Cursor getContactAddressesByNativeContact(long nativeContactId) {
        final String table = "contact_address";
        final String[] projection = Projections.ContactDetailProjection.CONTACT_DETAIL_COLUMNS;

        // Where clause
        String whereClause = new StringBuilder(ContactAddressColumn.NATIVE_CONTACT_ID.getAbsoluteColumnName()).append(" = ?").toString();

        // Query arguments
        String[] whereArgs = { String.valueOf(nativeContactId) };

        // Sort order
        final String sortOrder = ContactAddressColumn.ADDRESS_TYPE.getAbsoluteColumnName();

        // perform the query
        return (db instanceof SQLiteDatabase)
                ? SQLiteInstrumentation.query(db, table, projection,
                        whereClause, whereArgs, null, null, sortOrder)
                : db.query(table, projection, whereClause, whereArgs, null, null, sortOrder);
    }

    /**
     * Fetches the contacts of a given group.
     *
     * @param groupLocalId
     *            The group's local id.
     * @return The desired cursor instance.
     */
    Cursor getGroupContactAddresses(long groupLocalId) {
        // Members are joined to contact addresses by E.164, so a member with no matching contact
        // address row is not returned.
        final String[] projection = Projections.ContactDetailProjection.CONTACT_DETAIL_COLUMNS;

        StringBuilder queryBuilder = new StringBuilder()
                .append("SELECT ")
                .append(TextUtils.join(", ", projection))
                .append(", ")
                .append(Projections.DisplayNameWithFallbackExpression.DISPLAY_NAME_WITH_FALLBACK_EXPR)
                .append(" AS display_group_name_or_address")
                .append(" FROM ")
                .append("group_members")
                .append(" INNER JOIN ")
                .append("contact_address")
                .append(" ON ")
                .append(ContactAddressColumn.ADDRESS_E164.getAbsoluteColumnName()).append(" = ").append(GroupMemberColumn.ADDRESS.getAbsoluteColumnName())
                .append(" WHERE ")
                .append(GroupMemberColumn.GROUP_ID.getAbsoluteColumnName()).append(" = ?")
                // needed to avoid showing duplicates of the same address
                .append(" GROUP BY ").append(ContactAddressColumn.ADDRESS_E164.getAbsoluteColumnName())
                .append(" HAVING MIN(").append(ContactAddressColumn.NATIVE_ADDRESS_ID.getAbsoluteColumnName()).append(") OR ")
                .append(ContactAddressColumn.NATIVE_ADDRESS_ID.getAbsoluteColumnName()).append(" IS NULL");

        // Query arguments
        final String[] queryArgs = {
                String.valueOf(groupLocalId) };

        // Perform the query
        final Cursor result = (db instanceof SQLiteDatabase)
                ? SQLiteInstrumentation.rawQuery(db, queryBuilder.toString(), queryArgs)
                : db.rawQuery(queryBuilder.toString(), queryArgs);

        // Grouping by E.164 returns one row per member address even when several contact addresses
        // share it. The HAVING passes a group whose smallest native address ID is non-zero, or
        // whose native address ID is NULL.
        return result;
    }

    /**
     * Returns a {@link Cursor} with the contact addresses of address type 1 that are linked to a native
     * contact, grouped by native contact ID.
     */
    Cursor getNativeContacts() {
        final String table = "contact_address";
        final String[] projection = Projections.ContactDetailProjection.CONTACT_DETAIL_COLUMNS;

        // Where clause
        final String whereClause = new StringBuilder().append(ContactAddressColumn.NATIVE_CONTACT_ID.getColumnName())
                .append(" IS NOT NULL AND ")
                .append(ContactAddressColumn.ADDRESS_TYPE.getColumnName()).append(" = ?").toString();

        // Query arguments
        String[] whereArgs = { String.valueOf(1) };

        // Grouping
        final String groupBy = ContactAddressColumn.NATIVE_CONTACT_ID.getColumnName();

        // Grouping by native contact ID gives one row per native contact; rows without one are
        // excluded by the WHERE.
        final Cursor result = (db instanceof SQLiteDatabase)
                ? SQLiteInstrumentation.query(db, table, projection, whereClause, whereArgs, groupBy, null, null)
                : db.query(table, projection, whereClause, whereArgs, groupBy, null, null);

        return new LoggingCursorWrapper(this, result);
    }

    /**
     * Get all ContactAddresses filtered by SyncState and address type.
     * 
     * @param serverSyncState
     *            Used to filter the results returned by the query.
     * @param addressType
     *            The address type of the returned addresses.
     * @param e164Only
     *            Whether only addresses having an E.164 address are returned.
     */
    Cursor getContactAddressesBySyncState(byte serverSyncState, byte addressType, boolean e164Only) {
        final String table = "contact_address";
        final String[] projection = Projections.SearchResultProjection.SEARCH_RESULT_COLUMNS;

        // Where clause
        StringBuilder whereClause = new StringBuilder(ContactAddressColumn.SERVER_SYNC_STATE.getColumnName())
                .append(" = ?");

        whereClause.append(" AND ")
                .append(ContactAddressColumn.ADDRESS_TYPE.getColumnName())
                .append(" = ?");

        // With e164Only, rows without an E.164 address are skipped.
        if (e164Only) {
            whereClause
                    .append(" AND ")
                    .append(ContactAddressColumn.ADDRESS_E164.getColumnName())
                    .append(" IS NOT NULL");
        }

        // Query arguments
        String[] whereArgs = {
                String.valueOf(serverSyncState),
                String.valueOf(addressType)
        };

        final Cursor result = (db instanceof SQLiteDatabase)
                ? SQLiteInstrumentation.query(db,
                        table, projection, whereClause.toString(), whereArgs, null, null, null)
                : db.query(table, projection, whereClause.toString(), whereArgs, null, null, null);
        return new LoggingCursorWrapper(this, result);
    }

    /**
     * Counts the number of contact addresses.
     */
    Cursor countContactAddresses() {
        final String nativeSource = ContactAddressColumn.ID.getColumnName();
        final String sql = "SELECT COUNT(" + nativeSource + ") FROM contact_address";

        return (db instanceof SQLiteDatabase)
                ? SQLiteInstrumentation.rawQuery(db, sql, null) :
                db.rawQuery(sql, null);
    }

    /**
     * Counts the number of conversation items.
     */
    Cursor countConversationItems() {
        final String nativeSource = ConversationItemColumn.ID.getColumnName();
        final String query = "SELECT COUNT(" + nativeSource + ") FROM conversation_item";

        return (db instanceof SQLiteDatabase)
                ? SQLiteInstrumentation.rawQuery(db, query, null)
                : db.rawQuery(query, null);
    }

    /**
     * Returns the message state of the given conversation item.
     * Returns a negative number if the conversation item doesn't exist.
     */
    byte getMessageState(long id) {
        // -1 is returned when no item has this ID. A found state is narrowed to a byte.
        byte result = -1;

        String[] selectionArgs = { String.valueOf(id) };
        String query = "SELECT " + ConversationItemColumn.MESSAGE_STATE.getColumnName()
                + " FROM conversation_item WHERE " + ConversationItemColumn.ID.getAbsoluteColumnName() + " = ?";

        // perform the query
        final Cursor cursor = (db instanceof SQLiteDatabase)
                ? SQLiteInstrumentation.rawQuery(db, query, selectionArgs)
                : db.rawQuery(query, selectionArgs);

        String message = "getConversationItem id: " + id;
        Cursor loggingCursor = new LoggingCursor(this, cursor, message);

        // get the results
        try {
            if (loggingCursor.moveToFirst()) {
                result = (byte) loggingCursor.getInt(loggingCursor.getColumnIndex(ConversationItemColumn.MESSAGE_STATE.getColumnName()));
            }
        } finally {
            loggingCursor.close();
        }

        return result;
    }

    /**
     * Returns the local video path of the given conversation item.
     * Returns null if the conversation item doesn't exist or has no local video path.
     *
     * @param id the conversation item ID
     * @return the local video path or null
     */
    String getLocalVideoPath(long id) {
        // Stays null both when the item is missing and when its column holds NULL; the two cases
        // can't be told apart.
        String result = null;
        String[] selectionArgs = { String.valueOf(id) };
        String query = "SELECT " + ConversationItemColumn.LOCAL_VIDEO_PATH.getColumnName()
                + " FROM conversation_item WHERE " + ConversationItemColumn.ID.getAbsoluteColumnName() + " = ?";

        // perform the query
        final Cursor cursor = (db instanceof SQLiteDatabase)
                ? SQLiteInstrumentation.rawQuery(db, query, selectionArgs)
                : db.rawQuery(query, selectionArgs);

        String message = "getConversationItem id: " + id;
        Cursor loggingCursor = new LoggingCursor(this, cursor, message);

        // get the results
        try {
            if (loggingCursor.moveToFirst()) {
                result = loggingCursor.getString(loggingCursor.getColumnIndex(ConversationItemColumn.LOCAL_VIDEO_PATH.getColumnName()));
            }
        } finally {
            loggingCursor.close();
        }

        return result;
    }

    /**
     * Builds a query of conversation items, left joined with contact addresses and groups, having the
     * given method and any of the given message states.
     *
     * @param method
     *            The method used to perform the query.
     * @param messageStates
     *            The accepted message states.
     */
    Cursor getConversationItemsByMessageStates(byte method, byte[] messageStates) {
        // The left joins keep items with no matching contact address or group; their columns from
        // those tables come back NULL.
        StringBuilder queryBuilder = new StringBuilder("SELECT ")
                .append(TextUtils.join(", ", Projections.ConversationListProjection.CONVERSATION_LIST_COLUMNS))
                .append(" FROM ").append("conversation_item")
                .append(" LEFT JOIN ").append("contact_address")
                .append(" ON ")
                .append(ContactAddressColumn.ADDRESS_E164.getAbsoluteColumnName()).append(" = ").append(ConversationItemColumn.ADDRESS.getAbsoluteColumnName())
                .append(" LEFT JOIN ").append("groups")
                .append(" ON ")
                .append(GroupColumn.ID.getAbsoluteColumnName()).append(" = ").append(ConversationItemColumn.GROUP_LOCAL_ID.getAbsoluteColumnName())
                .append(" WHERE ")
                .append(ConversationItemColumn.METHOD.getAbsoluteColumnName()).append(" = ? AND (");

        // Slot 0 is the method, followed by one slot per state, in placeholder order. Example:
        // method 1 with states {2, 5} gives "(message_state = ? OR message_state = ?)" and {"1",
        // "2", "5"}.
        String[] queryParameters = new String[messageStates.length + 1];
        queryParameters[0] = String.valueOf(method);

        // messageStates must hold at least one state; an empty array leaves "()" in the SQL, which
        // SQLite rejects.
        for (int i = 0; i < messageStates.length; i++) {
            byte messageState = messageStates[i];
            queryBuilder.append(ConversationItemColumn.MESSAGE_STATE.getAbsoluteColumnName()).append(" = ?");
            queryParameters[i + 1] = String.valueOf(messageState);

            if (i < messageStates.length - 1) {
                queryBuilder.append(" OR ");
            }
        }
        // Grouping by message text returns one row per distinct text among the matches.
        queryBuilder.append(")")

                // group by message text
                .append(" GROUP BY ")
                .append(ConversationItemColumn.MESSAGE_TEXT.getAbsoluteColumnName());

        final Cursor result = (db instanceof SQLiteDatabase)
                ? SQLiteInstrumentation.rawQuery(db, queryBuilder.toString(), queryParameters)
                : db.rawQuery(queryBuilder.toString(), queryParameters);
        return new LoggingCursorWrapper(this, result);
    }

    /**
     * Get the next or previous page of messages - used when scrolling up.
     *
     * @param address
     *            The address associated with the conversation that is being viewed.
     * @param isGroup
     *            Whether this conversation is a group, rather then address.
     * @param startPosition
     *            The number of rows in the result set to skip before starting to return rows.
     * @param count
     *            The number of messages that should be fetched.
     * @param groupId
     *            The group ID used when the conversation is a group.
     * @return The desired cursor instance.
     */
    Cursor getConversationItemsPage(String address, boolean isGroup, int startPosition, int count, long groupId) {
        // This query selects a number of rows in the result set TimeStamp descending
        // and then re-sorts this page ascending in-order to process the results properly
        StringBuilder where = new StringBuilder("SELECT * FROM (")
                .append("SELECT ")
                .append(TextUtils.join(", ", Projections.MessageProjection.MESSAGE_COLUMNS))
                .append(" FROM ")
                .append("conversation_item")
                .append(" WHERE ")
                .append(isGroup ? ConversationItemColumn.GROUP_LOCAL_ID.getColumnName() : ConversationItemColumn.ADDRESS.getColumnName())
                .append(" = ? AND ")
                .append(isGroup ? ConversationItemColumn.ADDRESS.getColumnName() : ConversationItemColumn.GROUP_LOCAL_ID.getColumnName())
                .append(" IS NULL AND ")
                .append(ConversationItemColumn.SYNC_STATE.getColumnName()).append(" != ?")

                // order by
                .append(" ORDER BY ").append(ConversationItemColumn.TIMESTAMP.getColumnName()).append(" DESC ")

                // limit statement
                .append("LIMIT ")
                .append("?, ?")

                // end sub-query
                .append(") ORDER BY ").append(ConversationItemColumn.TIMESTAMP.getColumnName() + " ASC");

        // Arguments in placeholder order: the group ID or address, the excluded sync state 4, the
        // offset, then the row count. The IS NULL test on the other key keeps contact and group
        // items apart. Example: offset 0, count 20 returns the newest 20 oldest-first; offset 20
        // returns the 20 before them.
        final String[] whereParams = { isGroup ? String.valueOf(groupId) : address,
                String.valueOf(4), String.valueOf(startPosition), String.valueOf(count) };

        final Cursor result = (db instanceof SQLiteDatabase)
                ? SQLiteInstrumentation.rawQuery(db, where.toString(), whereParams)
                : db.rawQuery(where.toString(), whereParams);
        return new LoggingCursorWrapper(this, result);
    }

    /**
     * Get the next or previous page of messages with media - used when scrolling up.
     *
     * @param address
     *            The address associated with the conversation that is being viewed.
     * @param groupId
     *            The group ID used when the conversation is a group.
     * @param isGroup
     *            Whether this conversation is a group, rather then address.
     * @param startPosition
     *            The number of rows in the result set to skip before starting to return rows.
     * @param count
     *            The number of messages that should be fetched.
     * @return The desired cursor instance.
     */
    Cursor getConversationItemsWithMedia(String address, long groupId, boolean isGroup, int startPosition, int count) {
        // This query selects a number of rows in the result set TimeStamp descending
        // and then re-sorts this page ascending in-order to process the results properly
        StringBuilder where = new StringBuilder("SELECT * FROM (")
                .append("SELECT ")
                .append(TextUtils.join(", ", Projections.MessageProjection.MESSAGE_COLUMNS))
                .append(" FROM ")
                .append("conversation_item")
                .append(" WHERE ")
                .append(isGroup ? ConversationItemColumn.GROUP_LOCAL_ID.getColumnName() : ConversationItemColumn.ADDRESS.getColumnName())
                .append(" = ? AND ")
                .append(isGroup ? ConversationItemColumn.ADDRESS.getColumnName() : ConversationItemColumn.GROUP_LOCAL_ID.getColumnName())
                .append(" IS NULL AND ")
                .append(ConversationItemColumn.SYNC_STATE.getColumnName()).append(" != ?").append(" AND ")
                .append(ConversationItemColumn.MEDIA_URL.getColumnName()).append(" IS NOT NULL ")

                // order by
                .append(" ORDER BY ").append(ConversationItemColumn.TIMESTAMP.getColumnName()).append(" DESC ")

                // limit statement
                .append("LIMIT ")
                .append("?, ?")

                // end sub-query
                .append(") ORDER BY ").append(ConversationItemColumn.TIMESTAMP.getColumnName() + " ASC");

        // Same layout as the page query. Only items with a media URL are counted toward the offset
        // and count.
        final String[] whereParams = {
                isGroup ? String.valueOf(groupId) : address, String.valueOf(4),
                String.valueOf(startPosition), String.valueOf(count) };

        final Cursor result = (db instanceof SQLiteDatabase)
                ? SQLiteInstrumentation.rawQuery(db, where.toString(), whereParams)
                : db.rawQuery(where.toString(), whereParams);
        return new LoggingCursorWrapper(this, result);
    }

    /**
     * Get the most recent call conversation item for the given direction.
     */
    Cursor getLatestConversationItem(byte direction, boolean admin) {
        // These method values go straight into the IN list as plain numbers, e.g. "7, 6, 5" or "3,
        // 2, 1, 4", rather than as bound arguments.
        final Byte[] methodSet = { (byte) 7, (byte) 6, (byte) 5 };

        final Byte[] methodSetAdmin = { (byte) 3, (byte) 2, (byte) 1, (byte) 4 };

        final String methods = TextUtils.join(", ", admin ? methodSetAdmin : methodSet);
        final String cols = TextUtils.join(", ", Projections.MessageProjection.MESSAGE_COLUMNS);

        // Newest first with LIMIT 1, so at most one row comes back, and items with sync state 4
        // never do.
        final String query = "SELECT " + cols
                + " FROM conversation_item WHERE " + ConversationItemColumn.DIRECTION.getColumnName() + " = ? AND "
                + ConversationItemColumn.METHOD.getColumnName() + " IN (" + methods + ") AND "
                + ConversationItemColumn.SYNC_STATE.getColumnName() + " != ? ORDER BY "
                + ConversationItemColumn.TIMESTAMP.getColumnName() + " DESC LIMIT 1";

        // Bound in order: the direction, then the excluded sync state.
        final String[] whereParams = { String.valueOf(direction), String.valueOf(4) };

        final Cursor result = (db instanceof SQLiteDatabase)
                ? SQLiteInstrumentation.rawQuery(db, query, whereParams)
                : db.rawQuery(query, whereParams);
        return new LoggingCursorWrapper(this, result);
    }

    /**
     * Fetch all conversation items that need to be synched, one per server external ID.
     * @return all conversation items that should be synched
     */
    public Cursor getConversationItemsToSync() {
        // The left joins keep items with no matching contact address or group. Grouping by server
        // external ID returns one row per ID, and the result is ordered by timestamp.
        final StringBuilder query = new StringBuilder();
        final String[] whereParams = new String[5];

        final String[] projection = Projections.ConversationListProjection.CONVERSATION_LIST_COLUMNS;

        final String cols = TextUtils.join(", ", projection);

        // SELECT CONVERSATION ITEM AND GROUPS COLUMNS FOR THE CONVERSATIONS TABLE
        query.append("SELECT ").append(cols).append(" FROM ")

                // USE CONVERSATION ITEM TABLE TO SELECT THE DATA FROM
                .append("conversation_item")

                // LEFT JOIN WITH CONTACTS BY ADDRESS
                .append(" LEFT JOIN ")
                .append("contact_address")
                .append(" ON ")
                .append(ContactAddressColumn.ADDRESS_E164.getAbsoluteColumnName()).append(" = ").append(ConversationItemColumn.ADDRESS.getAbsoluteColumnName())

                // LEAVE EVEN THE GROUPS TABLE JOINED
                .append(" LEFT JOIN ")
                .append("groups")
                .append(" ON ")
                .append(GroupColumn.ID.getAbsoluteColumnName()).append(" = ").append(ConversationItemColumn.GROUP_LOCAL_ID.getAbsoluteColumnName())

                .append(" WHERE ")

                // MESSAGE STATE
                .append(ConversationItemColumn.MESSAGE_STATE.getAbsoluteColumnName()).append(" = ?")

                // DIRECTION
                .append(" AND ")
                .append(ConversationItemColumn.DIRECTION.getAbsoluteColumnName()).append(" = ?")

                // SYNC STATE
                .append(" AND ").append(ConversationItemColumn.SYNC_STATE.getAbsoluteColumnName()).append(" != ?")

                // CONNECTED
                .append(" AND ").append(ConversationItemColumn.CONNECTED.getAbsoluteColumnName()).append(" = ?")

                // MESSAGE TYPE
                .append(" AND ").append(ConversationItemColumn.MESSAGE_TYPE.getAbsoluteColumnName()).append(" != ?")

                // UNIQUE EXTERNAL ID
                .append(" GROUP BY ").append(ConversationItemColumn.SERVER_EXTERNAL_ID.getColumnName())

                .append(" HAVING MIN(").append(ContactAddressColumn.NATIVE_ADDRESS_ID.getAbsoluteColumnName()).append(") OR ")
                .append(ContactAddressColumn.NATIVE_ADDRESS_ID.getAbsoluteColumnName()).append(" IS NULL")

                .append(" ORDER BY ").append(ConversationItemColumn.TIMESTAMP.getAbsoluteColumnName());

        // The order must match the placeholders: message state 5, direction 1, sync state not 4,
        // connected "0", message type not 6.
        whereParams[0] = String.valueOf(5);
        whereParams[1] = String.valueOf(1);
        whereParams[2] = String.valueOf(4);
        whereParams[3] = "0";
        whereParams[4] = String.valueOf(6);

        final Cursor result = (db instanceof SQLiteDatabase)
                ? SQLiteInstrumentation.rawQuery(db, query.toString(), whereParams)
                : db.rawQuery(query.toString(), whereParams);

        return new LoggingCursorWrapper(this, result);
    }

    /**
     * Queries the server external keys of the conversation items.
     * 
     * @param method
     *            The method of the wanted conversation items.
     * @param syncState
     *            The sync state bits that must be set.
     * @param messageState
     *            The message state to compare with, ignored when not positive.
     * @param matchMessageState
     *            Whether the message state must be equal to or different from <code>messageState</code>.
     * 
     * @return The desired query response.
     */
    Cursor getConversationItemsByDirection(byte method, byte syncState,
            byte messageState, boolean matchMessageState) {
        return queryConversationItems(Projections.ExternalIdProjection.SERVER_EXTERNAL_KEY_COLUMNS, method, syncState, messageState, matchMessageState);
    }

    /**
     * Queries the sync columns of the conversation items.
     * 
     * @param method
     *            The method of the wanted conversation items.
     * @param syncState
     *            The sync state bits that must be set.
     * @param messageState
     *            The message state to compare with, ignored when not positive.
     * @param matchMessageState
     *            Whether the message state must be equal to or different from <code>messageState</code>.
     * 
     * @return The desired query response.
     */
    Cursor getConversationItemsBySyncState(byte method, byte syncState,
            byte messageState, boolean matchMessageState) {
        return queryConversationItems(Projections.MessageSyncProjection.MESSAGE_SYNC_COLUMNS, method, syncState, messageState, matchMessageState);
    }

    /**
     * Does a query for the contents of the conversation items, grouped by server external ID.
     * 
     * @param projection
     *            The columns selected on the query response.
     * @param method
     *            The method of the wanted conversation items.
     * @param syncState
     *            The sync state bits that must be set.
     * @param messageState
     *            The message state to compare with, ignored when not positive.
     * @param matchMessageState
     *            Whether the message state must be equal to or different from <code>messageState</code>.
     * 
     * @return The desired query response.
     */
    private Cursor queryConversationItems(String[] projection,
            byte method, byte syncState, byte messageState, boolean matchMessageState) {
        String table = "conversation_item";
        // "sync_state & mask = sync_state" holds when the row has no bit outside the mask. Example
        // with mask 6: states 0, 2, 4 and 6 pass; 1 and 3 fail.
        StringBuilder where = new StringBuilder(ConversationItemColumn.METHOD.getColumnName())
                .append(" = ? AND ")
                .append(ConversationItemColumn.SYNC_STATE.getColumnName()).append(" & ? = ")
                .append(ConversationItemColumn.SYNC_STATE.getColumnName());

        String[] whereParams;

        // A state of 0 or below drops the message state test. The argument array is sized to
        // match, so it has three entries with the test and two without.
        if (messageState > 0) {
            where.append(" AND ")
                    .append(ConversationItemColumn.MESSAGE_STATE.getColumnName()).append(matchMessageState ? " = " : " != ")
                    .append("?");

            whereParams = new String[] {
                    String.valueOf(method),
                    String.valueOf(syncState),
                    String.valueOf(messageState),
            };
        } else {
            whereParams = new String[] {
                    String.valueOf(method),
                    String.valueOf(syncState),
            };
        }

        // Grouping by server external ID returns one row per external ID.
        final String groupBy = ConversationItemColumn.SERVER_EXTERNAL_ID.getColumnName();

        final Cursor result = (db instanceof SQLiteDatabase)
                ? SQLiteInstrumentation.query(db, table, projection, where.toString(), whereParams, groupBy, null, null)
                : db.query(table, projection, where.toString(), whereParams, groupBy, null, null);
        return result;
    }

    /**
     * Get all messages of the given method that have no server external ID.
     * 
     * @param method
     *            the method to be considered
     * @return Returns a cursor over all the messages without a server external ID.
     */
    Cursor getUnsyncedConversationItems(byte method) {
        final String table = "conversation_item";
        final String[] projection = Projections.ExternalIdProjection.SERVER_EXTERNAL_KEY_COLUMNS;
        StringBuilder where = new StringBuilder(ConversationItemColumn.METHOD.getColumnName())
                .append(" = ? AND ")
                .append(ConversationItemColumn.SERVER_EXTERNAL_ID.getColumnName()).append(" IS NULL");

        // Ascending order on the native external ID; SQLite puts NULLs first.
        final String[] whereParams = new String[] {
                String.valueOf(method)
        };

        // Ordered by the native external ID
        String sortOrder = ConversationItemColumn.NATIVE_EXTERNAL_ID.getColumnName() + " ASC";

        final Cursor result = (db instanceof SQLiteDatabase)
                ? SQLiteInstrumentation.query(db,
                        table,
                        projection, where.toString(), whereParams, null, null, sortOrder)
                : db.query(table,
                        projection, where.toString(), whereParams, null, null, sortOrder);
        return new LoggingCursorWrapper(this, result);
    }

    /**
     * Fetches conversation items for a given server external ID.
     * 
     * @param serverId
     *            The server external ID for which messages will be searched for.
     * @return The desired cursor instance.
     */
    Cursor getConversationItemsByServerId(String serverId) {
        String table = "conversation_item";
        String whereClause = ConversationItemColumn.SERVER_EXTERNAL_ID.getColumnName() + " = ? ";
        String[] whereArgs = { serverId };
        final String[] items = Projections.MessageProjection.MESSAGE_COLUMNS;
        return (db instanceof SQLiteDatabase)
                ? SQLiteInstrumentation.query(db,
                        table, items, whereClause, whereArgs, null, null, null)
                : db.query(table, items, whereClause, whereArgs, null, null, null);
    }

    /**
     * Counts the addresses having incoming messages which also have outgoing messages.
     */
    int countConversationAddresses() {
        final String address = ConversationItemColumn.ADDRESS.getColumnName();
        final String direction = ConversationItemColumn.DIRECTION.getColumnName();

        // The inner select lists the addresses with direction 2 items; the outer one keeps
        // direction 1 addresses found in it. Grouping makes each address count once. Example: an
        // address with five incoming and one outgoing item adds 1.
        final String counterQuery = "SELECT " + address + " FROM conversation_item WHERE "
                + direction + " = ? AND " + address
                + " IN (  SELECT " + address + " FROM conversation_item WHERE "
                + direction + " = ? GROUP BY " + address
                + ") GROUP BY " + address;

        final String[] parameters = new String[] {
                String.valueOf(1),
                String.valueOf(2)
        };

        final Cursor cursor;
        if (db instanceof SQLiteDatabase) {
            cursor = SQLiteInstrumentation.rawQuery(db, counterQuery, parameters);
        } else {
            cursor = db.rawQuery(counterQuery, parameters);
        }

        // The cursor row count is the answer; the cursor is closed here, so nothing is left open
        // for the caller.
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Get the sum of all unread.
     */
    Cursor getUnreadCountSum() {
        // SUM is the only column, so the cursor has one row. With no threads SQLite returns NULL
        // rather than 0.
        String query = "SUM(" + NewThreadColumn.UNREAD_COUNT.getColumnName() + ")";

        return (db instanceof SQLiteDatabase)
                ? SQLiteInstrumentation.query(db, "new_thread",
                        new String[] { query }, null, null, null, null, null)
                : db.query("new_thread", new String[] { query },
                        null, null, null, null, null);
    }

    /**
     * Fetches the contact address with the smallest native address ID available for a given address.
     * 
     * @param address
     *            The address to be queried in the database.
     * @return The cursor of the matching contact addresses.
     */
    Cursor getContactAddressesByAddress(String address) {
        String[] projection = Projections.ContactDetailProjection.CONTACT_DETAIL_COLUMNS;

        return queryContactAddressesByAddress(address, projection);
    }

    /**
     * Queries the contact addresses to find all entries with a same given address. The
     * returned values depend of the given <code>projection</code>.
     * 
     * @param address
     *            The address to be searched for.
     * @param projection
     *            The projection array to be returned.
     * @return The {@link Cursor} containing all the found entries that matched the provided
     *         <code>address</code>.
     */
    Cursor queryContactAddressesByAddress(String address, String[] projection) {
        // No native or company restriction is applied.
        return queryContactAddressesByE164(address, projection, false, false);
    }

    /**
     * Queries the contact addresses to find all entries with a same given address. The
     * returned values depend of the given <code>projection</code>.
     * 
     * @param address
     *            The address to be searched for.
     * @param projection
     *            The projection array to be returned.
     * @param nativePart
     *            Whether only addresses without a native contact are returned.
     * @param companyPart
     *            Whether only addresses without a company server ID are returned.
     * @return The {@link Cursor} containing all the found entries that matched the provided
     *         <code>address</code>.
     */
    Cursor queryContactAddressesByE164(String address, String[] projection, boolean nativePart, boolean companyPart) {
        // Grouping
        StringBuilder having = new StringBuilder(" MIN(")
                .append(ContactAddressColumn.NATIVE_ADDRESS_ID.getAbsoluteColumnName()).append(") OR ")
                .append(ContactAddressColumn.NATIVE_ADDRESS_ID.getAbsoluteColumnName()).append(" IS NULL");

        // Where query
        StringBuilder where = new StringBuilder();
        where.append(ContactAddressColumn.ADDRESS_E164.getColumnName()).append(" = ?");

        if (nativePart) {
            where.append(" AND ")
                    .append(ContactAddressColumn.NATIVE_CONTACT_ID.getAbsoluteColumnName()).append(" IS NULL");
        }

        if (companyPart) {
            where.append(" AND ")
                    .append(ContactAddressColumn.COMPANY_SERVER_ID.getAbsoluteColumnName()).append(" IS NULL");
        }

        // The WHERE pins the E.164 column to one value and the query groups by it, so at most one
        // row comes back.
        String[] whereParams = { address };

        // Grouping
        String groupBy = ContactAddressColumn.ADDRESS_E164.getAbsoluteColumnName();
        String orderBy = ContactAddressColumn.NATIVE_ADDRESS_ID.getColumnName();

        // Performs the query
        Cursor result = (db instanceof SQLiteDatabase)
                ? SQLiteInstrumentation.query(db, "contact_address",
                        projection, where.toString(), whereParams, groupBy, having.toString(), orderBy)
                : db.query("contact_address",
                        projection, where.toString(), whereParams, groupBy, having.toString(), orderBy);
        return result;
    }

    /**
     * Queries the contact addresses to find all entries with a same given address and display name.
     * The returned values depend of the given <code>projection</code>.
     * 
     * @param address
     *            The address to be searched for.
     * @param name
     *            The display name or address to be searched for.
     * @param projection
     *            The projection array to be returned.
     * @param nativePart
     *            Whether only addresses without a native contact are returned.
     * @param companyPart
     *            Whether only addresses without a company server ID are returned.
     * @return The {@link Cursor} containing all the found entries.
     */
    Cursor queryContactAddressesByE164AndName(String address, String name, String[] projection, boolean nativePart, boolean companyPart) {
        // Grouping
        StringBuilder having = new StringBuilder(" MIN(")
                .append(ContactAddressColumn.NATIVE_ADDRESS_ID.getAbsoluteColumnName()).append(") OR ")
                .append(ContactAddressColumn.NATIVE_ADDRESS_ID.getAbsoluteColumnName()).append(" IS NULL");

        // Where query
        StringBuilder where = new StringBuilder(ContactAddressColumn.ADDRESS_E164.getColumnName())
                .append(" = ? AND ")
                .append("display_name_or_address").append(" = ?");

        if (nativePart) {
            where.append(" AND ")
                    .append(ContactAddressColumn.NATIVE_CONTACT_ID.getAbsoluteColumnName()).append(" IS NULL");
        }

        if (companyPart) {
            where.append(" AND ")
                    .append(ContactAddressColumn.COMPANY_SERVER_ID.getAbsoluteColumnName()).append(" IS NULL");
        }

        // Bound in order: the E.164 address, then the name.
        String[] whereParams = { address, name };

        // Grouping
        String groupBy = ContactAddressColumn.ADDRESS_E164.getAbsoluteColumnName();
        String orderBy = ContactAddressColumn.NATIVE_ADDRESS_ID.getColumnName();

        // Performs the query
        Cursor result = (db instanceof SQLiteDatabase)
                ? SQLiteInstrumentation.query(db, "contact_address",
                        projection, where.toString(), whereParams, groupBy, having.toString(), orderBy)
                : db.query("contact_address",
                        projection, where.toString(), whereParams, groupBy, having.toString(), orderBy);
        return result;
    }

    /**
     * Returns a cursor with the contact addresses matching the given address and native address id
     * and having no company name.
     * 
     * @param address
     *            The address for which the query will be performed.
     * @return Returns a cursor instance with the contents of a contact address.
     */
    Cursor getContactAddressByE164AndNativeAddress(String address, String[] projection, long contactAddressNativeId) {
        return queryContactAddressByE164AndNativeAddressId(address, projection, contactAddressNativeId, false);
    }

    /**
     * Returns a cursor with the contact addresses matching the given address and native address id.
     * 
     * @param address
     *            The address for which the query will be performed.
     * @param nativeAddressId
     *            The native address id for which the query will be performed.
     * @param isCompanyName
     *            Whether the matching addresses must have a company name or not.
     * @return Returns a cursor instance with the contents of a contact address.
     */
    Cursor queryContactAddressByE164AndNativeAddressId(String address, String[] projection, long nativeAddressId, boolean isCompanyName) {

        // Builds the where query
        String where = new StringBuilder()
                .append(ContactAddressColumn.ADDRESS_E164.getColumnName())
                .append(" = ? AND ")
                .append(ContactAddressColumn.NATIVE_ADDRESS_ID.getColumnName())
                .append(" = ? AND ")
                .append(ContactAddressColumn.COMPANY_NAME.getColumnName())
                .append(isCompanyName ? " IS NOT NULL " : " IS NULL").toString();

        // Parameters of the query
        String[] whereParams = { address, String.valueOf(nativeAddressId) };

        // Performs the query
        Cursor result = (db instanceof SQLiteDatabase)
                ? SQLiteInstrumentation.query(db, "contact_address",
                        projection, where, whereParams, null, null, null)
                : db.query("contact_address",
                        projection, where, whereParams, null, null, null);
        return result;
    }

    /**
     * Returns a cursor with the contact addresses matching the given address, having no native
     * address id and no company name.
     * 
     * @param address
     *            The E.164 address for which the query will be performed.
     * @return Returns a cursor instance with the contents of a contact address.
     */
    Cursor getContactAddressesByNativeAddress(String address, String[] projection) {
        return queryContactAddressesByNativeAddress(address, projection, false);
    }

    /**
     * Returns a cursor with the contact addresses matching the given address and having a null
     * native address id.
     * 
     * @param address
     *            The E.164 address for which the query will be performed.
     * @param isCompanyName
     *            Whether the matching addresses must have a company name or not.
     * @return Returns a cursor instance with the contents of a contact address.
     */
    Cursor queryContactAddressesByNativeAddress(String address, String[] projection, boolean isCompanyName) {
        // Builds the where query
        String where = new StringBuilder()
                .append(ContactAddressColumn.ADDRESS_E164.getColumnName())
                .append(" = ? AND ")
                .append(ContactAddressColumn.NATIVE_ADDRESS_ID.getColumnName()).append(" IS NULL AND ")
                .append(ContactAddressColumn.COMPANY_NAME.getColumnName())
                .append(isCompanyName ? " IS NOT NULL " : " IS NULL").toString();

        // Query params
        String[] whereParams = { address };

        // Performs the query
        Cursor result = (db instanceof SQLiteDatabase)
                ? SQLiteInstrumentation.query(db, "contact_address",
                        projection, where, whereParams, null, null, null)
                : db.query("contact_address",
                        projection, where, whereParams, null, null, null);
        return result;
    }

    /**
     * Returns a cursor with the contact addresses matching the given company server Id.
     * 
     * @param companyServerId
     *            The Id for which the query will be performed.
     * @return Returns a cursor instance with the contents of a contact address.
     */
    Cursor queryContactAddressesByCompanyServerId(String companyServerId, String[] projection) {
        // Builds the where query
        String where = ContactAddressColumn.COMPANY_SERVER_ID.getColumnName() + " = ? ";

        // Query params
        String[] whereParams = { companyServerId };

        // Performs the query
        Cursor result = (db instanceof SQLiteDatabase)
                ? SQLiteInstrumentation.query(db, "contact_address",
                        projection, where, whereParams, null, null, null)
                : db.query("contact_address",
                        projection, where, whereParams, null, null, null);
        return result;
    }

    /**
     * Returns a cursor with the contact addresses for the given salesforceId that are not marked
     * with server sync state 8, ordered by address type.
     * 
     * @param salesforceId
     *            The salesforce ID of the wanted contact addresses.
     * @return the resulting cursor.
     */
    Cursor queryContactAddressesBySalesforceId(String salesforceId, String[] projection) {
        StringBuilder where = new StringBuilder(ContactAddressColumn.SALESFORCE_ID.getColumnName())
                .append(" = ? AND ")
                .append(ContactAddressColumn.SERVER_SYNC_STATE.getColumnName()).append(" != ?");

        // Query params
        String[] whereParams = {
                salesforceId,
                String.valueOf(8) };

        // Rows with server sync state 8 are left out. The rest are ordered by address type.
        String order = ContactAddressColumn.ADDRESS_TYPE.getColumnName();
        Cursor result = (db instanceof SQLiteDatabase)
                ? SQLiteInstrumentation.query(db, "contact_address",
                        projection, where.toString(), whereParams, null, null, order)
                : db.query("contact_address",
                        projection, where.toString(), whereParams, null, null, order);
        return result;
    }

    /**
     * Fetches the name sync columns of all contact addresses linked to a native contact.
     */
    Cursor getPrimaryContactAddresses() {
        return queryNativeContacts(Projections.ContactNameSyncProjection.CONTACT_NAME_SYNC_COLUMNS);
    }

    /**
     * Fetches the organization columns of all contact addresses linked to a native contact.
     */
    Cursor getSecondaryContactAddresses() {
        return queryNativeContacts(Projections.ContactOrganizationProjection.CONTACT_ORGANIZATION_COLUMNS);
    }

    /**
     * Fetches the picture columns of all contact addresses linked to a native contact.
     */
    Cursor getTertiaryContactAddresses() {
        return queryNativeContacts(Projections.ContactPictureProjection.CONTACT_PICTURE_COLUMNS);
    }

    /**
     * Queries all contact addresses linked to a native contact, ordered by native contact ID.
     * 
     * @param projection
     *            The projection to be applied to the query.
     * @return a cursor with the results.
     */
    private Cursor queryNativeContacts(String[] projection) {
        // Builds where query
        String where = new StringBuilder(ContactAddressColumn.NATIVE_CONTACT_ID.getColumnName())
                .append(" IS NOT NULL")
                .toString();

        // Ordering
        String order = ContactAddressColumn.NATIVE_CONTACT_ID.getColumnName() + " ASC";

        // Ordering by native contact ID keeps each native contact's addresses next to each other.
        final Cursor result = (db instanceof SQLiteDatabase)
                ? SQLiteInstrumentation.query(db, "contact_address",
                        projection, where, null, null, null, order)
                : db.query("contact_address",
                        projection, where, null, null, null, order);
        return new LoggingCursorWrapper(this, result);
    }

    /**
     * Queries all the contacts with a native address for a given addressType.
     * 
     * @param addressType
     *            The addressType used to query for the contacts.
     * @return cursor with the contacts for the respective address type.
     */
    Cursor getContactAddressesByAddressType(byte addressType) {
        final String table = "contact_address";
        final String[] projection = Projections.ContactAddressProjection.CONTACT_ADDRESS_COLUMNS;

        // Builds where query
        final StringBuilder where = new StringBuilder(ContactAddressColumn.ADDRESS_TYPE.getColumnName())
                .append(" = ? AND ")
                .append(ContactAddressColumn.NATIVE_ADDRESS_ID.getColumnName())
                .append(" IS NOT NULL");

        String[] whereParams = { String.valueOf(addressType) };

        // Populate String order
        String order = ContactAddressColumn.NATIVE_ADDRESS_ID.getColumnName() + " ASC";

        // Rows come back in ascending native address ID order.
        final Cursor result = (db instanceof SQLiteDatabase)
                ? SQLiteInstrumentation.query(db, table, projection, where.toString(), whereParams, null, null, order)
                : db.query(table, projection, where.toString(), whereParams, null, null, order);
        return new LoggingCursorWrapper(this, result);
    }

    /**
     * Returns the max value of the contact address ID.
     * 
     * @return result The cursor with the max contactAddressId.
     */
    public Cursor getMaxContactAddressId() {
        final String table = "contact_address";
        final String[] columns = {
                "MAX(" + ContactAddressColumn.ID.getColumnName() + ")"
        };
        // The cursor always has one row; its value is NULL when the table is empty.
        return (db instanceof SQLiteDatabase)
                ? SQLiteInstrumentation.query(db, table, columns, null, null, null, null, null)
                : db.query(table, columns, null, null, null, null, null);
    }

    /**
     * Returns the max value of the native contact ID.
     * 
     * @return result The cursor with the max nativeContactId.
     */
    public Cursor getMaxNativeContactId() {
        final String table = "contact_address";
        final String[] columns = {
                "MAX(" + ContactAddressColumn.NATIVE_CONTACT_ID.getColumnName() + ")"
        };
        return (db instanceof SQLiteDatabase)
                ? SQLiteInstrumentation.query(db, table, columns, null, null, null, null, null)
                : db.query(table, columns, null, null, null, null, null);
    }

    /**
     * Gets the highest native external ID of the conversation items with the given method.
     * 
     * @param method
     *            The method of the conversation items to be read.
     */
    Cursor getLatestNativeExternalId(byte method) {
        String whereClause = ConversationItemColumn.METHOD.getColumnName() + " = ?";
        String[] whereArgs = { String.valueOf(method) };

        String[] columns = {
                ConversationItemColumn.NATIVE_EXTERNAL_ID.getColumnName()
        };

        // Descending order with a limit of 1 yields the highest ID. NULLs sort last in descending
        // order, so NULL comes back only when no item of that method has an ID.
        String orderBy = ConversationItemColumn.NATIVE_EXTERNAL_ID.getColumnName() + " DESC ";
        final Cursor result = (db instanceof SQLiteDatabase)
                ? SQLiteInstrumentation.query(db, "conversation_item", columns, whereClause, whereArgs, null,
                        null, orderBy, " 1 ")
                : db.query("conversation_item", columns, whereClause, whereArgs, null,
                        null, orderBy, " 1 ");
        return result;
    }

    /**
     * Get all purchases having the given state bits.
     * 
     * @param state
     *            The state bits that must be set.
     * @return A {@link Cursor} containing the desired purchases.
     */
    Cursor getPurchasesByState(byte state) {
        // A purchase matches when its state has no bit outside the given value. Example with 3:
        // states 0, 1, 2 and 3 match; 4 does not.
        String selection = PurchaseColumn.STATE.getColumnName() + " & ? = " + PurchaseColumn.STATE.getColumnName();
        String[] selectionArgs = { String.valueOf(state) };

        final String[] projection = Projections.SignedPurchaseProjection.SIGNED_PURCHASE_COLUMNS;

        Cursor result = (db instanceof SQLiteDatabase)
                ? SQLiteInstrumentation.query(db, "purchases",
                        projection, selection, selectionArgs, null, null, null) :
                db.query("purchases", projection, selection, selectionArgs, null, null, null);
        return new LoggingCursorWrapper(this, result);
    }

    /**
     * Returns all the user information based on the userId.
     * 
     * @param userId
     *            The userId used for the query.
     */
    Cursor getUserInfo(String userId) {
        final String table = "user_info";
        final String[] projection = Projections.UserInfoProjection.USER_INFO_COLUMNS;
        final String selection = UserInfoColumn.USER_ID.getColumnName() + " = ?";
        final String[] userIdArg = { String.valueOf(userId) };
        return (db instanceof SQLiteDatabase)
                ? SQLiteInstrumentation.query(db, table, projection, selection, userIdArg, null, null, null)
                : db.query(table, projection, selection, userIdArg, null, null, null);
    }

    /**
     * Returns all groups.
     * 
     * @return The desired cursor instance.
     */
    Cursor getAllGroups() {
        final String table = "groups";
        final String[] columns = Projections.GroupProjection.GROUP_SUMMARY_COLUMNS;
        return (db instanceof SQLiteDatabase)
                ? SQLiteInstrumentation.query(db, table, columns, null, null, null, null, null)
                : db.query(table, columns, null, null, null, null, null);
    }

    /**
     * Fetches the contacts of a given group sorted by name.
     *
     * @param groupLocalId
     *            The group's local id.
     * @return The desired cursor instance.
     */
    Cursor getGroupContactsSorted(long groupLocalId) {
        final String[] projection = Projections.ContactSummaryProjection.CONTACT_SUMMARY_COLUMNS;

        // X'FF' is a blob, and SQLite sorts blobs after all text. This puts members without a
        // display name after the named ones, then orders by address.
        StringBuilder queryBuilder = new StringBuilder()
                .append("SELECT ")
                .append(TextUtils.join(", ", projection))
                .append(" FROM ")
                .append("group_members")
                .append(" INNER JOIN ")
                .append("contact_address")
                .append(" ON ")
                .append(GroupMemberColumn.ADDRESS.getAbsoluteColumnName()).append(" = ").append(ContactAddressColumn.ADDRESS_E164.getAbsoluteColumnName())
                .append(" WHERE ")
                .append(GroupMemberColumn.GROUP_ID.getAbsoluteColumnName()).append(" = ?")
                // needed to avoid showing duplicates of the same address
                .append(" GROUP BY ").append(ContactAddressColumn.ADDRESS_E164.getAbsoluteColumnName())
                .append(" HAVING MIN(").append(ContactAddressColumn.NATIVE_ADDRESS_ID.getAbsoluteColumnName()).append(") OR ")
                .append(ContactAddressColumn.NATIVE_ADDRESS_ID.getAbsoluteColumnName()).append(" IS NULL")
                .append(" ORDER BY IFNULL(display_name, X'FF') COLLATE NOCASE, address");

        // Where clause arguments
        final String[] queryParameters = {
                String.valueOf(groupLocalId) };

        // Perform the query
        final Cursor result = (db instanceof SQLiteDatabase)
                ? SQLiteInstrumentation.rawQuery(db, queryBuilder.toString(), queryParameters)
                : db.rawQuery(queryBuilder.toString(), queryParameters);

        return new LoggingCursorWrapper(this, result);
    }

    Cursor getGroupMembersByGroupId(List<Long> groupIds) {
        StringBuilder whereClause = new StringBuilder(GroupMemberColumn.GROUP_ID.getColumnName())
                .append(" IN (");

        // groupIds must hold at least one ID: the last entry is read before the loop, so an empty
        // list throws. Example: [3, 8] gives "IN (?, ?)" with {"3", "8"}.
        final String[] whereParams = new String[groupIds.size()];
        whereParams[groupIds.size() - 1] = String.valueOf(groupIds.get(groupIds.size() - 1));
        for (int i = 0; i < groupIds.size() - 1; i++) {
            whereClause.append("?, ");
            whereParams[i] = String.valueOf(groupIds.get(i));
        }

        whereClause.append("?)");

        final String[] projection = Projections.MemberKeyProjection.MEMBER_KEY_COLUMNS;

        final Cursor result = (db instanceof SQLiteDatabase)
                ? SQLiteInstrumentation.query(db,
                        "group_members",
                        projection, whereClause.toString(), whereParams, null, null, null)
                : db.query("group_members",
                        projection, whereClause.toString(), whereParams, null, null, null);
        return result;
    }

    /**
     * Queries all the groups for a given group address, optionally only the active ones.
     * 
     * @return cursor with the groups for the respective address, newest first.
     */
    Cursor getGroupsByAddress(String address, boolean active) {
        String selection;
        String[] selectionArgs;
        // Where clause
        StringBuilder whereClause = new StringBuilder(GroupColumn.GROUP_ADDRESS.getColumnName())
                .append(" = ?");
        // The active flag is bound as "1", so the argument array has two entries only in the
        // active case.
        if (active) {
            whereClause.append(" AND ").append(GroupColumn.GROUP_ACTIVE.getColumnName()).append(" = ?");
            selectionArgs = new String[] { address, "1" };
        } else {
            selectionArgs = new String[] { address };
        }
        selection = whereClause.toString();

        // Populate String order
        String order = GroupColumn.ID.getColumnName() + " DESC";
        // Ordered by group ID descending, so the newest group comes first.
        Cursor result = (db instanceof SQLiteDatabase)
                ? SQLiteInstrumentation.query(db,
                        "groups",
                        Projections.GroupProjection.GROUP_KEY_COLUMNS, selection, selectionArgs, null, null, order) :
                db.query("groups",
                        Projections.GroupProjection.GROUP_KEY_COLUMNS, selection, selectionArgs, null, null, order);
        return result;
    }

    /**
     * Queries the group with the given ID, optionally only if it is active.
     * 
     * @return cursor with the group.
     */
    Cursor getGroupById(long groupId, boolean onlyActive) {
        String column = GroupColumn.ID.getColumnName();

        // Where clause
        String selection = column + " = ?";
        String[] selectionArgs = { String.valueOf(groupId) };

        // The argument array is replaced with a two-entry one so its size matches the extra
        // placeholder.
        if (onlyActive) {
            selection += " AND " + GroupColumn.GROUP_ACTIVE.getColumnName() + " = ?";
            selectionArgs = new String[] { String.valueOf(groupId), "1" };
        }

        Cursor result = (db instanceof SQLiteDatabase)
                ? SQLiteInstrumentation.query(db,
                        "groups",
                        Projections.GroupProjection.GROUP_SUMMARY_COLUMNS, selection, selectionArgs, null, null, null) :
                db.query("groups",
                        Projections.GroupProjection.GROUP_SUMMARY_COLUMNS, selection, selectionArgs, null, null, null);

        return new LoggingCursor(this, result, "getGroup id: " + groupId);
    }

    /**
     * Return the IDs of the groups whose members are exactly the given participants.
     * 
     * @param participants
     *            A list of participants.
     * @return A {@link Cursor} containing the group IDs as result.
     */
    Cursor getGroupsByContactAddresses(List<String> participants) {
        // Query fields
        String groupId = GroupMemberColumn.GROUP_ID.getColumnName();
        String e164 = ContactAddressColumn.ADDRESS_E164.getAbsoluteColumnName();
        // The participants are joined with a bare comma. This matches GROUP_CONCAT's default
        // separator, and the result is compared as plain text. Example: ["+15551", "+15552"]
        // becomes "+15551,+15552". It only matches a group whose concatenated member list is
        // exactly that string, in the same order and with no extra members.
        String contactAddresses = TextUtils.join(",", participants);

        // The innermost select joins members to contact addresses and to existing groups, one row
        // per E.164 and group. The next level concatenates each group's addresses. The outer level
        // keeps the groups whose list equals the argument.
        String sqlQuery = "SELECT " + groupId + " FROM (SELECT GROUP_CONCAT(" + ContactAddressColumn.ADDRESS_E164.getColumnName()
                + ") AS contact_addresses ," + groupId + " FROM ( "

                + "SELECT " + e164 + ", " + GroupMemberColumn.GROUP_ID.getAbsoluteColumnName()

                + " FROM group_members"

                // join with contact_address on the E.164 address
                + " INNER JOIN contact_address"
                + " ON " + e164 + " = " + GroupMemberColumn.ADDRESS.getAbsoluteColumnName()

                // join with groups
                + " INNER JOIN groups"
                + " ON " + GroupMemberColumn.GROUP_ID.getAbsoluteColumnName() + " = "
                + GroupColumn.ID.getAbsoluteColumnName()

                // needed to avoid showing duplicates of the same address
                + " GROUP BY " + e164

                + ", " + GroupMemberColumn.GROUP_ID.getAbsoluteColumnName()

                + " HAVING MIN(" + ContactAddressColumn.NATIVE_ADDRESS_ID.getAbsoluteColumnName()
                + ") OR " + ContactAddressColumn.NATIVE_ADDRESS_ID.getAbsoluteColumnName() + " IS NULL"

                + " ORDER BY " + e164 + ")"

                + "  GROUP BY " + GroupMemberColumn.GROUP_ID.getColumnName() + ")"

                + " WHERE contact_addresses = ?";

        final String[] queryArgs = { contactAddresses };

        Cursor result = (db instanceof SQLiteDatabase)
                ? SQLiteInstrumentation.rawQuery(db, sqlQuery, queryArgs) :
                db.rawQuery(sqlQuery, queryArgs);

        return result;
    }

    /**
     * Counts the user info rows.
     */
    Cursor countUserInfo() {
        final String table = "user_info";
        final String[] columns = { "COUNT(*)" };

        return (db instanceof SQLiteDatabase)
                ? SQLiteInstrumentation.query(db, table, columns, null, null, null, null, null)
                : db.query(table, columns, null, null, null, null, null);
    }

    /**
     * Get all the errors on the log.
     * 
     * @return Cursor All the errors on the log.
     */
    Cursor getErrorReports() {
        String table = "error_reports";
        String[] columns = Projections.ErrorLogProjection.ERROR_LOG_COLUMNS;

        return (db instanceof SQLiteDatabase)
                ? SQLiteInstrumentation.query(db, table, columns, null, null, null, null, null, null)
                : db.query(table, columns, null, null, null, null, null, null);
    }

    /**
     * Retrieves the oldest error report.
     * 
     * @return A {@link Cursor} of the given error report.
     */
    Cursor getOldestErrorReport() {
        String table = "error_reports";
        String[] columns = Projections.ErrorLogProjection.ERROR_LOG_COLUMNS;
        String timestamp = ErrorReportColumn.TIMESTAMP.getColumnName();

        String orderBy = timestamp + " ASC";
        String limitBy = "1";

        // Ascending timestamp with LIMIT 1 gives the single oldest report.
        return (db instanceof SQLiteDatabase)
                ? SQLiteInstrumentation.query(db, table, columns, null, null, null, null, orderBy, limitBy)
                : db.query(table, columns, null, null, null, null, orderBy, limitBy);
    }

    /**
     * Counts the total number of error reports.
     * 
     * @return A {@link Cursor} containing the total number of error reports saved in the log.
     */
    Cursor countErrorReports() {
        String table = "error_reports";
        String[] columns = { "COUNT(*)" };

        return (db instanceof SQLiteDatabase)
                ? SQLiteInstrumentation.query(db, table, columns, null, null, null, null, null, null)
                : db.query(table, columns, null, null, null, null, null, null);
    }

    /**
     * Get number of contact addresses that are favorites.
     * 
     * @return Number of favorites.
     */
    Cursor countFavoriteContactAddresses() {
        final String table = "contact_address";

        // Projection
        final String[] projection = { "COUNT(*)" };

        // Where clause
        String whereClause = ContactAddressColumn.IS_FAVORITE.getColumnName() + " = ?";

        // Query arguments
        String[] whereArgs = { "1" };

        // Perform the query
        return (db instanceof SQLiteDatabase)
                ? SQLiteInstrumentation.query(db, table, projection, whereClause, whereArgs, null, null, null)
                : db.query(table, projection, whereClause, whereArgs, null, null, null);
    }

    /**
     * Returns the highest pinned position.
     */
    Cursor getMaxPinnedPosition() {
        String table = "contact_address";
        String[] columns = { "MAX(" + ContactAddressColumn.PINNED_POSITION.getColumnName() + ")" };
        return (db instanceof SQLiteDatabase)
                ? SQLiteInstrumentation.query(db, table, columns, null, null, null, null, null)
                : db.query(table, columns, null, null, null, null, null);
    }

    Cursor getCarrierInfo(String e164) {
        String table = "contact_address";
        String[] columns = { ContactAddressColumn.CARRIER_INFO.getColumnName() };
        String selection = ContactAddressColumn.ADDRESS_E164.getColumnName() + " = ?";
        String[] selectionArgs = new String[] { e164 };
        // SQLite sorts NULLs first, so rows without a native address ID come before the others.
        String orderBy = ContactAddressColumn.NATIVE_ADDRESS_ID.getColumnName();
        return (db instanceof SQLiteDatabase)
                ? SQLiteInstrumentation.query(db, table, columns, selection, selectionArgs, null, null, orderBy)
                : db.query(table, columns, selection, selectionArgs, null, null, orderBy);
    }

    /**
     * Updates the carrier info of the contact addresses with the given E.164 address.
     */
    boolean updateCarrierInfo(String e164, String carrierInfo) {
        String table = "contact_address";

        // Values
        final ContentValues values = new ContentValues();
        // Every contact address with this E.164 gets the same carrier info; true means at least
        // one row changed.
        values.put(ContactAddressColumn.CARRIER_INFO.getColumnName(), carrierInfo);

        // Where clause
        String whereClause = ContactAddressColumn.ADDRESS_E164.getColumnName() + " = ?";

        // Query arguments
        String[] whereArgs = new String[] { e164 };

        // Update the table
        int affectedRows = (db instanceof SQLiteDatabase)
                ? SQLiteInstrumentation.update(db, table, values, whereClause, whereArgs)
                : db.update(table, values, whereClause, whereArgs);
        // Return success for affecting one or more rows
        return (affectedRows > 0);
    }

    /**
     * Updates the latest conversation item ID of the thread with the provided ID.
     * 
     * @param threadId
     *            The thread ID that must be modified.
     * @param latestConversationItemId
     *            The ID of the latest conversation item to be sent/received.
     * @param newConversationItemTimeStamp
     *            The timestamp of the new conversation item.
     * @param check
     *            Whether the thread is only updated when its current latest item is not newer.
     */
    boolean updateThreadLatestItem(long threadId, long latestConversationItemId, long newConversationItemTimeStamp, boolean check) {
        // Values to be updated
        final ContentValues values = new ContentValues();
        // Only the latest item ID changes; the thread's other columns are untouched.
        values.put(NewThreadColumn.LATEST_CONVERSATION_ITEM_ID.getColumnName(), latestConversationItemId);

        // Where query
        StringBuilder whereBuilder = new StringBuilder(NewThreadColumn.ID.getColumnName())
                .append(" = ?");

        // With check on, the update applies only when the thread has no latest item, or when the
        // current latest item's timestamp is not after the new one. Example: current item at 1000,
        // new at 1200, updates; new at 900 does not; equal timestamps update. If the stored ID
        // points at no item, the subquery is NULL and the row is left as is.
        if (check) {
            whereBuilder
                    .append(" AND CASE ")
                    .append(NewThreadColumn.LATEST_CONVERSATION_ITEM_ID.getAbsoluteColumnName())
                    .append(" IS NULL WHEN 1 THEN 1 WHEN 0 THEN ")
                    .append("((SELECT ")
                    .append(ConversationItemColumn.TIMESTAMP.getAbsoluteColumnName())
                    .append(" FROM ").append("conversation_item")
                    .append(" WHERE ").append(ConversationItemColumn.ID.getAbsoluteColumnName()).append(" = ")
                    .append(NewThreadColumn.LATEST_CONVERSATION_ITEM_ID.getAbsoluteColumnName())
                    .append(") <= ?) END");
        }

        // Where arguments
        String[] selectionArgs = check
                ? new String[] { String.valueOf(threadId), String.valueOf(newConversationItemTimeStamp) }
                : new String[] { String.valueOf(threadId) };

        // CONFLICT_IGNORE leaves a row unchanged instead of failing when the new value would break
        // a constraint. Such a row doesn't count as affected.
        int affectedRows = (db instanceof SQLiteDatabase)
                ? SQLiteInstrumentation.updateWithOnConflict(db,
                        "new_thread", values, whereBuilder.toString(), selectionArgs,
                        SQLiteDatabase.CONFLICT_IGNORE)
                : db.updateWithOnConflict("new_thread", values, whereBuilder.toString(),
                        selectionArgs,
                        SQLiteDatabase.CONFLICT_IGNORE);
        return (affectedRows > 0);
    }

    /**
     * Updates the draft message and draft image path of the thread with the provided ID.
     * 
     * @param threadId
     *            The thread ID that must be modified.
     * @param draft
     *            The draft text.
     * @param imagePath
     *            The draft image path.
     */
    boolean updateThreadDraft(long threadId, String draft, String imagePath) {
        // Values to be updated
        final ContentValues values = new ContentValues();
        values.put(NewThreadColumn.DRAFT_MESSAGE.getColumnName(), draft);
        values.put(NewThreadColumn.DRAFT_IMAGE_PATH.getColumnName(), imagePath);

        // Where query
        String whereClause = NewThreadColumn.ID.getColumnName() + " = ?";

        // Where arguments
        String[] selectionArgs = new String[] { String.valueOf(threadId) };

        // Update the table
        int affectedRows = (db instanceof SQLiteDatabase)
                ? SQLiteInstrumentation.update(db,
                        "new_thread", values, whereClause, selectionArgs) :
                db.update("new_thread", values, whereClause, selectionArgs);
        // Return success for affecting one or more rows
        return (affectedRows > 0);
    }

    /**
     * Recomputes the unread count of the given threads, or of all threads if the list is empty.
     * 
     * @param threadsId
     *            The IDs of the thread that must be modified.
     */
    void updateThreadUnreadCounts(List<Long> threadsId) {

        StringBuilder query = new StringBuilder();
        // Two fixed slots come first, then one per thread ID. With an empty list the array has
        // just the two fixed values and the statement gets no WHERE, so every thread is recounted.
        String[] queryParamaters = new String[threadsId.size() + 2];

        // For each thread, the subquery counts items in message state 5 whose sync state is not 4.
        // It matches them by address for thread type 0 and by group ID for type 1. A thread of any
        // other type gets NULL from the CASE and a count of 0.
        query.append("UPDATE ")
                .append("new_thread")
                .append(" SET ")
                .append(NewThreadColumn.UNREAD_COUNT.getColumnName())
                .append(" = ")
                .append("(SELECT COUNT(").append(ConversationItemColumn.ID.getAbsoluteColumnName()).append(")")
                .append(" FROM ").append("conversation_item")
                .append(" WHERE (")
                .append(ConversationItemColumn.MESSAGE_STATE.getAbsoluteColumnName())
                .append(" = ?)")
                .append(" AND (")
                .append(ConversationItemColumn.SYNC_STATE.getAbsoluteColumnName())
                .append(" != ?)")
                .append(" AND (")
                .append(" CASE ")
                .append(NewThreadColumn.THREAD_TYPE.getAbsoluteColumnName())
                .append(" WHEN ").append(0)
                .append(" THEN ")
                .append(ConversationItemColumn.ADDRESS.getAbsoluteColumnName()).append(" = ").append(NewThreadColumn.ADDRESS.getAbsoluteColumnName())
                .append(" WHEN ").append(1)
                .append(" THEN ")
                .append(ConversationItemColumn.GROUP_LOCAL_ID.getAbsoluteColumnName()).append(" = ").append(NewThreadColumn.GROUP_ID.getAbsoluteColumnName())
                .append(" END))");

        // The fixed values are bound first because the subquery's placeholders come before the IN
        // list in the SQL.
        queryParamaters[0] = String.valueOf(5);
        queryParamaters[1] = String.valueOf(4);

        if (!threadsId.isEmpty()) {
            query.append(" WHERE ")
                    .append(NewThreadColumn.ID.getColumnName())
                    .append(" IN (");
            // The loop writes "?, " for all but the last ID, and the closing "?)" takes the last
            // one. Example: [7, 9] gives "IN (?, ?)" with {"5", "4", "7", "9"}.
            for (int i = 0; i < threadsId.size() - 1; i++) {
                query.append("?, ");
                queryParamaters[i + 2] = String.valueOf(threadsId.get(i));
            }
            query.append("?)");
            queryParamaters[threadsId.size() + 1] = String.valueOf(threadsId.get(threadsId.size() - 1));
        }

        if (db instanceof SQLiteDatabase) {
            SQLiteInstrumentation.execSQL(db,
                    query.toString(), queryParamaters);
        } else {
            db.execSQL(query.toString(), queryParamaters);
        }
    }

    /**
     * Recomputes the unread count of all threads.
     */
    void resetThreadUnreadCounts() {
        // An empty list makes the recount apply to every thread.
        updateThreadUnreadCounts(Collections.<Long>emptyList());
    }

    /**
     * Updates the native picture version of the contact addresses of a native contact.
     *
     * @param nativeContactId
     *            The native contact ID of the records that must be updated.
     * @param pictureVersion
     *            The new picture version.
     */
    boolean updateNativePictureVersion(long nativeContactId, long pictureVersion) {
        // Values to update
        ContentValues values = new ContentValues();
        // All contact addresses linked to the native contact get the new version, not only one of
        // them.
        values.put(ContactAddressColumn.NATIVE_PICTURE_VERSION.getColumnName(), pictureVersion);

        // The where clause
        String where = ContactAddressColumn.NATIVE_CONTACT_ID.getColumnName() + " = ?";

        // The where arguments
        String[] whereArgs = { String.valueOf(nativeContactId) };

        // Perform the update
        int rows = (db instanceof SQLiteDatabase) ?
                SQLiteInstrumentation.update(db, "contact_address", values, where, whereArgs)
                : db.update("contact_address", values, where, whereArgs);
        return (rows > 0);
    }

    /**
     * Updates the native first and last name and the server sync state of the contact addresses of
     * a native contact.
     *
     * @param nativeContactId
     *            The native contact Id of the records that must be updated.
     * @param firstName
     *            The new first name for the contact.
     * @param lastName
     *            The new last name for the contact.
     * @param serverSyncState
     *            The new server sync state.
     */
    boolean updateNativeContactName(long nativeContactId, String firstName, String lastName, byte serverSyncState) {
        // Values to update
        ContentValues values = new ContentValues();

        // Empty names are stored as NULL rather than an empty string; the same applies to the last
        // name.
        if (TextUtils.isEmpty(firstName)) {
            values.putNull(ContactAddressColumn.NATIVE_FIRST_NAME.getColumnName());
        } else {
            values.put(ContactAddressColumn.NATIVE_FIRST_NAME.getColumnName(), firstName);
        }

        if (TextUtils.isEmpty(lastName)) {
            values.putNull(ContactAddressColumn.NATIVE_LAST_NAME.getColumnName());
        } else {
            values.put(ContactAddressColumn.NATIVE_LAST_NAME.getColumnName(), lastName);
        }

        // The sync state is written on every row of the native contact, even when the names are
        // unchanged.
        values.put(ContactAddressColumn.SERVER_SYNC_STATE.getColumnName(), serverSyncState);

        // The where clause
        String where = ContactAddressColumn.NATIVE_CONTACT_ID.getColumnName() + " = ?";

        // The where arguments
        String[] whereArgs = { String.valueOf(nativeContactId) };

        // Perform the update
        int rows = (db instanceof SQLiteDatabase)
                ? SQLiteInstrumentation.update(db, "contact_address", values, where, whereArgs)
                : db.update("contact_address", values, where, whereArgs);
        return (rows > 0);
    }

    /**
     * Updates the organization name of the contact addresses of a native contact.
     *
     * @param nativeContactId
     *            The native contact ID of the records that must be updated.
     * @param organizationName
     *            The new organization name for the contacts.
     */
    boolean updateOrganizationName(long nativeContactId, String organizationName) {
        // Values to update
        final ContentValues values = new ContentValues();

        // An empty organization name is stored as NULL.
        if (TextUtils.isEmpty(organizationName)) {
            values.putNull(ContactAddressColumn.ORGANIZATION_NAME.getColumnName());
        } else {
            values.put(ContactAddressColumn.ORGANIZATION_NAME.getColumnName(), organizationName);
        }

        // The where clause
        String where = ContactAddressColumn.NATIVE_CONTACT_ID.getColumnName() + " = ?";

        // The where arguments
        String[] whereArgs = { String.valueOf(nativeContactId) };

        // Perform the update
        int rows = (db instanceof SQLiteDatabase)
                ? SQLiteInstrumentation.update(db, "contact_address", values, where, whereArgs)
                : db.update("contact_address", values, where, whereArgs);

        return (rows > 0);
    }

    /**
     * Updates the server first and last name of the contact address with the given ID.
     *
     * @param id
     *            The ID of the record that must be updated.
     * @param firstName
     *            The new first name for the contact.
     * @param lastName
     *            The new last name for the contact.
     */
    public boolean updateServerContactName(long id, String firstName, String lastName) {
        // Values to update
        ContentValues values = new ContentValues();

        // Empty server names are stored as NULL.
        if (TextUtils.isEmpty(firstName)) {
            values.putNull(ContactAddressColumn.SERVER_FIRST_NAME.getColumnName());
        } else {
            values.put(ContactAddressColumn.SERVER_FIRST_NAME.getColumnName(), firstName);
        }

        if (TextUtils.isEmpty(lastName)) {
            values.putNull(ContactAddressColumn.SERVER_LAST_NAME.getColumnName());
        } else {
            values.put(ContactAddressColumn.SERVER_LAST_NAME.getColumnName(), lastName);
        }

        // The where clause
        String where = ContactAddressColumn.ID.getColumnName() + " = ?";

        // The where arguments
        String[] whereArgs = { String.valueOf(id) };

        // Perform the update
        int rows = (db instanceof SQLiteDatabase)
                ? SQLiteInstrumentation.update(
                        db,
                        "contact_address",
                        values, where, whereArgs) :
                db.update("contact_address",
                        values, where, whereArgs);
        return (rows > 0);
    }

    /**
     * Updates the server first name, last name, picture URL, onnet status and server sync state of
     * the given contact address, keeping current values where the new ones are missing.
     * 
     * @param id
     *            The ID of the contact address that must be updated.
     * @param serverFirstName
     *            Contact's first name.
     * @param serverLastName
     *            Contact's last name.
     * @param serverPictureUrl
     *            Contact's picture URL.
     * @param onnetState
     *            The new onnet status.
     * @param serverSyncState
     *            The new server sync state.
     * @return True if at least one row was affected from the operation.
     */
    boolean updateServerContact(long id, String serverFirstName, String serverLastName, String serverPictureUrl, byte onnetState, byte serverSyncState) {
        return updateServerContactFields(id, serverFirstName, serverLastName, serverPictureUrl, onnetState, serverSyncState, false);
    }

    /**
     * Updates the server first name, last name, picture URL, onnet status and server sync state of
     * the given contact address. The address label is set to 2 when the onnet status says so.
     * 
     * @param id
     *            The ID of the contact address that must be updated.
     * @param serverFirstName
     *            Contact's first name.
     * @param serverLastName
     *            Contact's last name.
     * @param serverPictureUrl
     *            Contact's picture URL.
     * @param onnetState
     *            The new onnet status.
     * @param serverSyncState
     *            The new server sync state.
     * @param replaceValues
     *            indicates if values should replace current values even if those are null.
     * @return True if at least one row was affected from the operation.
     */
    boolean updateServerContactFields(long id, String serverFirstName, String serverLastName, String serverPictureUrl, byte onnetState, byte serverSyncState, boolean replaceValues) {
        final ContentValues values = new ContentValues();

        AppConfig.ContentValuesHelper.putOrNull(values, ContactAddressColumn.SERVER_FIRST_NAME.getColumnName(), serverFirstName, replaceValues);
        AppConfig.ContentValuesHelper.putOrNull(values, ContactAddressColumn.SERVER_LAST_NAME.getColumnName(), serverLastName, replaceValues);
        AppConfig.ContentValuesHelper.putOrNull(values, ContactAddressColumn.SERVER_PICTURE_URL.getColumnName(), serverPictureUrl, replaceValues);

        // The onnet status is always written. The address label is set to 2 only when onPinger
        // accepts the status, and is otherwise left as it was.
        values.put(ContactAddressColumn.ONNET_STATUS.getColumnName(), onnetState);

        if (ContactAddressInfo.onPinger(onnetState)) {
            values.put(ContactAddressColumn.ADDRESS_LABEL.getColumnName(), 2);
        }

        // The sync state is always written, whatever replaceValues says.
        values.put(ContactAddressColumn.SERVER_SYNC_STATE.getColumnName(), serverSyncState);

        // The where clause
        String where = ContactAddressColumn.ID.getColumnName() + " = ?";

        // The where arguments
        String[] whereArgs = { String.valueOf(id) };

        // Perform the update
        int rows = (db instanceof SQLiteDatabase)
                ? SQLiteInstrumentation.update(
                        db,
                        "contact_address",
                        values, where, whereArgs) :
                db.update("contact_address", values, where, whereArgs);
        return (rows > 0);
    }

    /**
     * Updates the server sync state of the given contact address.
     *
     * @param id
     *            The address' database ID to be updated.
     * @param serverSyncState
     *            The new server sync state.
     * @return <code>true</code> if the update was done successfully.
     */
    boolean updateServerSyncState(long id, byte serverSyncState) {
        // Values to update
        final ContentValues values = new ContentValues();
        // Returns false when no row has this ID.
        values.put(ContactAddressColumn.SERVER_SYNC_STATE.getColumnName(), serverSyncState);

        // The where clause
        String where = ContactAddressColumn.ID.getColumnName() + " = ?";

        // The where arguments
        String[] whereArgs = { String.valueOf(id) };

        // Perform the update
        int rows = (db instanceof SQLiteDatabase)
                ? SQLiteInstrumentation.update(
                        db,
                        "contact_address",
                        values, where, whereArgs) :
                db.update("contact_address", values, where, whereArgs);
        return (rows > 0);
    }

    /**
     * Updates the E.164 address, address, native contact ID, address label, server sync state and
     * custom address label of the contact addresses with the given native address ID.
     * 
     * @param nativeAddressId
     *            The native address ID used as the 'where' clause to do the update.
     * @param nativeContactId
     *            The linked native contact Id.
     * @param origAddress
     *            The native address found on the phone.
     * @param label
     *            The value of the address label.
     * @param customAddressLabel
     *            The string the identify the type of label.
     * @return True if any row was updated.
     */
    boolean updateNativeAddress(long nativeAddressId, long nativeContactId, String origAddress, int label, String customAddressLabel) {
        // Converts the original address to E.164 format
        String e164 = AppConfig.PhoneNumberFormatter.format(origAddress);

        // Values to update
        final ContentValues values = new ContentValues();
        // The E.164 form is derived from the same input as the stored address, so the two columns
        // stay in step. The sync state is set to 4 on every updated row.
        values.put(ContactAddressColumn.ADDRESS_E164.getColumnName(), e164);
        values.put(ContactAddressColumn.NATIVE_CONTACT_ID.getColumnName(), nativeContactId);
        values.put(ContactAddressColumn.ADDRESS.getColumnName(), origAddress);
        values.put(ContactAddressColumn.ADDRESS_LABEL.getColumnName(), label);
        values.put(ContactAddressColumn.SERVER_SYNC_STATE.getColumnName(), (byte) 4);
        values.put(ContactAddressColumn.CUSTOM_ADDRESS_LABEL.getColumnName(), customAddressLabel);

        // The where clause
        final String where = ContactAddressColumn.NATIVE_ADDRESS_ID.getColumnName() + " = ?";

        // The where arguments
        String[] whereArgs = { String.valueOf(nativeAddressId) };

        // Update the table, rows that would conflict are left unchanged.
        int affectedRows = (db instanceof SQLiteDatabase)
                ? SQLiteInstrumentation.updateWithOnConflict(db,
                        "contact_address", values, where, whereArgs,
                        SQLiteDatabase.CONFLICT_IGNORE) :
                db.updateWithOnConflict(
                        "contact_address", values, where, whereArgs,
                        SQLiteDatabase.CONFLICT_IGNORE);
        // Return true if at least one row was updated
        return (affectedRows > 0);
    }

    /**
     * Updates the values of a contact address that link it to a native contact/address, unless it
     * is already linked to lower native IDs.
     * 
     * @param id
     *            The ID used as the 'where' clause to do the update.
     * @param newNativeAddressId
     *            The new native address Id.
     * @param newNativeContactId
     *            The new nativeContactId.
     * @param newLabel
     *            The new address label.
     * @param newCustomAddressLabel
     *            The new custom address label.
     * @return True if any row was updated.
     */
    boolean updateNativeContactLink(long id, long newNativeAddressId, long newNativeContactId, int newLabel, String newCustomAddressLabel) {
        // Values to update
        final ContentValues values = new ContentValues();
        // The update applies only when the row has no native contact or address link yet, or when
        // either current ID is greater than the new one. Example: current contact 10 and address
        // 20 with new 5 and 30 updates, since 10 > 5. Current 3 and 4 with new 5 and 30 does not.
        // The sync state is set to 4 whenever the update applies.
        values.put(ContactAddressColumn.NATIVE_CONTACT_ID.getColumnName(), newNativeContactId);
        values.put(ContactAddressColumn.NATIVE_ADDRESS_ID.getColumnName(), newNativeAddressId);
        values.put(ContactAddressColumn.ADDRESS_LABEL.getColumnName(), newLabel);
        values.put(ContactAddressColumn.SERVER_SYNC_STATE.getColumnName(), (byte) 4);
        values.put(ContactAddressColumn.CUSTOM_ADDRESS_LABEL.getColumnName(), newCustomAddressLabel);

        // Where query
        final StringBuilder where = new StringBuilder(ContactAddressColumn.ID.getColumnName())
                .append(" = ? AND (")
                .append(ContactAddressColumn.NATIVE_CONTACT_ID.getColumnName())
                .append(" IS NULL OR ")
                .append(ContactAddressColumn.NATIVE_ADDRESS_ID.getColumnName())
                .append(" IS NULL OR ")
                .append(ContactAddressColumn.NATIVE_CONTACT_ID.getColumnName())
                .append(" > ? OR ")
                .append(ContactAddressColumn.NATIVE_ADDRESS_ID.getColumnName())
                .append(" > ?)");

        // Where arguments
        final String[] whereArgs = {
                String.valueOf(id),
                String.valueOf(newNativeContactId),
                String.valueOf(newNativeAddressId)
        };

        final String table = "contact_address";

        // Update the table
        final int rows = (db instanceof SQLiteDatabase)
                ? SQLiteInstrumentation.update(db, table, values, where.toString(), whereArgs) :
                db.update(table, values, where.toString(), whereArgs);
        return (rows > 0);
    }

    /**
     * Updates the E.164 address and the address of a contact address.
     * 
     * @param contactAddressId
     *            The ID of the contact address to update.
     * @param address
     *            The original address string to use for the update.
     * @return <code>true</code> if at least one row was updated.
     */
    boolean updateContactAddress(long contactAddressId, String address) {
        // Converts the original address to E.164 format
        String e164 = AppConfig.PhoneNumberFormatter.format(address);

        // Content values that will be updated
        final ContentValues values = new ContentValues();
        // E.164 and the original address are written together from the same input.
        values.put(ContactAddressColumn.ADDRESS_E164.getColumnName(), e164);
        values.put(ContactAddressColumn.ADDRESS.getColumnName(), address);

        // Where clause
        String where = ContactAddressColumn.ID.getAbsoluteColumnName() + " = ?";

        // Where clause arguments
        String[] whereArgs = {
                String.valueOf(contactAddressId) };

        // Perform the update
        int affectedRows = (db instanceof SQLiteDatabase)
                ? SQLiteInstrumentation.update(db, "contact_address",
                        values, where, whereArgs)
                : db.update("contact_address",
                        values, where, whereArgs);

        // Return true if the address was edited
        return (affectedRows > 0);
    }

    /**
     * Update the pinned position of a favorite contact
     *
     * @param contactAddressId
     *            The ID of the contact address to update.
     * @param pinnedPosition
     *            The new pinned position
     * @return The number of rows affected
     */
    public int updatePinnedPosition(long contactAddressId, int pinnedPosition) {
        // Content values that will be updated
        final ContentValues values = new ContentValues();
        // The caller receives the row count, 0 when the ID is unknown.
        values.put(ContactAddressColumn.PINNED_POSITION.getColumnName(), pinnedPosition);

        // Where clause
        String where = ContactAddressColumn.ID.getAbsoluteColumnName() + " = ?";

        // Where clause arguments
        String[] whereArgs = { String.valueOf(contactAddressId) };

        // Perform the update
        return (db instanceof SQLiteDatabase)
                ? SQLiteInstrumentation.update(db, "contact_address",
                        values, where, whereArgs)
                : db.update("contact_address",
                        values, where, whereArgs);
    }

    /**
     * Update the pinned position of a favorite contact
     *
     * @param nativeAddressId
     *            The native address ID of the contact addresses to update.
     * @param pinnedPosition
     *            The new pinned position
     * @return The number of rows affected
     */
    public int updatePinnedPositionByNativeAddress(long nativeAddressId, int pinnedPosition) {
        // Content values that will be updated
        final ContentValues values = new ContentValues();
        // Every contact address with this native address ID gets the position.
        values.put(ContactAddressColumn.PINNED_POSITION.getColumnName(), pinnedPosition);

        // Where clause
        String where = ContactAddressColumn.NATIVE_ADDRESS_ID.getAbsoluteColumnName() + " = ?";

        // Where clause arguments
        String[] whereArgs = { String.valueOf(nativeAddressId) };

        // Perform the update
        return (db instanceof SQLiteDatabase)
                ? SQLiteInstrumentation.update(db, "contact_address",
                        values, where, whereArgs)
                : db.update("contact_address",
                        values, where, whereArgs);
    }

    /**
     * Set address(es) as favorite
     *
     * @param nativeAddressIds
     *            List of native address ids that should be marked
     * @param favorite
     *            TRUE for marking favorite, FALSE for removing
     * @return TRUE if the address(es) were updated
     */
    boolean markAddressesFavorite(List<Long> nativeAddressIds, boolean favorite) {
        DebugChecksBase.checkArgument(BuildFlags.DEBUG && nativeAddressIds != null && nativeAddressIds.size() > 0,
                "nativeAddressIdsToBeMarkedFavorite is null or size is empty");

        boolean result = false;

        // A null or empty list returns false without touching the table.
        if ((nativeAddressIds == null || nativeAddressIds.size() == 0)) {
            return result;
        }

        // Content values that will be updated
        final ContentValues values = new ContentValues();
        // The IDs are Long values, so they go into the IN list as plain numbers rather than bound
        // arguments. Example: [12, 40] gives "IN (12, 40)".
        values.put(ContactAddressColumn.IS_FAVORITE.getColumnName(), favorite ? 1 : 0);

        // Where clause
        String where = ContactAddressColumn.NATIVE_ADDRESS_ID.getColumnName() + " IN ("
                + TextUtils.join(", ", nativeAddressIds) + ")";

        // Perform the update
        int affectedRows = (db instanceof SQLiteDatabase)
                ? SQLiteInstrumentation.update(db, "contact_address",
                        values, where, null)
                : db.update("contact_address",
                        values, where, null);

        // Set the result to TRUE if at least one row was updated
        result = (affectedRows > 0);
        return result;
    }

    /**
     * Set address as favorite
     *
     * @param contactAddressId
     *            Id of the address that should be marked
     * @param favorite
     *            TRUE for marking favorite, FALSE for removing
     * @return TRUE if the address was updated
     */
    boolean setFavorite(long contactAddressId, boolean favorite) {
        DebugChecksBase.checkArgument(BuildFlags.DEBUG && contactAddressId > 0, "contactAddressId is invalid: " + contactAddressId);

        // IDs of 0 or below return false without touching the table.
        if (contactAddressId <= 0) {
            return false;
        }

        // Content values that will be updated
        final ContentValues values = new ContentValues();
        values.put(ContactAddressColumn.IS_FAVORITE.getColumnName(), favorite ? 1 : 0);

        // Where clause
        String where = ContactAddressColumn.ID.getColumnName() + " = ?";
        String[] whereArgs = { String.valueOf(contactAddressId) };

        // Perform the update
        int affectedRows = (db instanceof SQLiteDatabase)
                ? SQLiteInstrumentation.update(db, "contact_address",
                        values, where, whereArgs)
                : db.update("contact_address",
                        values, where, whereArgs);

        // Set the result to TRUE if at least one row was updated
        boolean result = (affectedRows > 0);
        return result;
    }

    /**
     * Updates the server external ID and timestamp of the given conversation item and sets its
     * message state to 2.
     * 
     * @param id
     *            The conversation item ID that must be updated.
     * @param timeStamp
     *            Timestamp to be set.
     * @param serverExternalId
     *            New value of the server external ID.
     * @return <code>true</code> if at least one row was affected.
     */
    boolean updateConversationItemServerId(long id, long timeStamp, String serverExternalId) {
        // Content values that will be updated
        final ContentValues values = new ContentValues();
        // Setting the server ID also sets the message state to 2 and replaces the timestamp.
        values.put(ConversationItemColumn.TIMESTAMP.getColumnName(), timeStamp);
        values.put(ConversationItemColumn.SERVER_EXTERNAL_ID.getColumnName(), serverExternalId);
        values.put(ConversationItemColumn.MESSAGE_STATE.getColumnName(), (byte) 2);

        // Where clause
        String where = ConversationItemColumn.ID.getColumnName() + " = ?";
        String[] whereArgs = { String.valueOf(id) };

        // Perform the update
        int affectedRows = (db instanceof SQLiteDatabase)
                ? SQLiteInstrumentation.update(db, "conversation_item",
                        values, where, whereArgs)
                : db.update(
                        "conversation_item",
                        values, where, whereArgs);
        // Return true if the row was updated
        return (affectedRows > 0);
    }

    /**
     * Updates the error message and error code of the given conversation item.
     * 
     * @param id
     *            the id of the related conversation item.
     * @param errorMessage
     *            The error message that must be set.
     * @param errorCode
     *            The error code that must be set.
     */
    boolean updateConversationItemError(long id, String errorMessage, int errorCode) {
        // Content values that will be updated
        final ContentValues values = new ContentValues();
        values.put(ConversationItemColumn.ERROR_MESSAGE.getColumnName(), errorMessage);
        values.put(ConversationItemColumn.ERROR_CODE.getColumnName(), errorCode);

        // Where clause
        final String where = ConversationItemColumn.ID.getColumnName() + " = ?";
        final String[] whereArgs = { String.valueOf(id) };

        // Perform the update
        int affectedRows = (db instanceof SQLiteDatabase)
                ? SQLiteInstrumentation.update(db, "conversation_item",
                        values, where, whereArgs)
                : db.update("conversation_item",
                        values, where, whereArgs);
        return (affectedRows > 0);
    }

    /**
     * Updates the sync state of the given conversation item if it differs.
     * 
     * @param id
     *            The conversation item ID that must be updated.
     * @param syncState
     *            The new sync state.
     * @return <code>true</code> if at least one row was affected.
     */
    boolean updateConversationItemSyncState(long id, byte syncState) {
        // Content values that will be updated
        final ContentValues values = new ContentValues();
        values.put(ConversationItemColumn.SYNC_STATE.getColumnName(), syncState);

        // The "!= ?" test makes a call with the current state change nothing and return false.
        // true means the state actually changed.
        StringBuilder where = new StringBuilder(ConversationItemColumn.ID.getColumnName())
                .append(" = ?")
                .append(" AND ")
                .append(ConversationItemColumn.SYNC_STATE.getColumnName()).append(" != ?");

        // Perform the updates
        String[] whereArgs = {
                String.valueOf(id), String.valueOf(syncState) };
        int affectedRows = (db instanceof SQLiteDatabase)
                ? SQLiteInstrumentation.update(db, "conversation_item",
                        values, where.toString(), whereArgs)
                : db.update("conversation_item",
                        values, where.toString(), whereArgs);
        return (affectedRows > 0);
    }

    /**
     * Sets the sync state to 2 and the message state to 3 of the outgoing messages of the given
     * address or group.
     *
     * @param address
     *            The recipient address.
     * @param groupId
     *            The group ID used when <code>isGroup</code> is set.
     * @param isGroup
     *            Whether the messages of a group are updated.
     * @return <code>true</code> if at least one row was affected.
     */
    boolean markItemsSynced(String address, long groupId, boolean isGroup) {
        // Content values that will be updated
        ContentValues values = new ContentValues();
        // Only direction 1 items of the address or group are touched whose sync state is not 4,
        // whose message state is not already 3 and whose method is not 4. The arguments bind in
        // that order.
        values.put(ConversationItemColumn.SYNC_STATE.getColumnName(), (byte) 2);
        values.put(ConversationItemColumn.MESSAGE_STATE.getColumnName(), (byte) 3);

        // Where clause
        StringBuilder where = new StringBuilder(isGroup ? ConversationItemColumn.GROUP_LOCAL_ID.getColumnName()
                : ConversationItemColumn.ADDRESS.getColumnName())
                .append(" = ? AND ")
                .append(ConversationItemColumn.SYNC_STATE.getColumnName()).append(" != ? AND ")
                .append(ConversationItemColumn.DIRECTION.getColumnName()).append(" = ? AND ")
                .append(ConversationItemColumn.MESSAGE_STATE.getColumnName()).append(" != ? AND ")
                .append(ConversationItemColumn.METHOD.getColumnName())
                .append(" != ?");

        // Update arguments
        String[] whereParams = {
                isGroup ? String.valueOf(groupId) : address,
                String.valueOf(4),
                String.valueOf(1),
                String.valueOf(3),
                String.valueOf(4) };

        // Perform the updates
        int affectedRows = (db instanceof SQLiteDatabase)
                ? SQLiteInstrumentation.update(
                        db, "conversation_item", values,
                        where.toString(), whereParams) :
                db.update("conversation_item", values, where.toString(), whereParams);
        return (affectedRows > 0);
    }

    /**
     * Sets the message state to 3 and the sync state to 2 of the given conversation item.
     * 
     * @param id
     *            The ID of the conversation item that should be updated.
     * @return <code>true</code> if one or more conversation items were updated.
     */
    public boolean markItemSentOrDelivered(long id) {
        // Create the content values to be updated
        ContentValues values = new ContentValues();
        // Both states are written whatever their current values, so a repeated call still returns
        // true.
        values.put(ConversationItemColumn.MESSAGE_STATE.getColumnName(), (byte) 3);
        values.put(ConversationItemColumn.SYNC_STATE.getColumnName(), (byte) 2);

        String where = ConversationItemColumn.ID.getAbsoluteColumnName() + " = ?";
        String[] whereArgs = { String.valueOf(id) };

        // Perform the update and get the number of rows affected
        int result = (db instanceof SQLiteDatabase)
                ? SQLiteInstrumentation.update(db, "conversation_item",
                        values, where, whereArgs)
                : db.update(
                        "conversation_item",
                        values, where, whereArgs);

        // Return <code>true</code> if at least one row was updated
        return (result > 0);
    }

    /**
     * Updates the message state of a given conversation item.
     * 
     * @param id
     *            The ID of the conversation item that should be updated.
     * @param messageState
     *            The desired new message state for update.
     * @return <code>true</code> if one or more conversation items were updated.
     */
    boolean updateConversationItemMessageState(long id, byte messageState) {
        // Create the content values to be updated
        final ContentValues values = new ContentValues();
        values.put(ConversationItemColumn.MESSAGE_STATE.getColumnName(), messageState);

        final String where = ConversationItemColumn.ID.getColumnName() + " = ?";
        final String[] whereArgs = { String.valueOf(id) };

        final int affectedRows = (db instanceof SQLiteDatabase)
                ? SQLiteInstrumentation.update(
                        db, "conversation_item",
                        values, where, whereArgs) :
                db.update(
                        "conversation_item",
                        values, where, whereArgs);
        // Return whether the updated affected rows were positive or not
        return (affectedRows > 0);
    }

    /**
     * Updates the message text and media URL of a given conversation item.
     * 
     * @param id
     *            The ID of the conversation item that should be updated.
     * @param text
     *            The desired new message's text to update.
     * @param mediaUrl
     *            The desired new message's media url to update, if any.
     * @return <code>true</code> if one or more conversation items were updated.
     */
    boolean updateConversationItemText(long id, String text, String mediaUrl) {
        // Create the content values to be updated
        final ContentValues values = new ContentValues();
        // The media URL is always written, so a null value clears it.
        values.put(ConversationItemColumn.MESSAGE_TEXT.getColumnName(), text);
        values.put(ConversationItemColumn.MEDIA_URL.getColumnName(), mediaUrl);

        String where = ConversationItemColumn.ID.getColumnName() + " = ?";
        String[] whereArgs = { String.valueOf(id) };

        // Perform the update
        int affectedRows = (db instanceof SQLiteDatabase)
                ? SQLiteInstrumentation.update(db, "conversation_item",
                        values, where, whereArgs)
                : db.update("conversation_item",
                        values, where, whereArgs);
        return (affectedRows > 0);
    }

    /**
     * Updates the message text, media URL, timestamp and message state of a given conversation item.
     * 
     * @param id
     *            The ID of the conversation item that should be updated.
     * @param text
     *            The desired new message's text to update.
     * @param mediaUrl
     *            The desired new message's media url to update, if any.
     * @param timeStamp
     *            The desired new message's time stamp.
     * @param messageState
     *            The updated message state.
     * @return <code>true</code> if one or more conversation items were updated.
     */
    boolean updateConversationItemContent(long id, String text, String mediaUrl, long timeStamp,
            int messageState) {
        return updateConversationItemContentWithVideo(id, text, mediaUrl, timeStamp, messageState, null);
    }

    /**
     * Updates the message text, media URL, timestamp, message state and, if given, the local video
     * path of a given conversation item.
     * 
     * @param id
     *            The ID of the conversation item that should be updated.
     * @param text
     *            The desired new message's text to update.
     * @param mediaUrl
     *            The desired new message's media url to update, if any.
     * @param timeStamp
     *            The desired new message's time stamp.
     * @param messageState
     *            The updated message state.
     * @param localVideoPath
     *            The local video path, only set when not empty.
     * @return <code>true</code> if one or more conversation items were updated.
     */
    boolean updateConversationItemContentWithVideo(long id, String text, String mediaUrl, long timeStamp,
            int messageState, String localVideoPath) {
        // Create the content values to be updated
        final ContentValues values = new ContentValues();
        values.put(ConversationItemColumn.MESSAGE_TEXT.getColumnName(), text);
        values.put(ConversationItemColumn.MEDIA_URL.getColumnName(), mediaUrl);
        values.put(ConversationItemColumn.TIMESTAMP.getColumnName(), timeStamp);
        values.put(ConversationItemColumn.MESSAGE_STATE.getColumnName(), messageState);

        // An empty or null video path leaves the stored path as it is rather than clearing it.
        if (!TextUtils.isEmpty(localVideoPath)) {
            values.put(ConversationItemColumn.LOCAL_VIDEO_PATH.getColumnName(), localVideoPath);
        }

        String where = ConversationItemColumn.ID.getColumnName() + " = ?";
        String[] whereArgs = { String.valueOf(id) };

        // Perform the update
        int affectedRows = (db instanceof SQLiteDatabase)
                ? SQLiteInstrumentation.update(db, "conversation_item",
                        values, where, whereArgs)
                : db.update("conversation_item",
                        values, where, whereArgs);
        return (affectedRows > 0);
    }

    /**
     * Updates the local video path of a conversation item.
     *
     * @param id the conversation item ID
     * @param localVideoPath the local video path
     * @return True if the operation is a success; false otherwise
     */
    boolean updateConversationItemLocalVideoPath(long id, String localVideoPath) {
        // Create the content values to be updated
        final ContentValues values = new ContentValues();
        // The path is written even when null, which clears it, unlike the content update that
        // skips empty paths.
        values.put(ConversationItemColumn.LOCAL_VIDEO_PATH.getColumnName(), localVideoPath);

        String where = ConversationItemColumn.ID.getColumnName() + " = ?";
        String[] whereArgs = { String.valueOf(id) };

        // Perform the update
        int affectedRows = (db instanceof SQLiteDatabase)
                ? SQLiteInstrumentation.update(db, "conversation_item",
                        values, where, whereArgs)
                : db.update("conversation_item",
                        values, where, whereArgs);
        return (affectedRows > 0);
    }

    /**
     * Updates the state of a given purchase.
     * 
     * @param orderId
     *            The order ID of the given purchase
     * @param state
     *            The new state to set for the desired order
     * @return <code>true</code> on success, otherwise <code>false</code>
     */
    boolean updatePurchaseState(String orderId, byte state) {
        // Create the content values to be updated
        ContentValues values = new ContentValues();
        // Every purchase with this order ID gets the new state.
        values.put(PurchaseColumn.STATE.getColumnName(), state);

        String where = PurchaseColumn.ORDER_ID.getColumnName() + " = ?";
        String[] whereArgs = { orderId };

        // Perform update
        int affectedRows = (db instanceof SQLiteDatabase)
                ? SQLiteInstrumentation.update(db, "purchases",
                        values, where, whereArgs)
                : db.update("purchases",
                        values, where, whereArgs);
        return (affectedRows > 0);
    }

    /**
     * Updates the image path of a given group.
     * 
     * @param id
     *            The ID of the group.
     * @param imagePath
     *            The new image path.
     * @return Returns true if the group was updated.
     */
    boolean updateGroupImagePath(long id, String imagePath) {
        // Create the content values to be updated
        final ContentValues values = new ContentValues();
        values.put(GroupColumn.GROUP_IMAGE_PATH.getColumnName(), imagePath);

        // The where for updating
        final String where = GroupColumn.ID.getColumnName() + " = ?";
        final String[] whereArgs = { String.valueOf(id) };

        // Perform an update
        final int affectedRows = (db instanceof SQLiteDatabase)
                ? SQLiteInstrumentation.update(db, "groups",
                        values, where, whereArgs)
                : db.update("groups", values, where, whereArgs);

        // Get the result
        return (affectedRows > 0);
    }

    /**
     * Updates the name of a given group.
     * 
     * @param id
     *            The ID of the group.
     * @param groupName
     *            The new group name to be set.
     * @return <code>true</code> on success, otherwise <code>false</code>
     */
    boolean updateGroupName(long id, String groupName) {
        // Create the content values to be updated
        final ContentValues values = new ContentValues();

        // An empty name is stored as NULL.
        if (TextUtils.isEmpty(groupName)) {
            values.putNull(GroupColumn.GROUP_NAME.getColumnName());
        } else {
            values.put(GroupColumn.GROUP_NAME.getColumnName(), groupName);
        }

        // The where for updating
        final String where = GroupColumn.ID.getColumnName() + " = ?";
        final String[] whereArgs = { String.valueOf(id) };

        // Perform the update
        final int affectedRows = (db instanceof SQLiteDatabase)
                ? SQLiteInstrumentation.update(db, "groups", values, where, whereArgs)
                : db.update("groups", values, where, whereArgs);
        return (affectedRows > 0);
    }

    /**
     * Updates the active flag of the groups with the given addresses.
     *
     * @param groupAddresses
     *            The addresses of the groups.
     * @param active
     *            The new active flag.
     *
     * @return <code>true</code> on success, otherwise <code>false</code>
     */
    boolean updateGroupsActive(List<String> groupAddresses, boolean active) {
        // Create the content values to be updated
        ContentValues values = new ContentValues();
        // The Boolean is stored as 1 or 0, the same values the active filters elsewhere compare
        // against.
        values.put(GroupColumn.GROUP_ACTIVE.getColumnName(), active);

        // The where for updating
        StringBuilder whereClause = new StringBuilder(GroupColumn.GROUP_ADDRESS.getColumnName())
                .append(" IN (");
        // An empty list builds "IN ()", which SQLite accepts as matching no row, so false is
        // returned.
        String[] whereArgs = new String[groupAddresses.size()];

        // Placeholders are joined with ", " from the second one on. Example: ["a", "b"] gives "IN
        // (?, ?)".
        for (int i = 0; i < groupAddresses.size(); i++) {
            if (i > 0) {
                whereClause.append(", ");
            }
            whereClause.append("?");
            whereArgs[i] = groupAddresses.get(i);
        }
        whereClause.append(")");

        // Perform the update
        int affectedRows = (db instanceof SQLiteDatabase)
                ? SQLiteInstrumentation.update(db, "groups", values,
                        whereClause.toString(), whereArgs)
                : db.update("groups", values,
                        whereClause.toString(), whereArgs);
        return (affectedRows > 0);
    }

    /**
     * Sets the latest conversation item of the contact threads that have none.
     */
    void refreshThreadLatestItems() {
        // Only contact threads whose latest item is NULL are filled. For each one, the subquery
        // picks the newest item with that address whose sync state is not 4 and which has a
        // contact address row with the same E.164. If none qualifies, the subquery is NULL and the
        // column stays NULL.
        final StringBuilder query = new StringBuilder();

        // STEP 1: "UPDATE"
        query.append("UPDATE ")
                .append("new_thread")

                // STEP 2: "SET"
                .append(" SET ")
                .append(NewThreadColumn.LATEST_CONVERSATION_ITEM_ID.getColumnName())
                .append(" = ")

                // .. = the conversation item ID =>
                .append("(SELECT ")
                .append(ConversationItemColumn.ID.getAbsoluteColumnName())

                // STEP 3: FROM
                .append(" FROM ")
                .append("conversation_item")

                // join contact
                .append(" INNER JOIN ")
                .append("contact_address")
                .append(" ON ")
                .append(ContactAddressColumn.ADDRESS_E164.getAbsoluteColumnName()).append(" = ").append(ConversationItemColumn.ADDRESS.getAbsoluteColumnName())

                // STEP 4: "WHERE"
                .append(" WHERE ")
                .append(ConversationItemColumn.SYNC_STATE.getAbsoluteColumnName()).append(" != ? AND ")
                .append(ConversationItemColumn.ADDRESS.getAbsoluteColumnName())
                // .. match the thread address
                .append(" = ")
                .append(NewThreadColumn.ADDRESS.getAbsoluteColumnName())

                // Sort in DESC to get the latest conversation item of a given thread
                .append(" ORDER BY ").append(ConversationItemColumn.TIMESTAMP.getAbsoluteColumnName()).append(" DESC LIMIT 1)")

                // STEP 5: "WHERE"
                .append(" WHERE ")
                .append(NewThreadColumn.LATEST_CONVERSATION_ITEM_ID.getColumnName()).append(" IS NULL")

                // contact threads only
                .append(" AND ").append(NewThreadColumn.THREAD_TYPE.getAbsoluteColumnName())
                .append(" = ").append(0);

        // The single argument is the excluded sync state, 4.
        final String[] whereParameters = { String.valueOf(4) };

        if (db instanceof SQLiteDatabase) {
            SQLiteInstrumentation.execSQL(db, query.toString(), whereParameters);
        } else {
            db.execSQL(query.toString(), whereParameters);
        }
    }

    /**
     * Sets the latest conversation item of the group threads that have none, using the items of the
     * given group.
     * 
     * @param groupLocalId
     *            The local ID of the group.
     */
    void refreshGroupThreadLatestItem(long groupLocalId) {
        // Only group threads whose latest item is NULL are touched. The subquery takes the newest
        // item of the given group whose sync state is not 4. When there is none, the column stays
        // NULL.
        final StringBuilder query = new StringBuilder();

        // STEP 1: "UPDATE"
        query
                .append("UPDATE ")
                .append("new_thread")

                // STEP 2: "SET"
                .append(" SET ")
                .append(NewThreadColumn.LATEST_CONVERSATION_ITEM_ID.getColumnName())
                .append(" = ")

                // .. = the conversation item ID =>
                .append("(SELECT ")
                .append(ConversationItemColumn.ID.getAbsoluteColumnName())

                // STEP 3: "FROM"
                .append(" FROM ")
                .append("conversation_item")

                // STEP 4: "WHERE" the group matches
                .append(" WHERE ")
                .append(ConversationItemColumn.GROUP_LOCAL_ID.getAbsoluteColumnName())
                .append(" = ? AND ")

                .append(ConversationItemColumn.SYNC_STATE.getAbsoluteColumnName()).append(" != ?")

                // Sort in DESC to get the latest conversation item of a given thread
                .append(" ORDER BY ").append(ConversationItemColumn.TIMESTAMP.getAbsoluteColumnName()).append(" DESC LIMIT 1)")

                // Where
                .append(" WHERE ")
                .append(NewThreadColumn.LATEST_CONVERSATION_ITEM_ID.getColumnName())
                .append(" IS NULL")
                .append(" AND ").append(NewThreadColumn.THREAD_TYPE.getColumnName())
                .append(" = ").append(1);

        // Where clause params
        String[] whereParameters = {
                String.valueOf(groupLocalId),
                String.valueOf(4) };

        // Arguments bind in order: the group ID, then the excluded sync state.
        if (db instanceof SQLiteDatabase) {
            SQLiteInstrumentation.execSQL(db, query.toString(), whereParameters);
        } else {
            db.execSQL(query.toString(), whereParameters);
        }
    }

    /**
     * Updates the sync state of the conversation items with the given address.
     * 
     * @param address
     *            The phone address of the recipient.
     * @param messageSyncState
     *            The new sync state to be set.
     */
    void updateSyncStateByAddress(String address, byte messageSyncState) {
        StringBuilder query = new StringBuilder()
                .append("UPDATE ")
                .append("conversation_item")
                .append(" SET ")
                .append(ConversationItemColumn.SYNC_STATE.getColumnName())
                .append(" = ?")
                .append(" WHERE ")
                .append(ConversationItemColumn.ADDRESS.getColumnName())
                .append(" = ?");

        // Only contact items are touched, since group items are stored with a NULL address.
        final String[] whereParameters = { String.valueOf(messageSyncState), String.valueOf(address) };

        if (db instanceof SQLiteDatabase) {
            SQLiteInstrumentation.execSQL(db, query.toString(), whereParameters);
        } else {
            db.execSQL(query.toString(), whereParameters);
        }
    }

    /**
     * Updates the sync state of the conversation items belonging to the given group.
     * 
     * @param groupLocalId
     *            The local ID of the group.
     * @param syncState
     *            The sync state to be set.
     */
    public int updateSyncStateByGroupLocalId(long groupLocalId, byte syncState) {
        // Values to update
        final ContentValues values = new ContentValues();
        values.put(ConversationItemColumn.SYNC_STATE.getColumnName(), syncState);

        // Where clause
        final String where = ConversationItemColumn.GROUP_LOCAL_ID.getAbsoluteColumnName() + " = ?";
        // Every item of the group gets the state, whatever it was; the row count is returned.
        final String[] args = { String.valueOf(groupLocalId) };

        // Update SYNC State
        return (db instanceof SQLiteDatabase)
                ? SQLiteInstrumentation.update(db, "conversation_item",
                        values, where, args)
                : db.update("conversation_item",
                        values, where, args);
    }

    /**
     * Sets the address type of the unknown number entries to 4.
     */
    boolean markUnknownNumbers() {
        ContentValues values = new ContentValues();
        values.put(ContactAddressColumn.ADDRESS_TYPE.getColumnName(), (byte) 4);

        String where = ContactAddressColumn.ADDRESS_E164.getAbsoluteColumnName() + " = ?";

        // The match is on the literal E.164 text "unknown_number".
        String[] arguments = {
                "unknown_number"
        };

        int result = (db instanceof SQLiteDatabase)
                ? SQLiteInstrumentation.update(db, "contact_address",
                        values, where, arguments)
                : db.update("contact_address",
                        values, where, arguments);
        return (result > 0);
    }

    /**
     * Inserts a user info row, replacing the old one if it exists.
     * 
     * @param userId
     *            The user ID.
     * @param uid
     *            The info to store.
     * @return <code>true</code> if the operation is successful.
     */
    boolean insertUserInfo(String userId, String uid) {
        // Create the content values
        final ContentValues values = new ContentValues();
        // CONFLICT_REPLACE makes an insert that clashes with an existing row's unique key delete
        // that row and store this one.
        values.put(UserInfoColumn.USER_ID.getColumnName(), userId);
        values.put(UserInfoColumn.INFO.getColumnName(), uid);

        // Perform the insert
        return ((db instanceof SQLiteDatabase)
                ? SQLiteInstrumentation.insertWithOnConflict(db, "user_info",
                        null, values, SQLiteDatabase.CONFLICT_REPLACE)
                : db.insertWithOnConflict(
                        "user_info",
                        null, values,
                        SQLiteDatabase.CONFLICT_REPLACE)) > 0;
    }

    /**
     * Inserts a thread into the database.
     *
     * @param address
     *            The thread address.
     * @param groupId
     *            The thread group ID.
     * @param messageId
     *            The latest conversation item attached to the thread.
     * @param isGroup
     *            The thread type.
     * @return The new ID of the thread.
     */
    public long insertThread(String address, long groupId, long messageId, boolean isGroup) {
        // Values
        final ContentValues values = new ContentValues();

        // Exactly one of address and group ID is set. The thread type matches it: 1 for groups, 0
        // for contacts, the same values getThread and the unread count rely on.
        if (isGroup) {
            values.putNull(NewThreadColumn.ADDRESS.getColumnName());
            values.put(NewThreadColumn.GROUP_ID.getColumnName(), groupId);
            values.put(NewThreadColumn.THREAD_TYPE.getColumnName(), (byte) 1);
        } else {
            values.put(NewThreadColumn.ADDRESS.getColumnName(), address);
            values.putNull(NewThreadColumn.GROUP_ID.getColumnName());
            values.put(NewThreadColumn.THREAD_TYPE.getColumnName(), (byte) 0);
        }

        values.put(NewThreadColumn.LATEST_CONVERSATION_ITEM_ID.getColumnName(), messageId);

        // Perform the insert
        return (db instanceof SQLiteDatabase) ?
                SQLiteInstrumentation.insert(db, "new_thread",
                        null, values) : db.insert("new_thread", null, values);
    }

    /**
     * Inserts a contact address.
     * 
     * @param address
     *            The phone number of the contact
     * @param addressType
     *            The address type.
     * @param label
     *            The address label for this number (HOME, MOBILE, etc)
     * @param syncState
     *            The server sync state to be assigned to the new address.
     * @return The ID of the inserted address, -1 is returned if there was an error inserting the row.
     */
    long insertContactAddress(String address, byte addressType, int label, byte syncState) {
        // Passing -1 for both native IDs stores NULL in those columns, and the favorite flag is 0.
        return insertContactAddressWithIds(address, -1L, -1L, addressType, label, syncState, null);
    }

    /**
     * Inserts a contact address that is not a favorite. If the <code>nativeContactId</code> or
     * <code>nativeAddressId</code> are less than 0, NULL is set in the corresponding column.
     * 
     * @param originalAddress
     *            The phone number of the contact
     * @param nativeContactId
     *            The native contact ID.
     * @param nativeAddressId
     *            The native address ID.
     * @param addressType
     *            The address type.
     * @param label
     *            The address label for this number (HOME, MOBILE, etc)
     * @param syncState
     *            The server sync state to be assigned to the new address.
     * @param customLabel
     *            The custom address label.
     * @return The ID of the inserted address, -1 is returned if there was an error inserting the row.
     */
    private long insertContactAddressWithIds(String originalAddress, long nativeContactId, long nativeAddressId, byte addressType, int label, byte syncState, String customLabel) {
        return insertContactAddressFull(originalAddress, nativeContactId, nativeAddressId, addressType, label, syncState, customLabel, 0);
    }

    /**
     * Inserts a contact address. If the <code>nativeContactId</code> or <code>nativeAddressId</code>
     * are less than 0, NULL is set in the corresponding column.
     * 
     * @param origAddress
     *            The phone number of the contact
     * @param nativeContactId
     *            The native contact ID.
     * @param nativeAddressId
     *            The native address ID.
     * @param addressType
     *            The address type.
     * @param label
     *            The address label for this number (HOME, MOBILE, etc)
     * @param syncState
     *            The server sync state to be assigned to the new address.
     * @param customAddressLabel
     *            The custom address label.
     * @param isFavorite
     *            The favorite flag.
     * @return The ID of the inserted address, -1 is returned if there was an error inserting the
     *         row.
     */
    long insertContactAddressFull(String origAddress, long nativeContactId, long nativeAddressId, byte addressType, int label, byte syncState, String customAddressLabel, int isFavorite) {
        String e164 = AppConfig.PhoneNumberFormatter.format(origAddress);

        // Content values
        final ContentValues values = new ContentValues();

        // Negative IDs are stored as NULL. Zero and positive values are stored as given.
        if (nativeContactId < 0) {
            values.putNull(ContactAddressColumn.NATIVE_CONTACT_ID.getColumnName());
        } else {
            values.put(ContactAddressColumn.NATIVE_CONTACT_ID.getColumnName(), nativeContactId);
        }

        if (nativeAddressId < 0) {
            values.putNull(ContactAddressColumn.NATIVE_ADDRESS_ID.getColumnName());
        } else {
            values.put(ContactAddressColumn.NATIVE_ADDRESS_ID.getColumnName(), nativeAddressId);
        }

        values.put(ContactAddressColumn.ADDRESS_E164.getColumnName(), e164);
        values.put(ContactAddressColumn.SERVER_SYNC_STATE.getColumnName(), syncState);
        values.put(ContactAddressColumn.ADDRESS.getColumnName(), origAddress);
        values.put(ContactAddressColumn.ADDRESS_TYPE.getColumnName(), addressType);
        values.put(ContactAddressColumn.ADDRESS_LABEL.getColumnName(), label);
        values.put(ContactAddressColumn.CUSTOM_ADDRESS_LABEL.getColumnName(), customAddressLabel);
        values.put(ContactAddressColumn.IS_FAVORITE.getColumnName(), isFavorite);

        return insertContactRow("contact_address", null, values);
    }

    /**
     * Inserts a server contact address.
     *
     * @param phoneNumber
     *            The contact phone number
     * @param addressType
     *            The address type.
     * @param firstName
     *            The first name of the contact
     * @param lastName
     *            The last name of the contact
     * @param syncState
     *            The server sync state to be assigned to the new address.
     * @return The ID of the inserted address, -1 is returned if there was an error inserting the row.
     */
    public long insertServerContactAddress(String phoneNumber, byte addressType, String firstName, String lastName, byte syncState) {
        final ContentValues values = new ContentValues();
        String e164 = AppConfig.PhoneNumberFormatter.format(phoneNumber);

        if (TextUtils.isEmpty(firstName)) {
            values.putNull(ContactAddressColumn.SERVER_FIRST_NAME.getColumnName());
        } else {
            values.put(ContactAddressColumn.SERVER_FIRST_NAME.getColumnName(), firstName);
        }
        if (TextUtils.isEmpty(lastName)) {
            values.putNull(ContactAddressColumn.SERVER_LAST_NAME.getColumnName());
        } else {
            values.put(ContactAddressColumn.SERVER_LAST_NAME.getColumnName(), lastName);
        }

        // Server contacts never carry native links; both native ID columns are NULL.
        values.putNull(ContactAddressColumn.NATIVE_CONTACT_ID.getColumnName());

        values.putNull(ContactAddressColumn.NATIVE_ADDRESS_ID.getColumnName());

        values.put(ContactAddressColumn.ADDRESS.getColumnName(), phoneNumber);
        values.put(ContactAddressColumn.ADDRESS_E164.getColumnName(), e164);
        values.put(ContactAddressColumn.SERVER_SYNC_STATE.getColumnName(), syncState);
        values.put(ContactAddressColumn.ADDRESS_TYPE.getColumnName(), addressType);
        return insertContactRow("contact_address", null, values);
    }

    /**
     * Insert a new row into the given table and handles the error logging.
     *
     * @param table
     *            The table to insert the row into.
     * @param nullColumnHack
     *            The null column hack passed on to the insert.
     * @param values
     *            The values to insert.
     * @return The row ID of the newly inserted row, the ID of an existing address with the same
     *         E.164 address, or -1 if an error occurred.
     */
    private long insertContactRow(String table, String nullColumnHack, ContentValues values) {
        String address = values.getAsString(ContactAddressColumn.ADDRESS.getColumnName());
        String e164 = values.getAsString(ContactAddressColumn.ADDRESS_E164.getColumnName());

        // insertOrThrow raises on a constraint failure instead of returning -1, which lets the
        // catch below look up the existing row.
        try {
            // Perform the insert
            return (db instanceof SQLiteDatabase)
                    ? SQLiteInstrumentation.insertOrThrow(db, table, nullColumnHack, values)
                    : db.insertOrThrow(table, nullColumnHack, values);
        } catch (Throwable exception) {
            // Any Throwable is caught here, not only constraint failures, and each one is logged
            // before the lookup.
            AppLogger.getInstance().logStackTrace(Level.WARNING, exception);
            AppLogger.getInstance().log(Level.WARNING, "The address that failed to be inserted: " + address);

            // Return the ID of the address if it is already there
            Cursor cursor = getContactAddressesByAddress(e164);

            // Falls back to an existing row with the same E.164 address and reads column 0 of the
            // detail projection as its ID. -1 is returned when no such row exists.
            try {
                if (cursor.moveToFirst()) {
                    return cursor.getInt(0);
                }
            } finally {
                cursor.close();
            }

            return -1L;
        }
    }

    /**
     * Inserts a conversation item.
     * 
     * @param address
     *            ADDRESS value of the message.
     * @param groupId
     *            The local group ID; the address is used when it is not positive.
     * @param messageText
     *            TEXT value of the message.
     * @param timeStamp
     *            The TIMESTAMP when the message was received/sent by the server.
     * @param callDuration
     *            The DURATION of the call.
     * @param imagePath
     *            The MEDIA_URL of the image.
     * @param serverExternalId
     *            A unique message Id provided by the server.
     * @param uniqueCallId
     *            The CALL_ID of the call.
     * @param nativeExternalId
     *            The NATIVE_EXTERNAL_ID of the SMS.
     * @param isEvent
     *            The CONNECTED value.
     * @param direction
     *            DIRECTION define whether this is an outgoing or incoming item.
     * @param method
     *            The METHOD of the item.
     * @param messageState
     *            The MESSAGE_STATE of the message.
     * @param syncState
     *            The SYNC_STATE of the message.
     * @param messageType
     *            The MESSAGE_TYPE of the message.
     * @param errorCode
     *            The error code in the failure message.
     * @param errorMessage
     *            A description for the error code.
     * @param localVideoPath
     *            The local video path.
     * @return The ID of the inserted message, -1 is returned if there was an error inserting the row.
     */
    long insertConversationItem(String address, long groupId, String messageText, long timeStamp,
            long callDuration, String imagePath, String serverExternalId, String uniqueCallId,
            long nativeExternalId, boolean isEvent, byte direction, byte method,
            byte messageState, byte syncState, byte messageType, int errorCode,
            String errorMessage, String localVideoPath) {
        // Create content values for insert
        final ContentValues values = new ContentValues();
        values.put(ConversationItemColumn.MESSAGE_TEXT.getColumnName(), messageText);
        values.put(ConversationItemColumn.TIMESTAMP.getColumnName(), timeStamp);
        values.put(ConversationItemColumn.MEDIA_URL.getColumnName(), imagePath);
        values.put(ConversationItemColumn.SERVER_EXTERNAL_ID.getColumnName(), serverExternalId);
        values.put(ConversationItemColumn.DIRECTION.getColumnName(), direction);
        values.put(ConversationItemColumn.METHOD.getColumnName(), method);
        values.put(ConversationItemColumn.MESSAGE_STATE.getColumnName(), messageState);
        values.put(ConversationItemColumn.DURATION.getColumnName(), callDuration);
        values.put(ConversationItemColumn.CONNECTED.getColumnName(), isEvent);
        values.put(ConversationItemColumn.CALL_ID.getColumnName(), uniqueCallId);
        values.put(ConversationItemColumn.SYNC_STATE.getColumnName(), syncState);
        values.put(ConversationItemColumn.MESSAGE_TYPE.getColumnName(), messageType);
        values.put(ConversationItemColumn.LOCAL_VIDEO_PATH.getColumnName(), localVideoPath);

        // Error fields are written only with a non-empty message, so errorCode is ignored without
        // one.
        if (!TextUtils.isEmpty(errorMessage)) {
            values.put(ConversationItemColumn.ERROR_MESSAGE.getColumnName(), errorMessage);
            values.put(ConversationItemColumn.ERROR_CODE.getColumnName(), errorCode);
        }

        // A group ID of 0 or below makes a contact item: address set, group NULL. Otherwise the
        // address is NULL. The page and thread queries depend on exactly one of the two being set.
        if (groupId <= 0) {
            values.putNull(ConversationItemColumn.GROUP_LOCAL_ID.getColumnName());
            values.put(ConversationItemColumn.ADDRESS.getColumnName(), address);
        } else {
            values.put(ConversationItemColumn.GROUP_LOCAL_ID.getColumnName(), groupId);
            values.putNull(ConversationItemColumn.ADDRESS.getColumnName());
        }

        // Native external IDs of 0 or below are stored as NULL.
        if (nativeExternalId <= 0) {
            values.putNull(ConversationItemColumn.NATIVE_EXTERNAL_ID.getColumnName());
        } else {
            values.put(ConversationItemColumn.NATIVE_EXTERNAL_ID.getColumnName(), nativeExternalId);
        }

        // Perform the insert
        return (db instanceof SQLiteDatabase)
                ? SQLiteInstrumentation.insertWithOnConflict(db, "conversation_item",
                        null, values, SQLiteDatabase.CONFLICT_IGNORE)
                : db.insertWithOnConflict(
                        "conversation_item",
                        null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    /**
     * Add new group to the group table.
     *
     * @param groupAddress
     *            Address value of the group.
     * @param groupAddressType
     *            The type of address of the group.
     * @return id of the new group.
     */
    long insertGroup(String groupAddress, byte groupAddressType) {
        // Create content values
        final ContentValues values = new ContentValues();

        values.put(GroupColumn.GROUP_ADDRESS.getColumnName(), groupAddress);
        values.put(GroupColumn.GROUP_ADDRESS_TYPE.getColumnName(), groupAddressType);

        // Perform the insert
        return (db instanceof SQLiteDatabase)
                ? SQLiteInstrumentation.insert(db, "groups",
                        null, values)
                : db.insert("groups",
                        null, values);
    }

    /**
     * Add new group member to the group.
     *
     * @param groupId
     *            The group db id to which to add the member.
     * @param address
     *            The address of the member.
     * @return id of the new group member. -1 if failed to insert (due to duplicate or integrity
     *         constraint).
     */
    long insertGroupMember(long groupId, String address) {
        final ContentValues values = new ContentValues();
        values.put(GroupMemberColumn.GROUP_ID.getColumnName(), groupId);
        values.put(GroupMemberColumn.ADDRESS.getColumnName(), address);

        return (db instanceof SQLiteDatabase)
                ? SQLiteInstrumentation.insertWithOnConflict(db, "group_members",
                        null, values, SQLiteDatabase.CONFLICT_IGNORE)
                : db.insertWithOnConflict(
                        "group_members",
                        null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    /**
     * Inserts a purchase, replacing an existing one.
     * 
     * @param orderId
     *            Order id of the purchase
     * @param signedData
     *            Signed JSON object
     * @param signature
     *            The object signature
     * @param state
     *            The purchase state
     * @return The row ID of the inserted purchase, or -1 on failure
     */
    long insertPurchase(String orderId, String signedData, String signature, byte state) {
        // Content values
        ContentValues values = new ContentValues();
        values.put(PurchaseColumn.ORDER_ID.getColumnName(), orderId);
        values.put(PurchaseColumn.SIGNED_DATA.getColumnName(), signedData);
        values.put(PurchaseColumn.SIGNATURE.getColumnName(), signature);
        values.put(PurchaseColumn.STATE.getColumnName(), state);
        // CONFLICT_REPLACE makes a purchase that clashes with an existing unique key replace that
        // row.
        return (db instanceof SQLiteDatabase)
                ? SQLiteInstrumentation.insertWithOnConflict(db, "purchases",
                        null, values, SQLiteDatabase.CONFLICT_REPLACE)
                : db.insertWithOnConflict(
                        "purchases",
                        null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Save the log error into the database.
     * 
     * @param timestamp
     *            The date the error was created.
     * @param error
     *            The name of the error thrown.
     * @param errorCode
     *            The code related to the error.
     * @param message
     *            The message that comes with the error.
     * @param operation
     *            Operation that was being performed.
     * @param parameters
     *            The set of parameters of the command.
     * @param stackTrace
     *            The stack trace that corresponds to the error.
     * @param version
     *            The version of the application running on the phone.
     */
    long insertErrorReport(long timestamp, String error, int errorCode, String message, String operation, String parameters, String stackTrace, String version) {
        // Content values
        final ContentValues values = new ContentValues();
        values.put(ErrorReportColumn.TIMESTAMP.getColumnName(), timestamp);
        values.put(ErrorReportColumn.ERROR_NAME.getColumnName(), error);
        values.put(ErrorReportColumn.ERROR_CODE.getColumnName(), errorCode);
        values.put(ErrorReportColumn.ERROR_MESSAGE.getColumnName(), message);
        values.put(ErrorReportColumn.OPERATION.getColumnName(), operation);
        values.put(ErrorReportColumn.PARAMETERS.getColumnName(), parameters);
        values.put(ErrorReportColumn.BODY.getColumnName(), stackTrace);
        values.put(ErrorReportColumn.VERSION.getColumnName(), version);

        return (db instanceof SQLiteDatabase)
                ? SQLiteInstrumentation.insert(db, "error_reports",
                        null, values)
                : db.insert("error_reports",
                        null, values);
    }

    /**
     * Removes the conversation items with method 1, 2, 3, 4 or 8.
     * 
     * @return Return the number of conversation items that were removed from the database.
     */
    int deleteConversationItemsByMethods() {
        // The order of the five methods doesn't matter for IN.
        String where = ConversationItemColumn.METHOD.getColumnName() + " IN (?, ?, ?, ?, ?) ";

        final String[] whereArgs = { String.valueOf(1),
                String.valueOf(3),
                String.valueOf(2),
                String.valueOf(4),
                String.valueOf(8) };

        String table = "conversation_item";

        // Perform the deletion
        return (db instanceof SQLiteDatabase)
                ? SQLiteInstrumentation.delete(db, table, where, whereArgs)
                : db.delete(table, where, whereArgs);
    }

    /**
     * Removes the conversation items with method 5, 6 or 7.
     */
    int deleteConversationItemsByMethodRange() {
        String where = ConversationItemColumn.METHOD.getColumnName() + " IN (?, ?, ? )";
        String table = "conversation_item";
        final String[] whereArgs = { String.valueOf(5),
                String.valueOf(6),
                String.valueOf(7) };

        // Perform the deletion
        return (db instanceof SQLiteDatabase)
                ? SQLiteInstrumentation.delete(db, table, where, whereArgs)
                : db.delete(table, where, whereArgs);
    }

    /**
     * Remove threads by type.
     * 
     * @param threadType
     *            The thread type to be deleted.
     */
    int deleteThreadsByType(byte threadType) {
        String where = NewThreadColumn.THREAD_TYPE.getColumnName() + " = ?";

        String table = "new_thread";
        final String[] whereArgs = { String.valueOf(threadType) };

        // Returns the number of threads deleted.
        return (db instanceof SQLiteDatabase)
                ? SQLiteInstrumentation.delete(db, table, where, whereArgs)
                : db.delete(table, where, whereArgs);
    }

    /**
     * Delete all group members.
     *
     * @return The number of group members deleted.
     */
    int deleteGroupMembers() {
        final String table = "group_members";

        // Perform the deletion. Passing "null" for the "whereClause" deletes all rows
        return (db instanceof SQLiteDatabase)
                ? SQLiteInstrumentation.delete(db, table, null, null)
                : db.delete(table, null, null);
    }

    /**
     * Delete all groups.
     *
     * @return The number of groups deleted.
     */
    int deleteGroups() {
        final String table = "groups";

        // Perform the deletion. Passing "null" for the "whereClause" deletes all rows
        return (db instanceof SQLiteDatabase)
                ? SQLiteInstrumentation.delete(db, table, null, null)
                : db.delete(table, null, null);
    }

    /**
     * Remove all threads without a latest conversation item.
     */
    int deleteThreadsWithoutItem() {
        // Deletes every thread whose latest item is NULL, whatever its type.
        StringBuilder where = new StringBuilder(NewThreadColumn.LATEST_CONVERSATION_ITEM_ID.getColumnName())
                .append(" IS NULL ");
        final String table = "new_thread";

        String selection = where.toString();
        return (db instanceof SQLiteDatabase)
                ? SQLiteInstrumentation.delete(db, table, selection, null)
                : db.delete(table, selection, null);
    }

    /**
     * Remove threads without a group whose address contains letters.
     */
    int deleteThreadsWithoutGroupOrName() {
        // Where query
        StringBuilder where = new StringBuilder(NewThreadColumn.GROUP_ID.getColumnName())
                .append(" IS NULL AND " + NewThreadColumn.ADDRESS.getColumnName() + " GLOB '*[a-zA-Z]*'");

        // Table
        final String table = "new_thread";

        // Deletes
        String selection = where.toString();
        // GLOB is case-sensitive, so both letter ranges are listed; an address holding any ASCII
        // letter matches.
        return (db instanceof SQLiteDatabase)
                ? SQLiteInstrumentation.delete(db, table, selection, null)
                : db.delete(table, selection, null);
    }

    /**
     * Delete all purchases.
     * 
     * @return The number of purchases deleted.
     */
    int deletePurchases() {
        final String table = "purchases";

        // Perform the deletion. Passing "null" for the "whereClause" deletes all rows
        return (db instanceof SQLiteDatabase)
                ? SQLiteInstrumentation.delete(db, table, null, null)
                : db.delete(table, null, null);
    }

    /**
     * Deletes the conversation items with the given ids.
     * 
     * @param requestIds
     *            The list of ids to remove.
     * @return The number of entries deleted.
     */
    int deleteConversationItemsById(List<Long> requestIds) {
        StringBuilder where = new StringBuilder(ConversationItemColumn.ID.getColumnName() + " IN (");
        // requestIds must hold at least one ID: the last one is read before the loop, so an empty
        // list throws. Example: [5, 6] gives "IN (?, ?)".
        final String[] whereArgs = new String[requestIds.size()];
        whereArgs[requestIds.size() - 1] = String.valueOf(requestIds.get(requestIds.size() - 1));
        for (int i = 0; i < requestIds.size() - 1; i++) {
            where.append("?, ");
            whereArgs[i] = String.valueOf(requestIds.get(i));
        }
        where.append("?)");

        String table = "conversation_item";

        // Perform the deletion
        return (db instanceof SQLiteDatabase)
                ? SQLiteInstrumentation.delete(db, table, where.toString(), whereArgs)
                : db.delete(table, where.toString(), whereArgs);
    }

    /**
     * Resets the server sync state, server picture URL, server first and last name and onnet status
     * of all stored contact addresses.
     */
    void resetServerContactState() {
        ContentValues values = new ContentValues();
        values.put(ContactAddressColumn.SERVER_SYNC_STATE.getColumnName(), (byte) 2);
        values.putNull(ContactAddressColumn.SERVER_PICTURE_URL.getColumnName());
        values.putNull(ContactAddressColumn.SERVER_FIRST_NAME.getColumnName());
        values.putNull(ContactAddressColumn.SERVER_LAST_NAME.getColumnName());
        values.put(ContactAddressColumn.ONNET_STATUS.getColumnName(), (byte) 1);

        String table = "contact_address";

        // A null where clause updates every contact address row.
        if (db instanceof SQLiteDatabase) {
            SQLiteInstrumentation.update(db, table, values, null, null);
        } else {
            db.update(table, values, null, null);
        }
    }

    /**
     * Deletes the contact addresses of address type 2 whose native contact ID doesn't match any
     * native contact ID of the address type 1 entries without a company server ID.
     */
    void deleteStaleContactAddresses() {
        // Where clause
        StringBuilder where = new StringBuilder(ContactAddressColumn.ADDRESS_TYPE.getColumnName())
                .append(" = ? AND ")
                .append(ContactAddressColumn.NATIVE_CONTACT_ID.getAbsoluteColumnName())
                .append(" NOT IN (SELECT ")
                .append(ContactAddressColumn.NATIVE_CONTACT_ID.getAbsoluteColumnName())

                .append(" FROM ").append("contact_address")

                .append(" WHERE ").append(ContactAddressColumn.ADDRESS_TYPE.getAbsoluteColumnName()).append(" = ?")
                .append(" AND ").append(ContactAddressColumn.NATIVE_CONTACT_ID.getAbsoluteColumnName())
                .append(" > 0 ")
                .append(" AND ").append(ContactAddressColumn.COMPANY_SERVER_ID.getAbsoluteColumnName())
                .append(" IS NULL )");

        // Arguments
        final String[] whereArgs = {
                String.valueOf(2),
                String.valueOf(1)
        };
        // Deletes type 2 rows whose native contact ID isn't used by any type 1 row without a
        // company server ID. The "> 0" test keeps NULL IDs out of the subquery. A NULL in a NOT IN
        // list would make the test true for no row. A type 2 row with a NULL native contact ID
        // gives NULL here when the subquery has rows, so it is kept.
        String table = "contact_address";
        if (db instanceof SQLiteDatabase) {
            SQLiteInstrumentation.delete(db, table, where.toString(), whereArgs);
        } else {
            db.delete(table, where.toString(), whereArgs);
        }
    }

    /**
     * Removes the contact address with the given ID.
     */
    void deleteContactAddressById(String id) {
        // Where clause
        StringBuilder where = new StringBuilder(ContactAddressColumn.ID.getColumnName())
                .append(" = ?");

        // Arguments
        final String[] whereArgs = { String.valueOf(id) };

        String table = "contact_address";
        if (db instanceof SQLiteDatabase) {
            SQLiteInstrumentation.delete(db, table, where.toString(), whereArgs);
        } else {
            db.delete(table, where.toString(), whereArgs);
        }
    }

    /**
     * Clears the native info of the given contact addresses.
     * 
     * @param ids
     *            The IDs of the records that should be modified.
     * @return The number of modified rows.
     */
    long clearNativeContactLinks(List<Long> ids) {
        // Values to be updated
        final ContentValues values = new ContentValues();
        values.putNull(ContactAddressColumn.NATIVE_ADDRESS_ID.getColumnName());
        values.putNull(ContactAddressColumn.NATIVE_CONTACT_ID.getColumnName());
        values.putNull(ContactAddressColumn.NATIVE_FIRST_NAME.getColumnName());
        values.putNull(ContactAddressColumn.NATIVE_LAST_NAME.getColumnName());
        // The picture version is reset to 0 and the sync state to 1 along with the cleared links.
        values.put(ContactAddressColumn.NATIVE_PICTURE_VERSION.getColumnName(), 0);
        values.put(ContactAddressColumn.SERVER_SYNC_STATE.getColumnName(), (byte) 1);

        // Update the query
        StringBuilder where = new StringBuilder(ContactAddressColumn.ID.getColumnName())
                .append(" IN (");
        // Where query arguments
        final String[] whereArgs = new String[ids.size()];
        // ids must hold at least one ID: the last one is read before the loop, so an empty list
        // throws. Example: [2, 3, 4] gives "IN (?, ?, ?)".
        whereArgs[ids.size() - 1] = String.valueOf(ids.get(ids.size() - 1));
        for (int i = 0; i < ids.size() - 1; i++) {
            where.append("?, ");
            whereArgs[i] = String.valueOf(ids.get(i));
        }
        where.append("?)");

        String table = "contact_address";
        long result = (db instanceof SQLiteDatabase)
                ? SQLiteInstrumentation.update(db, table, values, where.toString(), whereArgs)
                : (long) db.update(table, values, where.toString(), whereArgs);
        return result;
    }

    /**
     * Remove all contact addresses without native links whose E.164 address is not used by any
     * thread.
     */
    void deleteOrphanContactAddresses() {
        // Rows still linked to a native contact or native address are never deleted here.
        String where = new StringBuilder(ContactAddressColumn.NATIVE_ADDRESS_ID.getColumnName())
                .append(" IS NULL AND ")
                .append(ContactAddressColumn.NATIVE_CONTACT_ID.getColumnName())
                .append(" IS NULL AND ")
                .append(ContactAddressColumn.ADDRESS_E164.getColumnName())
                .append(" NOT IN (")
                .append("SELECT ").append(NewThreadColumn.ADDRESS.getColumnName())
                .append(" FROM ").append("new_thread")
                .append(" WHERE ").append(NewThreadColumn.ADDRESS.getColumnName()).append(" IS NOT NULL")
                .append(")")
                .toString();

        String table = "contact_address";

        if (db instanceof SQLiteDatabase) {
            SQLiteInstrumentation.delete(db, table, where, null);
        } else {
            db.delete(table, where, null);
        }
    }

    /**
     * Delete the error reports not newer than the given timestamp.
     * 
     * @param olderThan
     *            The timestamp value to be compared against.
     */
    public void deleteErrorReportsBefore(long olderThan) {
        // Where query
        String where = ErrorReportColumn.TIMESTAMP.getColumnName() + " <= ? ";

        // Arguments
        String[] whereArgs = {
                String.valueOf(olderThan) };

        // Perform the delete
        String table = "error_reports";

        // The comparison is "<=", so a report exactly at olderThan is removed too. Example:
        // olderThan 1000 removes 1000 and 999, keeps 1001.
        if (db instanceof SQLiteDatabase) {
            SQLiteInstrumentation.delete(db, table, where, whereArgs);
        } else {
            db.delete(table, where, whereArgs);
        }
    }

    /**
     * Delete the oldest X error reports recorded.
     * 
     * @param total
     *            Number of old reports to be removed.
     */
    public void deleteOldestErrorReports(int total) {
        // The subquery picks the IDs of the oldest reports by timestamp, up to total. A total of 0
        // deletes nothing; a negative limit has no upper bound in SQLite, so every report is
        // deleted.
        StringBuilder where = new StringBuilder(ErrorReportColumn.ID.getColumnName())
                .append(" IN (SELECT ")
                .append(ErrorReportColumn.ID.getColumnName())
                .append(" FROM ").append("error_reports").append(" ORDER BY ")
                .append(ErrorReportColumn.TIMESTAMP.getColumnName()).append(" ASC LIMIT ? )");

        // Arguments
        String[] whereArgs = {
                String.valueOf(total) };

        // Perform deletion
        String table = "error_reports";

        if (db instanceof SQLiteDatabase) {
            SQLiteInstrumentation.delete(db, table, where.toString(), whereArgs);
        } else {
            db.delete(table, where.toString(), whereArgs);
        }
    }

    /**
     * Deletes a given group member from a given group.
     *
     * @param groupId
     *            The groupId to which the member belongs.
     * @param groupAddress
     *            the address of the group member to be deleted.
     * @return The number of entries deleted.
     */
    public int deleteGroupMember(long groupId, String groupAddress) {
        final StringBuilder where = new StringBuilder(GroupMemberColumn.GROUP_ID.getColumnName())
                .append(" = ? AND  ")
                .append(GroupMemberColumn.ADDRESS.getColumnName()).append(" = ?");

        final String[] whereArgs = { String.valueOf(groupId), String.valueOf(groupAddress) };

        String table = "group_members";
        // Perform the deletion
        return (db instanceof SQLiteDatabase)
                ? SQLiteInstrumentation.delete(db, table, where.toString(), whereArgs)
                : db.delete(table, where.toString(), whereArgs);
    }

    /**
     * Deletes a given group that is currently active on the database.
     *
     * @param groupAddress
     *            The group address.
     * @return The number of entries deleted.
     */
    public int deleteGroupByAddress(String groupAddress) {
        StringBuilder where = new StringBuilder(GroupColumn.GROUP_ADDRESS.getColumnName())
                .append(" = ? ")
                .append(" AND ")
                .append(GroupColumn.GROUP_ACTIVE.getColumnName()).append(" = ?");

        // Only an active group with this address is deleted; inactive ones with the same address
        // stay.
        final String[] whereArgs = { groupAddress, "1" };

        String table = "groups";

        // Perform the deletion
        return (db instanceof SQLiteDatabase)
                ? SQLiteInstrumentation.delete(db, table, where.toString(), whereArgs)
                : db.delete(table, where.toString(), whereArgs);
    }
}
