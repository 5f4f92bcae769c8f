package app.core;

import android.os.AsyncTask;

import java.util.List;

/**
 * Links the given conversation items to the latest item of their conversation, off the main
 * thread.
 */
class ConversationItemTask extends AsyncTask<Void, Void, Void> {

    private final long latestItemId;
    private final List<Long> itemIds;

    ConversationItemTask(long latestItemId, List<Long> itemIds) {
        this.latestItemId = latestItemId;
        this.itemIds = itemIds;
    }

    @Override
    protected Void doInBackground(Void... params) {
        ContactDataAccess.linkItemsToLatest(latestItemId, itemIds);
        return null;
    }
}
