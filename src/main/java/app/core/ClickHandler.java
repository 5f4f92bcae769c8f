package app.core;

/**
 * A store from which keys are removed one by one.
 */
interface ClickHandler {

    void clearKey(String key);
}
