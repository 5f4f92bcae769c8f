/*
 * Chooses which consumable products the current app build offers, based on the SKU variant
 * reported by SkuManager, and resolves a store SKU string to its Product by checking subscriptions
 * before consumables. Per-variant lists are built on first request and kept in static fields for
 * later calls.
 */
package app.core;

import android.text.TextUtils;

import com.galvidex.textfree.call.billing.product.SubscriptionProduct;

import java.util.ArrayList;
import java.util.List;

public class ProductCatalog {

    private static List<ConsumableProduct> slProducts;
    private static List<ConsumableProduct> paProducts;
    private static List<ConsumableProduct> aProducts;
    private static List<ConsumableProduct> vaProducts;

    /**
     * TFVA, TFA and TFPA each get the three minute packs, while SL gets only port-out enablement;
     * later calls for a variant return the same list instance.
     */
    public static List<ConsumableProduct> getConsumableProducts() {
        switch (SkuManager.getInstance().getSku()) {
            case TFVA:
                if (vaProducts == null) {
                    vaProducts = new ArrayList<>();
                    vaProducts.add(ConsumableProduct.MINUTES_100);
                    vaProducts.add(ConsumableProduct.MINUTES_400);
                    vaProducts.add(ConsumableProduct.MINUTES_1000);
                }
                return vaProducts;
            case TFA:
                if (aProducts == null) {
                    aProducts = new ArrayList<>();
                    aProducts.add(ConsumableProduct.MINUTES_100);
                    aProducts.add(ConsumableProduct.MINUTES_400);
                    aProducts.add(ConsumableProduct.MINUTES_1000);
                }
                return aProducts;
            case TFPA:
                if (paProducts == null) {
                    paProducts = new ArrayList<>();
                    paProducts.add(ConsumableProduct.MINUTES_100);
                    paProducts.add(ConsumableProduct.MINUTES_400);
                    paProducts.add(ConsumableProduct.MINUTES_1000);
                }
                return paProducts;
            case SL:
                if (slProducts == null) {
                    slProducts = new ArrayList<>();
                    slProducts.add(ConsumableProduct.ENABLE_PORT_OUT);
                }
                return slProducts;
        }

        // Reached only for a variant without a case above; the failure is reported and callers
        // receive null.
        ConditionChecks.checkCondition(false, "Could not find consumable items for package = " + SkuManager.getInstance().getSku().getPackageName());
        return null;
    }

    public static Product getProductForSku(final String sku) {
        Requirements.requireCondition(BuildFlags.debug && !TextUtils.isEmpty(sku),
                "SKU is empty!");
        // A SKU known to both lookups resolves to the subscription, since consumables are searched
        // only when no subscription matches.
        Product product = SubscriptionProduct.fromSku(sku);
        if (product == null) {
            product = ConsumableProduct.fromSku(sku);
        }

        if (product == null) {
            ConditionChecks.checkCondition(false, "Cannot find Product based on sku: " + sku);
        }
        return product;
    }

    /**
     * True only for the three minute packs; ENABLE_PORT_OUT is a ConsumableProduct but returns
     * false here.
     */
    public static boolean isConsumable(Product product) {
        if (product == ConsumableProduct.MINUTES_100
                || product == ConsumableProduct.MINUTES_400
                || product == ConsumableProduct.MINUTES_1000)
            return true;
        else
            return false;
    }

}
