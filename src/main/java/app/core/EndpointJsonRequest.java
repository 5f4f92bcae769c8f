/*
 * Adds an API endpoint to JSON requests. Redirects are followed only for one fixed host. Before
 * the payload is set, prepareClient logs the authorisation level and adds the headers that the
 * configured endpoint returns for this URL, REST method, level and retry flag.
 */
package app.core;

import android.util.Pair;

import java.util.List;

public abstract class EndpointJsonRequest extends JsonRequest {
    protected ApiEndpoint endpoint;

    public EndpointJsonRequest(final int what, final ApiEndpoint endpoint) {
        super(what);
        this.endpoint = endpoint;
    }

    public EndpointJsonRequest(final int what) {
        // The endpoint is taken from AdlibManager's config when the request is built.
        this(what, AdlibManager.getInstance().getConfig().getApiEndpoint());
    }

    @Override
    protected boolean shouldFollowRedirects() {
        // For any other host, redirects are not followed.
        return endpoint.getHost().equals("api.backend.example");
    }

    @Override
    protected void prepareClient(final HttpConnection client) throws Exception {

        if (shouldLogAuth()) {
            String level;
            // Levels 1, 2 and 4 have names; any other value, such as 6, is logged as a combined
            // level.
            switch (getAuthLevel()) {
                case 1:
                    level = "none";
                    break;
                case 2:
                    level = "application";
                    break;
                case 4:
                    level = "user";
                    break;
                default:
                    level = "combined authorisation level: " + getAuthLevel();
                    break;
            }
            AdlibLogger.getInstance().debug(getLogArea(), AdMessageNames.describeEvent(getWhat()) + " Authorisation Level: " + level);
        }

        // Reads x-rest-method back from the client; JsonRequest.configure adds it before calling
        // prepareClient. A null header list adds nothing.
        final List<Pair<String, String>> headers = AdlibManager.getInstance().getConfig().getApiEndpoint().fetchHeaders(
                client.getUrl(), client.getHeaderValues("x-rest-method")[0], getAuthLevel(), shouldRetry());
        if (headers != null) {
            for (final Pair<String, String> header : headers) {
                client.addHeader(header.first, header.second);
            }
        }
    }

    @Override
    public void enqueue() {
        // Submits without setting state 100, unlike BaseTask.enqueue.
        RequestDispatcher.getInstance().submit(this);
    }

    public boolean shouldLogAuth() {
        return true;
    }

    protected abstract int getAuthLevel();
}
