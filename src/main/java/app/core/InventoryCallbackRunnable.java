package app.core;

/**
 * The runnable that gets sent when inventory callback needs to be called
 */
class InventoryCallbackRunnable implements Runnable {
    final InventoryRefreshTask task;
    final BillingResult result;
    final Inventory inv;

    InventoryCallbackRunnable(InventoryRefreshTask task, BillingResult result, Inventory inv) {
        this.task = task;
        this.result = result;
        this.inv = inv;
    }

    public void run() {
        // listener was non-null when this was posted; inv is null when the query failed.
        task.listener.onQueryInventoryFinished(result, inv);
    }
}
