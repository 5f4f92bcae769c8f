package com.galvidex.textfree.call.billing.product;

import android.text.TextUtils;
import android.util.TypedValue;

import com.galvidex.ppa.R;
import com.galvidex.textfree.call.app.TFApplication;

import java.util.HashSet;
import java.util.Set;

import app.core.ComponentAnnotation;
import app.core.Product;

/**
 * Different types of subscriptions available for the app.
 * <p/>
 * Each product keeps its active SKU, its deprecated SKUs and a default price in US dollars,
 * all loaded from the app resources.
 */
@ComponentAnnotation
public enum SubscriptionProduct implements Product {
    RESERVE_NUMBER(
        R.string.reserve_number_active_sku,
        R.dimen.subscription_price_reserve_number,
        R.array.reserve_number_deprecated_skus),
    RESERVE_NUMBER_YEARLY(
        R.string.reserve_number_active_yearly_sku,
        R.dimen.subscription_price_reserve_number_yearly,
        R.array.subscription_reserve_number_yearly_deprecated_skus),
    NO_ADS(
        R.string.no_ads_active_sku,
        R.dimen.subscription_price_no_ads,
        R.array.no_ads_deprecated_skus),
    VOIP_CALLING(
        R.string.voip_active_sku,
        R.dimen.subscription_price_voip,
        R.array.voip_deprecated_skus),
    VOICEMAIL_TO_TEXT(
        R.string.voicemail_to_text_active_sku,
        R.dimen.subscription_price_voicemail_to_text,
        R.array.voicemail_to_text_deprecated_skus),
    SALESFORCE(
        R.string.salesforce_active_sku,
        R.dimen.subscription_price_salesforce,
        R.array.salesforce_deprecated_skus);

    /**
     * Default price of the product in US dollars.
     */
    private final float defaultPriceUSD;

    /**
     * List of deprecated product ids per each product.
     */
    private final String[] deprecatedSkus;

    /**
     * Active product id for this product.
     */
    private String activeSku;

    /**
     * Returns default price in US dollars.
     * @return The default price in US dollars.
     */
    public float getDefaultPriceUSD() {
        return defaultPriceUSD;
    }

    /**
     * Returns the active SKU read from resources when the constant was built.
     */
    @Override
    public final String getSku() {
        return activeSku;
    }

    /**
     * Returns a list of all available skus that are deprecated for this product.
     * @return Deprecated skus for this product.
     */
    public String[] getDeprecatedSkus() {
        return deprecatedSkus;
    }

    @Override
    public boolean isSubscription() {
        return true;
    }

    /**
     * Runs once per constant when the enum class is first used, so the application instance and
     * its resources must already be available at that point.
     */
    SubscriptionProduct(int activeSkuResourceId, int priceResourceId, int deprecatedSkuResourceId) {
        activeSku = TFApplication.getTFApplication().getResources().getString(activeSkuResourceId);
        final TypedValue value = new TypedValue();
        // getFloat only reads a plain float value, so each price resource has to be declared as a
        // unitless float rather than a dimension with a unit.
        TFApplication.getTFApplication().getResources().getValue(priceResourceId, value, true);
        defaultPriceUSD = value.getFloat();
        deprecatedSkus = TFApplication.getTFApplication().getResources().getStringArray(deprecatedSkuResourceId);
    }

    /**
     * Compiles a list of all available skus, active and deprecated.
     *
     * @return A list of all known skus.
     */
    public static Set<String> getAllKnownSubscriptionSkus(){
        // A set, so a SKU listed twice, or both active on one product and deprecated on another,
        // appears once; empty SKUs are left out.
        Set<String> knownSkuList = new HashSet<>();
        for (SubscriptionProduct sp : SubscriptionProduct.values()) {
            if (!TextUtils.isEmpty(sp.getSku())) {
                knownSkuList.add(sp.getSku());
            }

            final String[] deprecatedSkus = sp.getDeprecatedSkus();
            // A product with no deprecated SKUs adds only its active one.
            if (deprecatedSkus != null && deprecatedSkus.length > 0) {
                for (String deprecatedSku : deprecatedSkus) {
                    if (!TextUtils.isEmpty(deprecatedSku)){
                        knownSkuList.add(deprecatedSku);
                    }
                }
            }
        }
        return knownSkuList;
    }

    /**
     * Returns the product for the given sku. If the sku is deprecated, the returned enum is the
     * product to which the deprecated SKU is mapped.
     *
     * @param sku Sku based on which the product enum will be found.
     * @return An enum or null if no product matches the sku.
     */
    public static SubscriptionProduct fromSku(String sku) {
        // All active SKUs are checked before any deprecated ones, so an active match wins over a
        // deprecated entry on another product.
        for (SubscriptionProduct product : SubscriptionProduct.values()) {
            if (TextUtils.equals(sku, product.getSku())) {
                return product;
            }
        }

        for (SubscriptionProduct product : SubscriptionProduct.values()) {
            if (product.getDeprecatedSkus() != null && product.getDeprecatedSkus().length > 0) {
                for (String deprecatedSku : product.getDeprecatedSkus()) {
                    if (TextUtils.equals(sku, deprecatedSku)) {
                        return product;
                    }
                }
            }
        }

        // No match among active or deprecated SKUs.
        return null;
    }
}
