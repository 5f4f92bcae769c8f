package app.core;

/**
 * The application id and key the survey network (Peanut Labs) knows the app by.
 */
public class AppCredentials {
    private final String appId;
    private final String appKey;

    public AppCredentials(String appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }
}
