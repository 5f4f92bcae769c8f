/*
 * Builds the parameters for an ad auction request and hands the response body back unparsed. The
 * constructor always adds the inventory key, app package name, user agent, OS string and a fixed
 * vertical orientation. The setters add optional targeting fields, and parseBody puts the body
 * text in the message's obj for whoever handles the result.
 */
package app.core;

import android.location.Location;
import android.os.Build;
import android.os.Message;

import com.galvidex.adlib.net.base.exceptions.HandleException;

public class AuctionRequest extends BaseAdRequest {

    public AuctionRequest(String key) {
        // Uses message code 2103 when the caller gives no code.
        this(2103, key);
    }

    public AuctionRequest(int msgWhat, String key) {
        super(msgWhat);

        addParameter("inv_code", key);
        addParameter("appid", AdlibManager.getInstance().getConfig().getContext().getPackageName());
        addParameter("ua", AdPreferences.getInstance().getUserAgent());
        addParameter("os", "android " + Build.VERSION.RELEASE);
        addParameter("orientation", "v");
    }

    @Override
    protected String getUrl() {
        return "http://tlx.3lift.com/mj/auction";
    }

    @Override
    public void setAge(int age) {
        addParameter("age", String.valueOf(age));
    }

    @Override
    public void setGender(int gender) {
        // Only 1 is sent as "m"; every other value, including 0, is sent as "f".
        if (gender == 1) {
            addParameter("gender", "m");
        } else {
            addParameter("gender", "f");
        }
    }

    public void setAdvertisingId(String aaid) {
        addParameter("aaid", aaid);
    }

    @Override
    public void setZip(String zip) {
        // zip is not sent with this request
    }

    @Override
    public void setLocation(Location location) {
        // A null location adds nothing; otherwise "loc" is "latitude,longitude" in decimal
        // degrees, for example "40.7,-74.0".
        if (location != null) {
            addParameter("loc", location.getLatitude() + "," + location.getLongitude());
        }
    }

    public void setIp(String ip) {
        addParameter("ip", ip);
    }

    public void setTestMode(boolean isTestMode) {
        // False adds no parameter at all rather than sending "false".
        if (isTestMode) {
            addParameter("test", "true");
        }
    }

    @Override
    protected void parseBody(String body, Message message) throws HandleException {
        message.obj = body;
    }
}
