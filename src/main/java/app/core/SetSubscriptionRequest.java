/*
 * Posts a subscription to the server using the shared AccountJsonBuilder. It passes no porting
 * info and false as the third argument, whereas EnablePortOutRequest passes porting info and true.
 * The response body is discarded, and getSubscription lets the caller read back which subscription
 * was sent.
 */
package app.core;

import android.os.Message;

import com.galvidex.common.messaging.HandleException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the subscription info to the server.
 */
public class SetSubscriptionRequest extends RestApiRequest {

    private PurchaseInfo2 subscription;
    private boolean autoRenew;

    public SetSubscriptionRequest(PurchaseInfo2 info, boolean autoRenew) {
        super(2180, "/account/subscription");
        this.subscription = info;
        this.autoRenew = autoRenew;
    }

    @Override
    protected String getScheme() {
        return "https";
    }

    @Override
    protected int getAuthLevel() {
        return 4;
    }

    @Override
    protected String getRestMethod() {
        return "POST";
    }

    @Override
    protected JSONObject getPayload() throws JSONException {
        JSONObject result = null;
        result = AppConfig.AccountJsonBuilder.build(subscription, null, false);
        return result;
    }

    @Override
    protected void handleResult(JSONObject data, Message msg) throws JSONException,
            HandleException {
        // This response is just ignored.
        return;
    }

    public PurchaseInfo2 getSubscription() {
        return subscription;
    }
}
