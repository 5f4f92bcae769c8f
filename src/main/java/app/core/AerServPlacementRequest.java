package app.core;

/**
 * AerServPlacementRequest is an ad request to fetch an AerServ placement advertisement content.
 *
 */
public class AerServPlacementRequest extends AerServBaseRequest {

    /**
     * Constructor.
     *
     * @param placement the placement id of the ad
     */
    public AerServPlacementRequest(String placement) {
        super(2102);
        if (AdPreferences.getInstance().isAdTestMode()) {
            placement = "1000596";
        }
        addParameter("plc", placement);
        addParameter("bundleid", AdlibManager.getInstance().getConfig().getContext().getPackageName());
        addParameter("appdomain", "www.sampleapp.example");
        addParameter("appversion", AdUtils.getAppVersion(AdlibManager.getInstance().getConfig().getContext()));
        String dnt = AdPreferences.getInstance().isLimitAdTrackingEnabled() ? "1" : "0";
        addParameter("dnt", dnt);
    }
}
