/*
 * Builds a JSON POST request for the InMobi ad API. The targeting setters only store values in
 * fields, and configure turns them into the request body through buildRequestJson and
 * populateJson, so every setter must run before configure. Subclasses set position, adSize and
 * responseFormat in their constructors and may override getUrl and populateJson to change the
 * endpoint or add keys. getFallbackUrl returns the same JSON text rather than a URL.
 */
package app.core;

import android.location.Location;

import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * InMobi ad request
 *
 */
public abstract class InMobiBaseRequest extends BaseAdRequest {

    protected final String endpoint = "http://api.w.inmobi.com/showad/v2";
    protected String locale;
    protected String ip, siteId, gender, userAgent;
    protected Location location;
    /**
     * Zero means no age was set, and populateJson then leaves out the yob key.
     */
    protected int yearOfBirth;
    protected String gpid;
    protected String connectionType;
    protected String position;
    protected String adSize;
    protected String responseFormat;

    protected InMobiBaseRequest(int what, String siteId, String ip, String userAgent) {
        super(what);
        this.siteId = siteId;
        this.ip = ip;
        this.userAgent = userAgent;
    }

    @Override
    protected String getUrl() {
        return endpoint;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public void setGpid(String gpid) {
        this.gpid = gpid;
    }

    public void setConnectionType(String connectionType) {
        this.connectionType = connectionType;
    }


    /**
     * Estimates the year of birth by going back age times 365 days (31536000000 ms) from now,
     * ignoring leap days. For 30 years this lands about a week after the same calendar day, so
     * late in December the result can be one year later than expected. Age 0 gives the current
     * year.
     */
    @Override
    public void setAge(int age) {
        // Subtract X years and convert to year of birth (y)
        long realDeal = System.currentTimeMillis() - (31536000000L * age);

        Calendar date = Calendar.getInstance(Locale.getDefault());
        date.setTimeInMillis(realDeal);
        yearOfBirth = date.get(Calendar.YEAR);
    }

    @Override
    public void setGender(int gender) {
        // Only 1 and 2 map to male and female; any other code, including 0, becomes other.
        if(gender == 1) {
            this.gender = "male";
        }
        else if(gender == 2){
            this.gender = "female";
        }
        else {
            this.gender = "other";
        }
    }

    @Override
    public void setLocation(Location location) {
        this.location = location;
    }

    @Override
    public void setZip(String zipCode) {
        // Not supported, NOP
    }

    @Override
    protected String getMethod() {
        return "POST";
    }

    @Override
    public void configure(HttpConnection client) throws Exception {
        super.configure(client);

        client.addHeader("Content-Type", "application/json");

        client.addHeader("x-forwarded-for", ip);

        // The body is rebuilt from the current fields on each configure call.
        JSONObject jsonObject = buildRequestJson();
        String json = jsonObject.toString();
        client.setBody(json.getBytes());

        AdlibLogger.getInstance().debug(getLogArea(), AdMessageNames.describeEvent(getWhat()) + " body data: " + json);
    }

    @Override
    public String getFallbackUrl() {
        JSONObject jsonObject = buildRequestJson();
        String json = jsonObject.toString();
        return json;
    }

    // Build the request body.
    private JSONObject buildRequestJson() {
        // On JSONException the error is logged and recorded, and the partly filled root is still
        // returned and sent.
        JSONObject root = new JSONObject();
        try {
            populateJson(root);
        } catch (JSONException e) {
            errorMessage = "Exception: " + e.toString();
            AdlibLogger.getInstance().logThrowable(getLogArea(), e);
        }
        return root;
    }

    protected void populateJson(JSONObject root) throws JSONException {
        // Site
        JSONObject site = new JSONObject();

        // Impression
        JSONObject imp = new JSONObject();
        JSONArray impArray = new JSONArray();
        JSONObject banner = new JSONObject();

        // Device
        JSONObject device = new JSONObject();
        JSONObject geo = new JSONObject();

        // User
        JSONObject user = new JSONObject();

        // REQUEST IOBJECT
        root.put("responseformat", responseFormat);

        // IMPRESSION IOBJECT
        banner.put("pos", position);
        banner.put("adsize", adSize);
        imp.put("banner", banner);
        imp.put("ads", 1);                // number of ads

        impArray.put(imp);
        root.put("imp", impArray);

        // SITE IOBJECT

        site.put("id", siteId);
        root.put("site", site);

        // Device IObject
        if (location != null) {
            geo.put("lat", location.getLatitude());
            geo.put("lon", location.getLongitude());
            geo.put("accu", 0);
            device.put("geo", geo);
        }

        // org.json put with a null value drops the key, so an unset user agent, IP, locale, gpid
        // or connection type is simply absent.
        device.put("ua", userAgent);
        device.put("ip", ip);
        device.put("locale", locale);
        device.put("gpid", gpid);
        device.put("connectiontype", connectionType);

        // user is attached before it is filled; it is held by reference, so the yob and gender
        // keys added below still appear in the output.
        root.put("user", user);
        root.put("device", device);

        // User IO
        if (yearOfBirth != 0) {
            user.putOpt("yob", yearOfBirth);
        }

        // putOpt skips a null gender, so no gender key is sent when setGender was never called.
        user.putOpt("gender", gender);
    }

}
