/*
 * Assembles the query parameters shared by every AerServ ad request. The constructor sets the
 * server base URL and adds app, device and advertising-identity values read from the AdlibManager
 * config and AdPreferences singletons. The setters add network and targeting values. Subclasses
 * call this constructor with their message code and then add their own parameters.
 */
package app.core;

import android.content.Context;
import android.location.Location;
import android.os.Build;

import java.util.Random;

/**
 * An ad request to fetch an advertisement content from AerServ
 *
 */
public class AerServBaseRequest extends BaseAdRequest {

    public AerServBaseRequest(int what) {
        super(what);

        // Base URL
        baseUrl = "http://ads.aerserv.com/as/";

        // Parameters
        Context activity = AdlibManager.getInstance().getConfig().getContext();
        addParameter("appname", "Sample_Android");
        // Needs the AdlibManager config to already hold a Context, since the package name is read
        // from it here.
        addParameter("siteurl", "https://play.google.com/store/apps/details?id=" + activity.getPackageName());
        // A fresh random int, possibly negative, is drawn for each request built.
        addParameter("cb", String.valueOf(new Random().nextInt()));
        addParameter("adid", AdPreferences.getInstance().getGoogleAdvertisingId());
        addParameter("ip", AdlibManager.getInstance().getAdServerGroup());
        addParameter("make", Build.MANUFACTURER);
        addParameter("model", Build.MODEL);
        addParameter("os", "Android");
        addParameter("osv", Build.VERSION.RELEASE);
        addParameter("ua", AdPreferences.getInstance().getUserAgent());
    }

    public void setWifi(boolean wifi) {
        String network = "network";
        if(wifi) {
            network = "wifi";
        }
        addParameter("network", network);
    }

    @Override
    public void setAge(int age) {
        addParameter("age", String.valueOf(age));
    }

    @Override
    public void setGender(int gender) {
        String g = (gender == 1 ? "male" : "female");
        addParameter("gender", g);
    }

    @Override
    public void setLocation(Location location) {
        // A null location adds neither coordinate.
        if(location != null) {
            addParameter("lat", String.valueOf(location.getLatitude()));
            addParameter("long", String.valueOf(location.getLongitude()));
        }
    }

    @Override
    public void setZip(String zipCode) {
        // Not supported, NOP
    }
}
