package app.core;

import org.json.JSONObject;

/**
 * The two-way channel to an ad's JavaScript: gmsg paths the page sends are handled by registered
 * handlers, and the app calls page functions or raises page events.
 */
public interface JsMessenger {

    void registerHandler(String path, GmsgHandler handler);

    void invokeFunction(String function, JSONObject argument);

    void dispatchEvent(String event, JSONObject data);
}
