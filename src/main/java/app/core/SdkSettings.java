package app.core;

/**
 * Settings of the ad SDK shared by its views.
 */
public class SdkSettings {

    /**
     * When set, the countdown views save their own state with the view state.
     */
    public static boolean saveViewState;

    /**
     * Address of the ad server the ad requests go to; set it before an ad is created to use
     * another server.
     */
    public static String adServerUrl = "https://r.melsadex.tv";
}
