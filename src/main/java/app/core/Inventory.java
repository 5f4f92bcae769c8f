/*
 * Holds the result of one store query, with SKU details and purchases each kept in a map keyed by
 * SKU, so a later add for the same SKU replaces the earlier entry.
 */
package app.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Inventory {
    private Map<String, PortingInfo> skuDetailsMap = new HashMap();
    private Map<String, PurchaseInfo2> purchaseMap = new HashMap();

    public PortingInfo getSkuDetails(String sku) {
        return skuDetailsMap.get(sku);
    }

    public PurchaseInfo2 getPurchase(String sku) {
        return purchaseMap.get(sku);
    }

    public List<String> getSkusByType(String type) {
        List<String> skus = new ArrayList();
        // Matches the item type exactly, such as "subs" or "inapp"; returns an empty list, not
        // null, when nothing matches.
        for (PurchaseInfo2 purchase : purchaseMap.values()) {
            if (purchase.getItemType().equals(type)) {
                skus.add(purchase.getProductId());
            }
        }
        return skus;
    }

    public List<PurchaseInfo2> getAllPurchases() {
        // Returns a new list, so callers can change it without touching the map.
        return new ArrayList(purchaseMap.values());
    }

    public void addSkuDetails(PortingInfo d) {
        skuDetailsMap.put(d.getSku(), d);
    }

    public void addPurchase(PurchaseInfo2 p) {
        purchaseMap.put(p.getProductId(), p);
    }
}
