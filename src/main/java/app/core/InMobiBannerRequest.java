package app.core;

import android.os.Message;

import com.galvidex.adlib.net.base.exceptions.HandleException;

/**
 * InMobi Banner ad request
 *
 */
public class InMobiBannerRequest extends InMobiBaseRequest {
    public InMobiBannerRequest(String siteId, String ip, String userAgent) {
        super(2082, siteId, ip, userAgent);
        position = "bottom";
        adSize = "15";
        responseFormat = "native";
    }

    @Override
    protected void parseBody(String body, Message msg) throws HandleException {

        // The raw body is passed on as is.
        msg.obj = body;
    }
}
