/*
 * Maps app screens to readable labels. Each constant pairs a simple class name, used for lookup by
 * fromString, with a display name that toString returns.
 */
package app.core;

import android.text.TextUtils;

public enum ActivityScreen {
    INBOX("InboxActivity", "Inbox"),
    CONVERSATION("ConversationActivity", "Conversation view"),
    BSM_CONVERSATION("AdvertisementConversationActivity", "Conversation view"),
    FAVORITES("MainScreen", "Favorites"),
    GET_MINUTES("GetMinutes", "Get Minutes"),
    VOICEMAIL_TRANSCRIPT("VoicemailTranscriptActivity", "Voicemail Transcript"),
    SETTINGS("Options", "Settings"),
    MANAGE_GREETINGS("ManageItemsActivity", "Manage Greetings"),
    HELP("HelpActivity", "Help"),
    CONTACTS("SearchContacts", "Contacts"),
    CONTACT_DETAILS("ContactDetailsActivity", "Contact Details");
    
    private String displayName;
    private String simpleClassName;

    /**
     * Argument order is class name first, display name second, which is the reverse of the field
     * declarations above.
     */
    private ActivityScreen(String simpleClassName, String displayName) {
        this.simpleClassName = simpleClassName;
        this.displayName = displayName;
    }

    public String getSimpleClassName() {
        return this.simpleClassName;
    }

    /**
     * Returns the display label, so CONVERSATION and BSM_CONVERSATION print the same text,
     * "Conversation view".
     */
    public String toString() {
        return this.displayName;
    }

    /**
     * Matches by simple class name, not display name, so "Options" yields SETTINGS while
     * "Settings" yields null; null or unknown input also returns null.
     */
    public static ActivityScreen fromString(String str) {
        for (ActivityScreen activityScreen : values()) {
            if (activityScreen != null && !TextUtils.isEmpty(activityScreen.getSimpleClassName()) && activityScreen.getSimpleClassName().equals(str)) {
                return activityScreen;
            }
        }
        return null;
    }
}
