package tv.melsadex.adserver.adData.setting.components;

/**
 * Label settings of an ad, read from the ad server response.
 */
public class Label {

    private boolean display;
    private String text;

    public boolean isDisplay() {
        return display;
    }

    public String getText() {
        return text;
    }
}
