package app.core;

import java.io.IOException;
import java.util.Map;

/**
 * Runs one HTTP request and returns its status, body and headers, whatever the status.
 */
public interface HttpStack {

    NetworkResponse performRequest(VolleyRequest<?> request, Map<String, String> additionalHeaders)
            throws IOException;
}
