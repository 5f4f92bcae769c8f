/*
 * Requests a native ad from the v2.1 InMobi endpoint, reusing the base JSON body with two extra
 * keys. It then unwraps the reply: the first ad's pubContent is Base64-decoded and parsed as JSON,
 * and its vastContent string is placed in msg.obj as an AdResponse.
 */
package app.core;

import android.os.Message;
import android.util.Base64;

import com.galvidex.adlib.net.base.exceptions.HandleException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * InMobi Native ad request
 *
 */
public class InMobiNativeRequest extends InMobiBaseRequest {

    protected final String endpointV21 = "http://api.w.inmobi.com/showad/v2.1";

    public InMobiNativeRequest(String siteId, String ip, String userAgent) {
        super(2112, siteId, ip, userAgent);
        // adSize stays null, so the base banner object carries no adsize key.
        position = "top";
        responseFormat = "native";
    }

    @Override
    protected String getUrl() {
        return endpointV21;
    }

    @Override
    protected void populateJson(JSONObject root) throws JSONException {
        super.populateJson(root);
        root.put("trackerType", "url_ping");
        root.put("secure", false);
    }

    @Override
    protected void parseBody(String body, Message msg) throws HandleException {
        String vastContent;
        try {
            JSONObject response = new JSONObject(body);
            JSONArray ads = response.getJSONArray("ads");

            // An empty ads array leaves msg.obj untouched and throws nothing.
            if (ads.length() > 0) {
                JSONObject adContent = (JSONObject) ads.get(0);
                String jsonPubContent = AdUtils.getJsonString(adContent, "pubContent");

                byte[] data = Base64.decode(jsonPubContent, Base64.DEFAULT);
                // Decoded with the platform default charset.
                String decodedPubContent = new String(data);

                AdlibLogger.getInstance().debug(AdlibLogger.LogArea.BANNER, AdMessageNames.describeEvent(getWhat()) + " Response Body - decoded pubContent: " + decodedPubContent);

                JSONObject decodedContentJSON = new JSONObject(decodedPubContent);
                vastContent = decodedContentJSON.getString("vastContent");

                msg.obj = new AdResponse(this, vastContent);
            }
        } catch (Exception ex) {
            // Any failure here, such as a missing key, invalid Base64 or non-JSON content, is
            // recorded in errorMessage and rethrown as a HandleException.
            errorMessage = "Exception: " + ex.toString();
            HandleException e = new HandleException(ex);
            throw e;
        }
    }
}
