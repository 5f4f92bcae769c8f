/*
 * Fetches the given URL and wraps the string outcome in a TaskResult.
 */
package app.core;

public interface UrlRequester {
    TaskResult<String> request(String url);
}
