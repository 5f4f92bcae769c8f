/*
 * Enumerates the one-time purchasable products, each pairing a store SKU read from string
 * resources with a quantity, and maps a SKU string back to its constant; none of them reports
 * being a subscription.
 */
package app.core;

import android.text.TextUtils;

import com.galvidex.ppa.R;
import com.galvidex.textfree.call.app.TFApplication;

/**
 * The consumable products.
 */
public enum ConsumableProduct implements Product {
    /**
     * SKUs are resolved from the application's resources when the enum class initializes, so the
     * application instance must exist before any constant is first touched.
     */
    MINUTES_100(TFApplication.getTFApplication().getResources().getString(R.string.product_sku_minutes_100), 100),
    MINUTES_400(TFApplication.getTFApplication().getResources().getString(R.string.product_sku_minutes_400), 400),
    MINUTES_1000(TFApplication.getTFApplication().getResources().getString(R.string.product_sku_minutes_1000), 1000),
    ENABLE_PORT_OUT(TFApplication.getTFApplication().getResources().getString(R.string.product_sku_enable_portout), 1);

    private final String sku;
    private final int quantity;

    ConsumableProduct(String sku, int quantity) {
        this.sku = sku;
        this.quantity = quantity;
    }

    public String getSku() {
        return sku;
    }

    public int getQuantity() {
        return quantity;
    }

    @Override
    public boolean isSubscription() {
        return false;
    }

    /**
     * Scans in declaration order; TextUtils.equals treats two nulls as equal, and an unknown SKU
     * yields null.
     */
    static ConsumableProduct fromSku(final String sku) {
        for (ConsumableProduct consumable : values()) {
            if (TextUtils.equals(sku, consumable.getSku()))
                return consumable;
        }
        return null;
    }
}
