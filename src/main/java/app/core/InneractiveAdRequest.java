/*
 * Builds query-parameter requests for HTML ads and reads pricing and network details from the
 * response headers. The constructor adds the site id, version and format, plus the publisher
 * option when getPublisherOption returns a non-empty value; subclasses override that method. Most
 * setters add one named parameter. parseBody rejects 204 responses, logs both header values and
 * wraps the body as an AdResponse flagged by whether it references mraid.js.
 */
package app.core;

import android.location.Location;
import android.os.Message;
import android.text.TextUtils;

import com.galvidex.adlib.net.base.exceptions.HandleException;

import java.util.List;

public class InneractiveAdRequest extends BaseAdRequest {
    public InneractiveAdRequest(String siteId) {
        this(2051, siteId);
    }

    protected InneractiveAdRequest(int messageId, String siteId) {
        super(messageId);

        baseUrl = "http://m2m1.inner-active.mobi/simpleM2M/clientRequestEnhancedHtmlAd";

        addParameter("aid", siteId);
        addParameter("v", "Sm2m-2.1.0");
        addParameter("f", "84");
        // getPublisherOption is called during construction, so a subclass override runs before
        // that subclass's own fields are assigned.
        if (!TextUtils.isEmpty(getPublisherOption())) {
            addParameter("po", getPublisherOption());
        }
    }

    protected String getPublisherOption() {
        return "642";
    }

    @Override
    public void setAge(int age) {
        addParameter("a", Integer.toString(age));
    }

    @Override
    public void setGender(int gender) {
        // 1 maps to "m"; every other value, 0 included, maps to "f".
        addParameter("g", gender == 1 ? "m" : "f");
    }

    @Override
    public void setLocation(Location location) {
        if (location != null) {
            // Sends latitude and longitude joined by a comma, for example "40.5,-73.9"; a null
            // location adds nothing.
            addParameter("lg", location.getLatitude() + "," + location.getLongitude());
        }
    }

    @Override
    public void setZip(String zip) {
    }

    public void setAaid(String aaid) {
        addParameter("aaid", aaid);
    }

    public void setNetworkType(String networkType) {
        addParameter("nt", networkType);
    }

    public void setTest(boolean isTest) {
        // false adds nothing, so the test parameter only ever carries "true".
        if (isTest) {
            addParameter("test", Boolean.toString(isTest));
        }
    }

    public void setCampaignId(String cid) {
        addParameter("cid", cid);
    }

    public void setClientIp(String ip) {
        addParameter("cip", ip);
    }

    public void setUserAgent(String ua) {
        addParameter("ua", ua);
    }

    public void setScreenWidth(String width) {
        addParameter("rw", width);
    }

    public void setScreenHeight(String height) {
        addParameter("rh", height);
    }

    @Override
    protected void parseBody(String body, Message handlerMessage) throws HandleException {
        // HTTP 204 means no ad; it fails before the header values are logged.
        if (getStatusCode() == 204) {
            throw new HandleException("Unfilled ad");
        }

        AdlibLogger.getInstance().
                debug(AdlibLogger.LogArea.BASIC, "CPImp header value " + getAccuracy());
        AdlibLogger.getInstance().
                debug(AdlibLogger.LogArea.BASIC, "adBuyer header value " + getPlacement());

        handlerMessage.obj = new AdResponse(this, body, body.contains("mraid.js"));
    }

    @Override
    public float getAccuracy() {
        // NaN is returned when there is no price: the header is missing, has no values or is not a
        // number.
        float result = Float.NaN;

        List<String> headerValues = client.getResponseHeaders().get("X-IA-Pricing-Value");
        // Only the first value of a repeated header is used.
        String headerValue = headerValues != null && !headerValues.isEmpty() ? headerValues.get(0) : null;

        try {
            if (headerValue != null) {
                result = Float.parseFloat(headerValue);
            }
        } catch (NumberFormatException ex) {
            AdlibLogger.getInstance().error(AdlibLogger.LogArea.BASIC, "The received value is not a number");
        }

        return result;
    }

    @Override
    public String getPlacement() {
        String result = null;

        List<String> headerValues = client.getResponseHeaders().get("X-IA-AdNetwork");
        // Returns null when the header is missing or has no values.
        result = headerValues != null && !headerValues.isEmpty() ? headerValues.get(0) : null;

        return result;
    }

    public void setLanguage(String language) {
        this.addParameter("lng", language);
    }

    public void setKeywords(String keyword) {
        this.addParameter("k", keyword);
    }

    public void setBidId(String openRtb) {
        this.addParameter("bid", openRtb);
    }

    public void setIabCategories(String categories) {
        this.addParameter("iabCategories", categories);
    }

    public void setAppName(String appName) {
        this.addParameter("appName", appName);
    }
}
