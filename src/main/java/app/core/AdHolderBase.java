package app.core;

/**
 * A loaded full-screen or video ad kept until it is shown.
 */
public interface AdHolderBase {

    AdRequest getRequest();

    boolean isReady();

    boolean isExpired();

    void show();
}
