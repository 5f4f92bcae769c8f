/*
 * Describes a backend endpoint: its host, base path, and the headers each request should carry.
 */
package app.core;

import android.util.Pair;

import java.net.URL;
import java.util.List;

public interface ApiEndpoint {
    String getPath();
    String getHost();
    List<Pair<String, String>> fetchHeaders(URL url, String restMethod, int authLevel, boolean retry) throws Exception;
}
