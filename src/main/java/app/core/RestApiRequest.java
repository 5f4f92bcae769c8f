package app.core;

/**
 * An API call named by its path on the API host: the URL is scheme://host/version + path, with
 * host and version taken from the connection manager when the request runs.
 */
public abstract class RestApiRequest extends AuthorizedApiRequest {
    protected String path;

    public RestApiRequest(int requestType, String path) {
        super(requestType);
        this.path = path;
    }

    public String getName() {
        return path;
    }

    @Override
    protected String getBaseUrl() {
        return getScheme() + "://" + connector.getHost() + "/" + connector.getUserAgent() + path;
    }

    protected abstract String getScheme();
}
