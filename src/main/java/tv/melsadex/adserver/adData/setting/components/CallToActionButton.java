package tv.melsadex.adserver.adData.setting.components;

/**
 * Call to action button settings of an ad, read from the ad server response. The countdown is in
 * seconds.
 */
public class CallToActionButton {

    private boolean display;
    private int countdown;
    private String text;

    public boolean isDisplay() {
        return display;
    }

    public int getCountdown() {
        return countdown;
    }

    public String getText() {
        return text;
    }
}
