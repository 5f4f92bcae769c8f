package app.core;

import android.text.TextUtils;

import com.galvidex.common.store.Preferences;
import com.galvidex.textfree.call.app.TFService;

/**
 * The user's session as the screens see it: logged in or not, the profile, and how the app was last left.
 */
public final class Session {

    private static Session instance;
    private static final Activation ACTIVATION = new Activation();

    /** Whether the session was started (see start()). */
    boolean active;

    private boolean fromResult;
    private boolean leftByUser;

    private Session() {
    }

    public static synchronized Session getInstance() {
        if (instance == null) {
            instance = new Session();
        }
        return instance;
    }

    public static Activation getActivation() {
        return ACTIVATION;
    }

    void start() {
        active = true;
    }

    public ProfileSettings getProfile() {
        return TFService.getTFInstance().getProfile();
    }

    public boolean isLoggedIn() {
        return TFService.getTFInstance().isLogged();
    }

    /**
     * Whether the user registered an account (rather than using the app with a number only).
     */
    public boolean isRegistered() {
        return Preferences.User.Account.isRegistered();
    }

    public void clearCredentials() {
        Preferences.UserAccount.Login.clearPassword();
    }

    /**
     * Forgets who the user is: the profile's number, user name and names.
     */
    public void clearProfile() {
        ProfileSettings profile = getProfile();
        profile.setPhoneNumber(null);
        profile.setUsername(null);
        profile.setFirstName(null);
        profile.setLastName(null);
    }

    /**
     * A screen stopped; fromUserLeaveHint tells whether the user left the app (home, recents).
     */
    public void onActivityStopped(boolean fromUserLeaveHint) {
        leftByUser = fromUserLeaveHint;
    }

    /**
     * Marks that the app went to a screen started for a result (and is not really left).
     */
    public void setFromResult(boolean fromResult) {
        this.fromResult = fromResult;
    }

    public boolean isFromResult() {
        return fromResult;
    }

    /**
     * Whether the app was activated on this device: a user logged in and has not logged out since.
     */
    public static final class Activation {
        public boolean isActivated() {
            return !TextUtils.isEmpty(Preferences.App.Login.getUserId());
        }
    }
}
