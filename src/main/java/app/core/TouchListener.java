package app.core;

/**
 * Hears the user's touches on the ad view and the scrolling of the view that holds it.
 */
public interface TouchListener {

    void onClick();

    void onScrollChanged();
}
