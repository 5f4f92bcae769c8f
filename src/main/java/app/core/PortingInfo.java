/*
 * Parses a store product record from its JSON text once, in the constructor, into final fields,
 * and keeps the raw text for toString. Each getter returns a field read there.
 */
package app.core;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The store's details of a product (SKU): its title, description and price, read from the store's JSON.
 */
public class PortingInfo {

    private final String itemType;
    private final String sku;
    private final String price;
    private final String currencyCode;
    private final String title;
    private final String description;
    private final String json;

    public PortingInfo(String itemType, String json) throws JSONException {
        this.itemType = itemType;
        this.json = json;
        // Malformed text throws JSONException out of the constructor, but a missing key does not,
        // because optString then gives an empty string.
        JSONObject o = new JSONObject(json);
        sku = o.optString("productId");
        price = o.optString("price");
        currencyCode = o.optString("price_currency_code");
        title = o.optString("title");
        description = o.optString("description");
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        // Prints the item type with the unparsed JSON, not the parsed fields.
        return "PortingInfo(" + itemType + "):" + json;
    }
}
