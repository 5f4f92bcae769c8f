package tv.melsadex.adserver.adData.setting.components;

/**
 * Brand logo settings of an ad, read from the ad server response.
 */
public class BrandLogo {

    private boolean display;

    public boolean isDisplay() {
        return display;
    }
}
