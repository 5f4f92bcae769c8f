/*
 * Runnable that holds a BillingManager and an untyped list, and passes the list to
 * ContactDataAccess.insertPurchases when run.
 */
package app.core;

import java.util.List;

class DispatchTask implements Runnable {
    final List items;
    final BillingManager owner;

    DispatchTask(BillingManager owner, List items) {
        this.owner = owner;
        this.items = items;
    }

    @Override
    public void run() {
        ContactDataAccess.insertPurchases(items);
    }
}
