package app.core;

import android.location.Location;
import android.os.Message;
import android.text.TextUtils;

import com.galvidex.adlib.net.base.exceptions.HandleException;

/**
 * AiMatchRequest is an ad request to fetch an ai-match banner advertisement content.
 *
 */
public class AiMatchRequest extends BaseAdRequest {
    protected AiMatchRequest(int what) {
        super(what);
    }

    private StringBuilder query = new StringBuilder();
    private AdType adSize;
    private boolean fullScreen;

    /**
     * Constructor.
     *
     * @param adSize size of the adView. Used to define which host will be used to return content
     * @param fullScreen define if it will an interstitial. Used to define which host will be used to return content
     */
    public AiMatchRequest(AdType adSize, boolean fullScreen) {
        super(2044);
        this.adSize = adSize;
        this.fullScreen = fullScreen;
    }

    /**
     * Append the site parameter to the query
     */
    public void appendSite(String site) {
        query.append("/site=").append(site);
    }

    /**
     * Append the area parameter to the query
     */
    public void appendArea(String area) {
        query.append("/area=").append(area);
    }

    public void appendUdid(String udid) {
        query.append("/udid=").append(udid);
        query.append("/udid_sha1=").append(HashUtil.sha1(udid));
        query.append("/udid_md5=").append(HashUtil.md5(udid));
    }

    /**
     * Append the iab parameter to the query
     *
     * @param iab the iab value, skipped when empty
     */
    public void appendIab(String iab) {
        if (!TextUtils.isEmpty(iab)) {
            query.append("/iab=").append(iab);
        }
    }

    /**
     * Append the keywords parameter to the query
     *
     * @param keywords key word values that will be used to fetch an advertisement content
     */
    public void appendKeywords(String keywords) {
        if (!TextUtils.isEmpty(keywords)) {
            String k = keywords.replace("+", "_");
            query.append("/keywords=").append(k);
        }
    }

    /**
     * Append the user_agent parameter to the query
     *
     * @param userAgent the name, type and version of the calling user agent
     */
    public void appendUserAgent(String userAgent) {
        query.append("/user_agent=").append(HashUtil.urlEncode(userAgent));
    }

    /**
     * Append the ip parameter to the query
     *
     * @param ip the ip address of the client device
     */
    public void appendIp(String ip) {
        query.append("/ip=").append(ip);
    }

    /**
     * Append the age parameter to the query
     *
     * @param age the age of the user
     */
    @Override
    public void setAge(int age) {
        query.append("/age=").append(age);
    }

    /**
     * Append the gender parameter to the query
     *
     * @param gender the gender of the user
     */
    @Override
    public void setGender(int gender) {
        query.append("/gender=").append((1 == gender) ? "m" : "f");
    }

    /**
     * Append the location parameter to the query
     *
     * @param location the location of the user
     */
    @Override
    public void setLocation(Location location) {
        if (location != null) {
            query.append("/latitude=").append(location.getLatitude());
            query.append("/longitude=").append(location.getLongitude());
        }
    }

    /**
     * Append the zip parameter to the query.
     */
    @Override
    public void setZip(String zipCode) {
        if (!TextUtils.isEmpty(zipCode)) {
            query.append("/geo_zip_code_text=").append(zipCode);
        }
    }

    /**
     * Append the size parameter to the query
     */
    public void appendSize(String value) {
        query.append("/size=").append(value);
    }

    /**
     * Append the client OS parameter to the query
     */
    public void appendClientOs(String clientOS) {
        query.append("/client_OS=").append(clientOS);
    }

    /**
     * Append the language parameter to the query
     */
    public void appendLanguage(String language) {
        query.append("/language=").append(language);
    }

    /**
     * Append the device parameter to the query
     */
    public void appendDevice(String device) {
        query.append("/device=").append(device);
    }

    /**
     * Append the carrier parameter to the query
     */
    public void appendCarrier(String carrier) {
        query.append("/carrier=").append(carrier);
    }

    /**
     * Append the adLibVersion parameter to the query.
     */
    public void appendAdLibVersion(String version) {
        query.append("/adLibVersion=").append(version);
    }

    /**
     * Append the viewId parameter to the query
     */
    public void appendViewId(int viewId) {
        query.append("/viewid=").append(String.valueOf(Math.abs(viewId)));
    }

    /**
     * Append the geo_country parameter to the query
     */
    public void appendGeoCountry(String country) {
        query.append("/geo_country=").append(country);
    }

    public void appendDeviceId(String deviceId, boolean deviceIdOptedOut) {
        if(deviceIdOptedOut || TextUtils.isEmpty(deviceId)) {
            query.append("/c9=").append("devid,optout");
        }
        else {
            query.append("/c9=").append("devid," + deviceId);
        }
    }

    public void appendDnt(boolean dnt) {
        String value = dnt ? "1" : "0";
        query.append("/dnt=").append(value);
    }

    /**
     * Define the baseUrl based on the ad size setted to the request
     *
     * @see AdType
     */
    public void buildUrl() {
        String host = "http://crtl.aimatch.com";
        String path = "/exampleads/";
        String subPath;
        if ((adSize == AdType.BANNER || adSize == AdType.RECT) && !fullScreen) {
            subPath = "jserver";
        } else {
            subPath = "hserver";
        }
        baseUrl = host + path + subPath + query.toString();
    }

    @Override
    protected void parseBody(String body, Message msg) throws HandleException {
        if (body.contains("FCID=-4")) {
            errorMessage = "AiMatchRequest: Content contains unfilled flag";
            throw new HandleException(errorMessage);
        }

        msg.obj = new AdResponse(this, body, body.contains("mraid.js"));
    }
}
