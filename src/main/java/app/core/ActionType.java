/*
 * Maps each in-app deep-link action to the lowercase text that names it in a link, and records
 * whether that action needs a logged-in user. toString, getText and hasText all work from the same
 * text, so AdlibPlatformConfig.isActionUri can use EnumLookup to turn a link's "action" query
 * value back into a constant.
 */
package app.core;

public enum ActionType implements DeepLinks.LinkAction, EnumLookup.TextMatchable {

    DIALPAD("dialpad"),
    TELL_FRIENDS_NUMBER("tellfriendsnumber"),
    MASS_INVITE("massinvite"),
    GET_PHONE_NUMBER("getphonenumber"),
    BUY_MINUTES("buyminutes"),
    BUY_POINTS("buypoints"),
    OPEN_SETTINGS("settings"),
    OPEN_AUTO_REPLY("autoreply"),
    /**
     * This is the only constant built with the two-argument constructor, so registration is the
     * only action allowed without login; every other constant goes through the one-argument
     * constructor, which passes true.
     */
    OPEN_REGISTRATION("registration", false),
    WATCH_VIDEO("watchvideo"),
    PARTNER_OFFERS("partneroffers"),
    NEW_MESSAGE("newmessage"),
    HELP("help"),
    RATE_US("rateus"),
    COPY_ASSIGNED_NR_TO_CLIPBOARD("copytoclipboard"),
    SUPPORT("support"),
    RINGTONE_PICKER("ringtonepicker"), GET_MINUTES("getminutes"),
    STICKERS("stickers"),
    BSM_CONVERSATION("bsmconversationview"),
    DEVICE_SETTINGS("devicesettings"),
    RESERVE_NUMBER_YEARLY_DIRECT("reservenumber_direct_yearly"),
    RESERVE_NUMBER_YEARLY("reservenumber_yearly");

    /**
     * Set once by the constructor; it is both the link text and the toString value.
     */
    private String action;
    private boolean hasToBeLoggedIn;

    private ActionType(String actionName) {
        this(actionName, true);
    }

    private ActionType(String action, boolean hasToBeLoggedIn) {
        this.action = action;
        this.hasToBeLoggedIn = hasToBeLoggedIn;
    }

    @Override
    public boolean hasToBeLoggedIn() {
        return hasToBeLoggedIn;
    }

    @Override
    public String toString() {
        return action;
    }

    public String getText() {
        return action;
    }

    @Override
    public boolean hasText(String text) {
        return action.equals(text);
    }
}
