package app.core;

/**
 * Account-wide state that lives outside the app's preference stores and follows the user's
 * login state.
 */
public class AccountSession {

    public static void onLoggedIn() {
        AppLogger.getInstance().info("AccountSession: logged in");
    }

    /**
     * A/B options saved for tracking belong to the account that was logged in; they are dropped
     * with it.
     */
    public static void onLoggedOut() {
        AppLogger.getInstance().info("AccountSession: logged out");
        AbTestManager.getInstance().clearSavedAbTests();
    }
}
