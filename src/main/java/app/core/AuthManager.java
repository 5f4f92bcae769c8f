package app.core;

import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;

import com.galvidex.common.store.Preferences;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The connection manager of the API requests: knows the host and version to call, and signs each
 * request for its authorisation level (1 none, 2 application, 4 user; levels combine by bit).
 * The user token comes from an AuthRequest run by fetch/request or from a sign-up's or a sign-in's
 * answer (setSession); state 2 means a user token is
 * held, and reset() drops back to state 1.
 */
public abstract class AuthManager extends ConnectionManager {
    private ApiClientOptions options;
    private String host;
    private String userId;
    private String token;

    public static AuthManager getInstance() {
        return (AuthManager) ConnectionManager.getDefault();
    }

    /**
     * The server address picked on the Servers screen wins over the default host of the options.
     */
    @Override
    protected void setOptions(ApiClientOptions options) {
        this.options = options;
        String serverAddress = Preferences.General.getServerAddress();
        host = TextUtils.isEmpty(serverAddress) ? options.getHost() : serverAddress;
    }

    public String getAppKey() {
        return options.getAppKey();
    }

    public String getUserId() {
        return userId;
    }

    @Override
    public String getHost() {
        return host;
    }

    /**
     * Sets the server address requests go to from now on.
     */
    @Override
    public void setAgent(String agent) {
        host = agent;
    }

    /**
     * The path the API lives under on the host: its version.
     */
    @Override
    public String getUserAgent() {
        return options.getVersion();
    }

    @Override
    public String getVersion() {
        return options.getVersion();
    }

    @Override
    public String getErrorText(int code) {
        return MessageDescriptions.getArg1Description(code);
    }

    @Override
    public EventBus getDetails() {
        return EventBus.getInstance();
    }

    /**
     * Adds the headers of the request's authorisation level; the rest method is read back from the
     * x-rest-method header the request set before.
     */
    @Override
    public void send(Downloader connection, int authLevel, int timeout, boolean retry, boolean streamed) throws Exception {
        String[] restMethod = connection.getHeaders("x-rest-method");
        List<Pair<String, String>> headers = fetchList(connection.getUrl(), restMethod[0], authLevel, timeout, retry, streamed);
        for (Pair<String, String> header : headers) {
            connection.setHeader(header.first, header.second);
        }
    }

    @Override
    public List<Pair<String, String>> fetchList(URL url, String httpMethod, int authLevel, int timeout, boolean retry, boolean streamed) throws Exception {
        List<Pair<String, String>> headers = new ArrayList<>();
        if ((authLevel & 2) != 0) {
            headers.add(new Pair<>("x-app-key", options.getAppKey()));
            headers.add(new Pair<>("x-app-signature", sign(httpMethod + " " + url.getPath())));
        }
        if ((authLevel & 4) != 0 && state == 2) {
            headers.add(new Pair<>("x-user-id", userId));
            headers.add(new Pair<>("x-auth-token", token));
        }
        return headers;
    }

    /**
     * Runs an AuthRequest for the user on this thread. Returns whether it succeeded and, when it
     * did not, the server's error number.
     */
    @Override
    public Pair<Boolean, Integer> request(String profileId, boolean isLogging, boolean isCached) throws Exception {
        String callHash = getStoredCallHash();
        if (TextUtils.isEmpty(callHash)) {
            callHash = getCallHashWithSuffix();
            setStoredCallHash(callHash);
        }
        AuthRequest authRequest = new AuthRequest(profileId, callHash, Preferences.Device.Identity.getDeviceId(),
                Preferences.Device.Identity.getClientId(), Preferences.Device.Identity.getInstallId(),
                Preferences.Device.Identity.getOsVersion(), Preferences.Device.Identity.getDeviceModel(), getVersion());
        Message msg = authRequest.execute();
        if (MessageDescriptions.isError(msg) || !(msg.obj instanceof AuthRequest.AuthResult)) {
            return new Pair<>(false, msg.arg2);
        }
        setSession(profileId, ((AuthRequest.AuthResult) msg.obj).getToken());
        return new Pair<>(true, 0);
    }

    /**
     * Holds the user session a request answered with (an AuthRequest, the sign-up or the sign-in):
     * user-level requests carry it from now on.
     */
    public void setSession(String userId, String token) {
        this.userId = userId;
        this.token = token;
        setState(2);
    }

    @Override
    public void reset() {
        super.reset();
        if (state == 1) {
            userId = null;
            token = null;
        }
    }

    // Hex HMAC-SHA1 of the text under the application secret
    private String sign(String text) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(options.getAppSecret().getBytes("UTF-8"), "HmacSHA1"));
        byte[] digest = mac.doFinal(text.getBytes("UTF-8"));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    public abstract String getStoredCallHash();

    public abstract void setStoredCallHash(String callHash);

    public abstract String getCallHashWithSuffix();

    public abstract String getCallHashVariant(int version);
}
