/*
 * Runnable that, when run, clears the ContactDataAccess cache, holding the upgrade handler it was
 * given as a field.
 */
package app.core;

import com.galvidex.textfree.call.app.CommonUpgradeHandler;

public class UpgradeStepOneTask implements Runnable {
    final CommonUpgradeHandler handler;

    public UpgradeStepOneTask(CommonUpgradeHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        ContactDataAccess.clearCache();
    }
}
