package app.core;

import android.os.Message;

import com.galvidex.common.messaging.HandleException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Calls POST on /account/enablePortout to inform the server about port info and
 * port out setting. Meant to be used only on the SL build.
 */
public class EnablePortOutRequest extends RestApiRequest {

    private PurchaseInfo2 subscription;
    private PortingInfo portingInfo;
    private boolean portOutEnabled;

    /**
     * Enables port out on the given subscription for the provided porting info and
     * sends the info to server.
     *
     * @param subscription for which port out is enabled
     * @param portingInfo filled port info with information about the user's current
     *                    phone contract
     */
    public EnablePortOutRequest(PurchaseInfo2 subscription, PortingInfo portingInfo) {
        // Defaults the port-out setting to enabled.
        this(subscription, portingInfo, true);
    }

    /**
     * Enables or disables port out on the given subscription and sends the info to server.
     *
     * @param subscription for which port out setting is done
     * @param portingInfo filled port info with information about the user's current
     *                    phone contract
     * @param enablePortOut whether if port out should be enabled or not
     */
    public EnablePortOutRequest(PurchaseInfo2 subscription, PortingInfo portingInfo, boolean enablePortOut) {
        super(2203, "/account/enablePortout");
        // The check names the SL sku as the only build this request is meant for.
        DebugChecksBase.checkArgument(BuildFlags.DEBUG && SkuManager.getInstance().getSku() == SkuManager.BuildSku.SL,
                "PostEnablePortOut is meant to be called only on Sideline");
        this.subscription = subscription;
        this.portingInfo = portingInfo;
        this.portOutEnabled = enablePortOut;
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
        // Includes the porting info and passes true, where SetSubscriptionRequest passes null and
        // false.
        return AppConfig.AccountJsonBuilder.build(subscription, portingInfo, true);
    }

    /**
     * The response carries nothing back, and msg is left untouched.
     */
    @Override
    protected void handleResult(JSONObject data, Message msg)
            throws JSONException, HandleException {

    }

    public PurchaseInfo2 getSubscription() {
        return subscription;
    }

    public PortingInfo getPortingInfo() {
        return portingInfo;
    }

    public boolean isPortOutEnabled() {
        return portOutEnabled;
    }
}
