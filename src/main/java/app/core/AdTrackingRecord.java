/*
 * Mutable record of one ad click: which ad it belongs to, the click and final URLs, whether and
 * where the user left the app, landing-page latency and error details, and a few timing values.
 * The constructor fixes adn, adId and adUdid, and every other field starts at null, 0 or false
 * until its setter is called. Because it implements Serializable and holds only Strings and
 * primitives, the whole record can be written with Java serialization, for example into an Intent
 * or Bundle.
 */
package app.core;

import java.io.Serializable;

/**
 * Holds data for tracking ad clicks.
 */
public class AdTrackingRecord implements Serializable {

    /**
     * adn and adId come from the constructor but can still be replaced later through their
     * setters.
     */
    private String adn;
    private String adId;
    private String clickUrl;
    private String finalUrl;
    /**
     * Exposed through isClickReport() and setClickReport(), so the setter name drops the is prefix
     * of the field.
     */
    private boolean isClickReport;
    private String leaveAppDestination;
    /**
     * closeLatency, landingLatency and enterAdLibBrowser are plain longs that the record never
     * computes or converts; it keeps whatever value the caller stores.
     */
    private long closeLatency;
    private boolean leaveApp;
    private long landingLatency;
    /**
     * The three landingError fields are set independently, and a landingErrorCode of 0 looks the
     * same as one that was never set.
     */
    private String landingErrorDomain;
    private int landingErrorCode;
    private String landingErrorStr;
    private boolean landingDisplayed;
    private long enterAdLibBrowser;
    /**
     * adUdid has a getter but no setter, so it keeps its constructor value for the life of the
     * record.
     */
    private int adUdid;

    public AdTrackingRecord(String adn, String adId, int adUdid) {
        this.adn = adn;
        this.adId = adId;
        this.adUdid = adUdid;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }

    public String getFinalUrl() {
        return finalUrl;
    }

    public void setFinalUrl(String finalUrl) {
        this.finalUrl = finalUrl;
    }

    public String getLeaveAppDestination() {
        return leaveAppDestination;
    }

    public void setLeaveAppDestination(String leaveAppDestination) {
        this.leaveAppDestination = leaveAppDestination;
    }

    public String getLandingErrorDomain() {
        return landingErrorDomain;
    }

    public void setLandingErrorDomain(String landingErrorDomain) {
        this.landingErrorDomain = landingErrorDomain;
    }

    public int getLandingErrorCode() {
        return landingErrorCode;
    }

    public void setLandingErrorCode(int landingErrorCode) {
        this.landingErrorCode = landingErrorCode;
    }

    public String getLandingErrorStr() {
        return landingErrorStr;
    }

    public void setLandingErrorStr(String landingErrorStr) {
        this.landingErrorStr = landingErrorStr;
    }

    public boolean isLeaveApp() {
        return leaveApp;
    }

    public void setLeaveApp(boolean leaveApp) {
        this.leaveApp = leaveApp;
    }

    public boolean isLandingDisplayed() {
        return landingDisplayed;
    }

    public void setLandingDisplayed(boolean landingDisplayed) {
        this.landingDisplayed = landingDisplayed;
    }

    public long getCloseLatency() {
        return closeLatency;
    }

    public void setCloseLatency(long closeLatency) {
        this.closeLatency = closeLatency;
    }

    public long getLandingLatency() {
        return landingLatency;
    }

    public void setLandingLatency(long landingLatency) {
        this.landingLatency = landingLatency;
    }

    public long getEnterAdLibBrowser() {
        return enterAdLibBrowser;
    }

    public void setEnterAdLibBrowser(long enterAdLibBrowser) {
        this.enterAdLibBrowser = enterAdLibBrowser;
    }

    public String getAdn() {
        return adn;
    }

    public void setAdn(String adn) {
        this.adn = adn;
    }

    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public boolean isClickReport() {
        return isClickReport;
    }

    public void setClickReport(boolean isClickReport) {
        this.isClickReport = isClickReport;
    }

    public int getAdUdid() {
        return adUdid;
    }

}
