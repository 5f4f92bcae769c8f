/*
 * Runnable that, when run, resets ContactDataAccess state, holding the upgrade handler it was
 * given as a field.
 */
package app.core;

import com.galvidex.textfree.call.app.CommonUpgradeHandler;

public class UpgradeStepTwoTask implements Runnable {
    final CommonUpgradeHandler handler;

    public UpgradeStepTwoTask(CommonUpgradeHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        ContactDataAccess.resetState();
    }
}
