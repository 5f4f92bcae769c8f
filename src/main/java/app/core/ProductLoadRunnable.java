/*
 * Fills the minutes list of GetMinutesFragment with the catalog's consumable products, using the
 * billing SKU details for each one. loadProducts clears the container beforehand, so this code
 * only appends items.
 */
package app.core;

import android.view.View;

import com.galvidex.textfree.call.ui.MinutesItem;

/**
 * A Runnable that adds the available products to the minutes list
 */
class ProductLoadRunnable implements Runnable {

    /**
     * Our owner
     */
    final GetMinutesFragment fragment;

    /**
     * Const
     *
     * @param fragment Our owner
     */
    ProductLoadRunnable(final GetMinutesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // Hides the spinner that loadProducts showed, even if no item ends up being added.
        fragment.progressBar.setVisibility(View.GONE);

        for (final ConsumableProduct product : ProductCatalog.getConsumableProducts()) {
            final PortingInfo portingInfo = BillingManager.getInstance().getSkuDetails(product.getSku());

            // A product without SKU details is skipped, logged and reported as an exception, so
            // the list can hold fewer items than the catalog.
            if (portingInfo != null) {
                final MinutesItem item = new MinutesItem(fragment.minutesContainer.getContext());
                item.setPrimaryAndSecondaryText(portingInfo.getTitle(), portingInfo.getDescription());
                item.setProduct(portingInfo);
                // Clicks go to the fragment's onProductClick, which treats any item id other than
                // the three fixed items as a purchase.
                item.setProductClickListener(fragment);
                fragment.minutesContainer.addView(item);
            } else {
                AppLogger.getInstance().severe("GetMinutesFragment: Adding voice minutes product does not work for: " + product);
                CrashLog.logException(new Exception("Cannot display in-app product: " + product));
            }

        }
    }
}
