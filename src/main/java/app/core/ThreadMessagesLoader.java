/*
 * Background loader for one conversation thread's messages, chosen by address or group id, with
 * archived items included only when asked.
 */
package app.core;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

public class ThreadMessagesLoader extends AsyncLoader {

    private String address;
    private boolean includeArchived;
    private long groupId;

    public ThreadMessagesLoader(Context context, String address, long groupId, boolean includeArchived) {
        super(context);
        this.address = address;
        this.includeArchived = includeArchived;
        this.groupId = groupId;
    }

    @Override
    public Cursor queryCursor() {
        Preconditions2.verify(BuildFlags.DEBUG && (!TextUtils.isEmpty(address) || groupId > 0), "address or groupId is invalid");

        // Either a non-empty address or a positive groupId is needed, as the debug check states;
        // both values are passed on, and ContactDataAccess decides which one selects the thread.
        Cursor cursor = ContactDataAccess.queryByAddressOrGroup(address, groupId, includeArchived);
        return cursor;
    }

    @Override
    public Object loadInBackground() {
        return queryCursor();
    }
}
