/*
 * Represents one store purchase, built either from the store's purchase JSON and signature, which
 * is parsed into individual fields, or from the compact JSON produced by toJson. toJson keeps only
 * originalJson, signature and the auto-renew flag, so a record built from that JSON has just those
 * three set, while the parsed fields, itemType and state stay at their defaults.
 */
package app.core;

import android.text.TextUtils;

import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * PurchaseInfo represents a purchase record.
 */
public class PurchaseInfo2 {
    private String itemType;
    private String orderId;
    private String packageName;
    private String productId;
    private long purchaseTime;
    private int purchaseState;
    private String developerPayload;
    private String token;
    private String originalJson;
    private String signature;
    private boolean autoRenewing;
    private byte state;

    /**
     * Defaults the local state byte to 1.
     */
    public PurchaseInfo2(String itemType, String originalJson, String signature) throws JSONException {
        this(itemType, originalJson, signature, (byte) 1);
    }

    public PurchaseInfo2(String itemType, String originalJson, String signature, byte purchaseState) throws JSONException {
        this.itemType = itemType;
        this.originalJson = originalJson;
        // state is the caller-supplied byte, kept separate from purchaseState parsed out of the
        // JSON.
        this.state = purchaseState;
        this.signature = signature;

        parsePurchase(originalJson);
    }

    public PurchaseInfo2(String json) throws JSONException {
        restoreFromJson(json);
    }

    /**
     * The opt getters tolerate missing keys, giving empty strings, 0 or false; the token prefers a
     * token key and falls back to purchaseToken.
     */
    private void parsePurchase(String originalJson) throws JSONException {
        JSONObject jsonObject = JSONObjectInstrumentation.init(originalJson);
        orderId = jsonObject.optString("orderId");
        packageName = jsonObject.optString("packageName");
        productId = jsonObject.optString("productId");
        purchaseTime = jsonObject.optLong("purchaseTime");
        purchaseState = jsonObject.optInt("purchaseState");
        developerPayload = jsonObject.optString("developerPayload");
        token = jsonObject.optString("token", jsonObject.optString("purchaseToken"));
        autoRenewing = jsonObject.optBoolean("autoRenewing");
    }

    public String getItemType() { return itemType; }
    public String getOrderId() { return orderId; }
    public String getProductId() { return productId; }
    public String getToken() { return token; }
    public String getOriginalJson() { return originalJson; }
    public String getSignature() { return signature; }
    public byte getState() { return state; }
    public boolean isAutoRenewing() {
        return autoRenewing;
    }


    @Override
    public String toString() {
        return "PurchaseInfo(type:" + itemType + " state: " + state + "):" + originalJson;
    }

    public String toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("originalJson", originalJson);
        jsonObject.put("signature", signature);
        // Stored as 1 or 0, which restoreFromJson reads back with getInt.
        jsonObject.put("isAutoRenewing", autoRenewing ? 1 : 0);

        return JSONObjectInstrumentation.toString(jsonObject);
    }

    /**
     * Unlike parsePurchase, these get calls throw JSONException when a key is absent; originalJson
     * is not re-parsed, so on an instance built by the JSON constructor getOrderId, getProductId
     * and getToken return null.
     */
    public void restoreFromJson(String json) throws JSONException {
        JSONObject jsonObject = JSONObjectInstrumentation.init(json);
        originalJson = jsonObject.getString("originalJson");
        signature = jsonObject.getString("signature");
        autoRenewing = (1 == jsonObject.getInt("isAutoRenewing"));

        Assertions.assertCondition(BuildFlags.debug && !TextUtils.isEmpty(originalJson), "Failed to parse mOriginalJson");
        Assertions.assertCondition(BuildFlags.debug && !TextUtils.isEmpty(signature), "Failed to parse mSignature");
    }
}
