package app.core;

/**
 * The ad network app id and placement ids of one of the app's platforms.
 */
public interface AppIdProvider {

    String getAppId();

    String getPlacementIdA();

    String getPlacementIdB();

    String getPlacementIdC();

    String getPlacementIdD();

    String getPlacementIdE();
}
