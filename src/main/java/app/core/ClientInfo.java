package app.core;

/**
 * Facts about this client that go into the ids it sends to the server.
 */
public final class ClientInfo {

    private static final ClientInfo INSTANCE = new ClientInfo();

    /**
     * The platform part of client ids (client ids are "android-" followed by the installation id).
     */
    private static final String CLIENT_PREFIX = "android";

    public static ClientInfo getInstance() {
        return INSTANCE;
    }

    public String getClientPrefix() {
        return CLIENT_PREFIX;
    }

    private ClientInfo() {
    }
}
