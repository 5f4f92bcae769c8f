package app.core;

import android.net.Uri;

import java.util.List;

/**
 * Destinations of links that are not action links: the uri's host names the destination
 * (e.g. "<scheme>://conversation/<address>"), the last path segment the address.
 */
public enum DeepLinkDestination implements DeepLinks.LinkAction {
    NEW_MESSAGE("newmessage"),
    NEW_CALL("newcall"),
    ADDRESSED_CONVERSATION("conversation"),
    INIT_CALL("call");

    private final String host;

    DeepLinkDestination(String host) {
        this.host = host;
    }

    @Override
    public boolean hasToBeLoggedIn() {
        return true;
    }

    /**
     * The destination the uri's host names, or null.
     */
    public static DeepLinkDestination fromUri(Uri uri) {
        String host = uri.getHost();
        for (DeepLinkDestination destination : values()) {
            if (destination.host.equalsIgnoreCase(host)) {
                return destination;
            }
        }
        return null;
    }

    /**
     * The address the link points at: its last path segment, or the scheme-specific part of an opaque uri
     * (sip:, tel:).
     */
    public static String getConversationAddressFromUri(Uri uri) {
        if (uri == null) {
            return null;
        }
        if (uri.isOpaque()) {
            return uri.getSchemeSpecificPart();
        }
        List<String> segments = uri.getPathSegments();
        return segments.isEmpty() ? null : segments.get(segments.size() - 1);
    }
}
