package tv.melsadex.adserver.adData.setting.components;

/**
 * Close button settings of an ad, read from the ad server response.
 */
public class CloseButton {

    private boolean display;

    public boolean isDisplay() {
        return display;
    }
}
