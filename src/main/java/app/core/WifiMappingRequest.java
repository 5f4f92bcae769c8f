/*
 * Reports nearby Wi-Fi networks with an https POST to /wifiMapping at auth level 6 and reads back
 * how long to wait before the next report. Each OperationResult becomes one WIFIInfo entry: its
 * label as SSID, its detail as BSSID and its success flag as connected.
 */
package app.core;

import android.os.Message;

import com.galvidex.common.messaging.HandleException;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WifiMappingRequest extends RestApiRequest {

    /**
     * Must be set through the public constructor before getPayload runs, because that method
     * iterates the list directly.
     */
    private List<OperationResult> wifiNetworks;

    WifiMappingRequest() {
        super(2166, "/wifiMapping");
    }

    public WifiMappingRequest(List<OperationResult> wifiNetworks) {
        this();
        this.wifiNetworks = wifiNetworks;
    }

    @Override
    protected String getScheme() {
        return "https";
    }

    @Override
    protected int getAuthLevel() {
        return 6;
    }

    @Override
    protected String getRestMethod() {
        return "POST";
    }

    @Override
    protected JSONObject getPayload() throws JSONException {
        JSONObject o = new JSONObject();
        JSONArray wifiInfo = new JSONArray();
        o.put("WIFIInfo", wifiInfo);

        for (OperationResult result : wifiNetworks) {
            JSONObject wifiInfoItem = new JSONObject();
            wifiInfoItem.put("SSID", result.getLabel());
            wifiInfoItem.put("BSSID", result.getDetail());
            // Sent as 1 or 0, not as a JSON boolean.
            wifiInfoItem.put("connected", result.isSuccess() ? 1 : 0);
            wifiInfo.put(wifiInfoItem);
        }

        return o;
    }

    @Override
    protected void handleResult(JSONObject o, Message msg) throws JSONException, HandleException {

        // optInt returns 0 when delay is missing, so getNextRequestTime then gives the current
        // time.
        int delay = o.optInt("delay");
        msg.obj = new WifiMappingResult(delay);
    }

    // ===============================================================================================
    // Result
    // ===============================================================================================

    public class WifiMappingResult extends Request.RequestRef {

        private int delay;

        public WifiMappingResult(int delay) {
            super();
            this.delay = delay;
        }

        public int getDelay() {
            return delay;
        }

        /**
         * When the next mapping may be sent: the delay is in seconds from now.
         */
        public long getNextRequestTime() {
            // The long literal keeps the multiplication in long. For example, a delay of 3,000,000
            // seconds gives 3,000,000,000 ms, which would overflow an int.
            return System.currentTimeMillis() + delay * 1000L;
        }
    }

}
