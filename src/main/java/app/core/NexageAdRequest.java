/*
 * Builds GET-parameter requests for MRAID ads. The constructor fixes the endpoint, the device and
 * client identity parameters and the format, and the setters add targeting values, with user data
 * under u(...) names. parseBody treats a body containing the NOAD status text as a failure and
 * otherwise wraps it as an AdResponse.
 */
package app.core;

import android.location.Location;
import android.os.Message;

import com.galvidex.adlib.net.base.exceptions.HandleException;

import java.util.List;

public class NexageAdRequest extends BaseAdRequest {

    public NexageAdRequest(String dcn, String ua, String ip, String pos, boolean isPhone) {
        super(2015);

        baseUrl = "http://sampleapp.adserver.example/adServe";

        addParameter("dcn", dcn);
        addParameter("ua", ua);
        addParameter("ip", ip);
        addParameter("pos", pos);

        addParameter("p(format)", "mraid");
        addParameter("mraid", "1");
        addParameter("sdk", "sampleapp");
        int sdValue = AdNetworkHelper.getSdValue();
        // Values above 10 are sent as 0: 12 becomes "0", while 7 stays "7".
        addParameter("sd", "" + (sdValue > 10 ? 0 : sdValue));
    }

    public void setDeviceId(String deviceId) {
        addParameter("d(id24)", deviceId);
    }

    public void setDoNotTrack(boolean isDnt) {
        // ifatrk and dnt always take opposite values: true gives ifatrk 0 and dnt 1, false gives
        // ifatrk 1 and dnt 0.
        if (isDnt) {
            addParameter("ifatrk", "0");
            addParameter("dnt", "1");
        } else {
            addParameter("ifatrk", "1");
            addParameter("dnt", "0");
        }
    }

    public void setCategories(List<String> categories) {
        // Only the first four categories are kept; a list of six sends its first four joined.
        addParameter("cn", AdUtils.joinValues(categories.size() > 4 ? categories.subList(0, 4) : categories));
    }

    public void setVersion(String version) {
        addParameter("v", version);
    }

    @Override
    public void setAge(int age) {
        addParameter("u(age)", "" + age);
    }

    @Override
    public void setGender(int gender) {
        // 1 maps to "M"; every other value maps to "F".
        addParameter("u(gender)", gender == 1 ? "M" : "F");
    }

    @Override
    public void setZip(String zip) {
        addParameter("u(zip)", zip);
    }

    public void setCountry(String country) {
        addParameter("u(country)", country);
    }

    @Override
    public void setLocation(Location location) {
        if (location != null) {
            addParameter("req(loc)", location.getLatitude() + "," + location.getLongitude());
        }
    }

    @Override
    protected void parseBody(String body, Message handlerMessage) throws HandleException {
        // This is a plain substring match on the exact text, single space included; a body that
        // spaces the status differently goes on to become an AdResponse.
        if (body.contains("\"status\": \"NOAD\"")) {
            errorMessage = getErrorDescription() + "NOAD status code";
            throw new HandleException(errorMessage);
        } else {
            handlerMessage.obj = new AdResponse(this, body, body.contains("mraid.js"));
        }
    }

    public void setMode(boolean isTestMode) {
        addParameter("mode", isTestMode ? "test" : "live");
    }
}
