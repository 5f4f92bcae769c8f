/*
 * Holds request settings: host and path lists, a token, a start time and a timeout. The
 * constructor takes the timeout in seconds and stores it in milliseconds. Only the hosts can be
 * replaced after construction, and the lists are kept by reference.
 */
package app.core;

import java.util.List;

public class RequestConfig {

    private long startedAt;
    private long timeoutMillis;

    private List<String> paths;
    private List<String> hosts;
    private String token;

    public RequestConfig(List<String> hosts, List<String> paths, String token, long startedAt, long timeoutMillis) {
        this.hosts = hosts;
        this.paths = paths;
        this.token = token;
        this.startedAt = startedAt;

        // convert to millis
        this.timeoutMillis = timeoutMillis * 1000;
    }

    public List<String> getPaths() {
        return paths;
    }

    public List<String> getHosts() {
        return hosts;
    }

    public String getToken() {
        return token;
    }

    public long getStartedAt() {
        // The start time is returned exactly as it was passed in, with no conversion.
        return startedAt;
    }

    public long getTimeoutMillis() {
        return timeoutMillis;
    }

    public void setHosts(List<String> hosts) {
        this.hosts = hosts;
    }
}
