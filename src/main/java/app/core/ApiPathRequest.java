package app.core;

/** Requests having path to the endpoint server root URL as an URL component */
public abstract class ApiPathRequest extends EndpointJsonRequest {
    protected String path;

    protected ApiPathRequest(final int what, final String path) {
        super(what);
        this.path = path;
    }

    protected String getPath() {
        return path;
    }

    @Override
    protected String getUrl() {
        return getScheme() + "://" + endpoint.getHost() + "/" + endpoint.getPath() + getPath();
    }

    protected abstract String getScheme();
}
