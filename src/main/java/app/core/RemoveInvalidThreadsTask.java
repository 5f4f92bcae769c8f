package app.core;

import com.galvidex.textfree.call.app.CommonUpgradeHandler;

/**
 * Upgrade step that deletes the threads that belong to no group and whose address holds letters,
 * which no valid address does.
 */
public class RemoveInvalidThreadsTask implements Runnable {
    final CommonUpgradeHandler handler;

    public RemoveInvalidThreadsTask(CommonUpgradeHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        MessagingDatabase db = MessagingDatabase.getInstance();
        try {
            db.open();
            int removed = db.deleteThreadsWithoutGroupOrName();
            AppLogger.getInstance().info("Upgrade: removed " + removed + " threads with invalid addresses");
        } finally {
            DbUtils.releaseQuietly(db);
        }
    }
}
