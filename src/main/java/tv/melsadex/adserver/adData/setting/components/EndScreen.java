package tv.melsadex.adserver.adData.setting.components;

import com.google.gson.annotations.SerializedName;

/**
 * End screen settings of an ad, read from the ad server response. The countdown is in seconds.
 */
public class EndScreen {

    private boolean autoclose;
    private int countdown;
    private Button replayButton;
    private Button callButton;

    public boolean getAutoclose() {
        return autoclose;
    }

    public int getCountdown() {
        return countdown;
    }

    public Button getReplayButton() {
        return replayButton;
    }

    public Button getCallButton() {
        return callButton;
    }

    /**
     * A button of the end screen: its text and, for the call button, its type.
     */
    public static class Button {
        @SerializedName("text")
        public String mText;
        @SerializedName("type")
        public String mType;
    }
}
