/*
 * Posted to the application handler by BillingManager.queryInventory; under the manager's
 * inventoryLock it marks a query as running, then starts the async store query with the manager as
 * listener. If starting throws, the flag is cleared so later queries are not refused.
 */
package app.core;

import java.util.List;
import java.util.logging.Level;

class QueryInventoryTask implements Runnable {
    final List skus;
    final BillingManager manager;

    QueryInventoryTask(BillingManager billingManager, List skuList) {
        manager = billingManager;
        skus = skuList;
    }

    @Override
    public void run() {
        synchronized (manager.inventoryLock) {
            try {
                manager.queryInProgress = true;
                manager.helper.queryInventoryAsync(true, skus, null, manager);
            } catch (Exception ex) {
                manager.log(Level.WARNING, "Error querying inventory: " + ex);
                manager.queryInProgress = false;
            }
        }
    }
}
