/*
 * Performs a VolleyRequest with an Apache HttpClient. It maps the method code to a request type,
 * adds the extra headers, runs the request on the calling thread and packs the status, headers and
 * whole body into a NetworkResponse.
 */
package app.core;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * HttpStack over an Apache HttpClient, for platforms whose HttpURLConnection is not used.
 */
public class HttpClientStack implements HttpStack {

    private final HttpClient client;

    public HttpClientStack(HttpClient client) {
        this.client = client;
    }

    @Override
    public NetworkResponse performRequest(VolleyRequest<?> request, Map<String, String> additionalHeaders)
            throws IOException {
        HttpUriRequest httpRequest;
        // Codes 1, 2 and 3 give POST, PUT and DELETE; any other code, 0 included, sends GET.
        switch (request.getMethod()) {
            case 1:
                httpRequest = new HttpPost(request.getUrl());
                break;
            case 2:
                httpRequest = new HttpPut(request.getUrl());
                break;
            case 3:
                httpRequest = new HttpDelete(request.getUrl());
                break;
            default:
                httpRequest = new HttpGet(request.getUrl());
                break;
        }
        // additionalHeaders must not be null; each entry is added as a header, so names set here
        // are sent alongside any the request already has.
        for (Map.Entry<String, String> header : additionalHeaders.entrySet()) {
            httpRequest.addHeader(header.getKey(), header.getValue());
        }

        HttpResponse response = client.execute(httpRequest);
        // Headers go into a HashMap, so when a name repeats, such as two Set-Cookie lines, the
        // last value wins.
        Map<String, String> headers = new HashMap<String, String>();
        for (Header header : response.getAllHeaders()) {
            headers.put(header.getName(), header.getValue());
        }
        HttpEntity entity = response.getEntity();
        // A response without an entity gives an empty body rather than null; toByteArray reads the
        // whole entity into memory.
        byte[] body = entity != null ? EntityUtils.toByteArray(entity) : new byte[0];
        // Error statuses come back as a normal NetworkResponse; nothing here throws for them.
        return new NetworkResponse(response.getStatusLine().getStatusCode(), body, headers, false);
    }
}
