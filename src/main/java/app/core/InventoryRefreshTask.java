/*
 * Queries billing inventory on whichever thread runs it, then hands the result and inventory to
 * the listener by posting a callback on the given Handler.
 */
package app.core;

import android.os.Handler;

import com.galvidex.textfree.call.billing.IabException;
import com.galvidex.textfree.call.billing.IabHelper;

import java.util.List;

/**
 * The task that refreshes the inventory.
 */
public class InventoryRefreshTask implements Runnable {
    final IabHelper helper;
    final boolean forceRefresh;
    final List skus;
    final List moreSkus;
    final IabHelper.QueryInventoryListener listener;
    final Handler handler;

    public InventoryRefreshTask(IabHelper helper, boolean forceRefresh, List skus, List moreSkus,
                                IabHelper.QueryInventoryListener listener, Handler handler) {
        this.helper = helper;
        this.forceRefresh = forceRefresh;
        this.skus = skus;
        this.moreSkus = moreSkus;
        this.listener = listener;
        this.handler = handler;
    }

    /**
     * Starts from a success result with code 0; an IabException replaces it with the exception's
     * result and leaves inv null.
     */
    public void run() {
        BillingResult result = new BillingResult(0,
                "Inventory refresh successful.");
        Inventory inv = null;
        try {
            inv = helper.queryInventory(forceRefresh, skus, moreSkus);
        }
        catch (IabException ex) {
            result = ex.getResult();
        }

        // Ends the helper's async operation whether or not the query threw IabException, before
        // any callback is posted.
        helper.endAsync();

        if (!helper.disposed && listener != null) {
            handler.post(new InventoryCallbackRunnable(this, result, inv));
        }
    }
}
