/*
 * Loads the rows for one conversation's group through queryByGroupIdWithFlag, always passing false
 * for the flag; load() just returns loadCursor().
 */
package app.core;

import android.content.Context;
import android.database.Cursor;

public class UserCursorLoader extends AsyncLoader {



    private long conversationId;

    public UserCursorLoader(final Context context, long conversationId) {
        super(context);
        this.conversationId = conversationId;
    }

    @Override
    public Cursor loadCursor() {

            return ContactDataAccess.queryByGroupIdWithFlag(conversationId, false);
    }

    @Override
    public Object load() {
        return loadCursor();
    }
}
