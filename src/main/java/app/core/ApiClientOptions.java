package app.core;

/**
 * What the connection manager is set up with at start: the application's key and secret, the
 * default API host and the API version.
 */
public class ApiClientOptions {
    private final String appKey;
    private final String appSecret;
    private final String host;
    private final String version;

    public ApiClientOptions(String appKey, String appSecret, String host, String version) {
        this.appKey = appKey;
        this.appSecret = appSecret;
        this.host = host;
        this.version = version;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public String getHost() {
        return host;
    }

    public String getVersion() {
        return version;
    }
}
