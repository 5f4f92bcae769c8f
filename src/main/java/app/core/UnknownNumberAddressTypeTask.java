package app.core;

import com.galvidex.textfree.call.app.CommonUpgradeHandler;

/**
 * Upgrade step that gives the stored "Unknown Number" contact addresses their own address type.
 */
public class UnknownNumberAddressTypeTask implements Runnable {
    final CommonUpgradeHandler handler;

    public UnknownNumberAddressTypeTask(CommonUpgradeHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        MessagingDatabase db = MessagingDatabase.getInstance();
        try {
            db.open();
            boolean updated = db.markUnknownNumbers();
            AppLogger.getInstance().info("Upgrade: unknown number address type updated: " + updated);
        } finally {
            DbUtils.releaseQuietly(db);
        }
    }
}
