package app.core;

import java.util.Map;

/**
 * Handles one gmsg path that an ad's JavaScript sends to the app, with the message parameters.
 */
public interface GmsgHandler {
    void handle(AdWebView adWebView, Map<String, String> map);
}
