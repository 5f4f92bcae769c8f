package app.core;

/**
 * An API call named by its path on the API host: the URL is scheme://host/version + name, with
 * host and version taken from the connection manager when the request runs.
 */
public abstract class ApiRequest2 extends AuthorizedApiRequest {
    private String name;

    public ApiRequest2(int requestType, String name) {
        super(requestType);
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    protected String getBaseUrl() {
        return getScheme() + "://" + connector.getHost() + "/" + connector.getUserAgent() + name;
    }

    protected abstract String getScheme();
}
