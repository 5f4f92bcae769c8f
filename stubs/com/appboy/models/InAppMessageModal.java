// Stand-in for Braze/Appboy's com.appboy.models.InAppMessageModal (a modal in-app message as the SDK delivers it).
package com.appboy.models;

import java.util.List;
import java.util.Map;

/**
 * Every getter returns null here; Braze fills these from the delivered message.
 */
public class InAppMessageModal implements IInAppMessage {
    private Map<String, String> extras;
    private String header;
    private String message;
    private String imageUrl;
    private List<MessageButton> messageButtons;

    public Map<String, String> getExtras() {
        return extras;
    }

    public String getHeader() {
        return header;
    }

    public String getMessage() {
        return message;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public List<MessageButton> getMessageButtons() {
        return messageButtons;
    }

    /** Sends nothing. */
    public void logImpression() {
    }
}
