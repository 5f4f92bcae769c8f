/*
 * Runnable that, when run, deletes the log files through ServerLogger.removeLogFiles, holding the
 * upgrade handler it was given as a field.
 */
package app.core;

import com.galvidex.common.logger.ServerLogger;
import com.galvidex.textfree.call.app.CommonUpgradeHandler;

public class LogCleanupTask implements Runnable {
    final CommonUpgradeHandler handler;

    public LogCleanupTask(CommonUpgradeHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        ServerLogger.removeLogFiles();
    }
}
