/*
 * Holds one process-wide default connection manager and defines what a concrete manager must
 * supply: sending through a Downloader, request results as a flag and integer pair, header lists,
 * user agent, host, version, error texts and an event bus. A default can be installed with
 * setDefault. Otherwise getDefault looks up a class and a static no-argument method, whose names
 * are built by decodeString from keyBytes, and stores the object that method returns. initialize
 * forwards options to whichever default is found. Instances also carry a small integer state that
 * reset moves from 2 back to 1.
 */
package app.core;

import android.util.Pair;

import java.net.URL;
import java.util.List;

public abstract class ConnectionManager {
    private static final byte[] keyBytes = {125, 48, 38, -86, -8, 60, -59, -16, -9};
    private static int stateA = 254;
    private static int stateB = 0;
    private static int stateC = 1;
    /**
     * Shared by all callers. setDefault never replaces it once it is set, and nothing shown here
     * clears it.
     */
    private static ConnectionManager defaultManager;
    /**
     * Becomes true only after the reflective lookup returns. If the lookup throws, it stays false
     * and the next call tries again.
     */
    private static boolean initialized;
    protected int state = 1;

    // Loads the default implementation reflectively on first use
    public static ConnectionManager getDefault() {
        if (!initialized && defaultManager == null) {
            try {
                // Both names come from decodeString called with different arguments. The method is
                // invoked with a null target, so it must be static and take no arguments. Any
                // reflection failure, such as a missing class or method, is wrapped in
                // RuntimeException.
                defaultManager = (ConnectionManager) Class.forName(decodeString((short) 0, (byte) 1, (byte) 0).intern())
                        .getMethod(decodeString((short) 1, (byte) 0, (byte) 1).intern()).invoke(null);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }

            initialized = true;
            int counter = stateB + 57;
            stateC = counter % 128;

            if (counter % 2 == 0 && defaultManager == null) {
                throw new IllegalStateException("Default Connection Manager not set !");
            }
        }
        // If the reflective method returned null, the call ends in IllegalStateException. Because
        // initialized is then true, the lookup is not repeated, and only setDefault can still
        // supply a manager.
        if (defaultManager != null) {
            return defaultManager;
        }
        stateB = (stateC + 1) % 128;
        throw new IllegalStateException("Default Connection Manager not set !");
    }

    /**
     * Only the first non-null manager is kept; getDefault runs its lookup only when none was set here.
     */
    public static void setDefault(ConnectionManager manager) {
        if (defaultManager == null) {
            defaultManager = manager;
        }
    }

    /**
     * Hands the start-up options to the default manager.
     */
    public static void initialize(ApiClientOptions options) {
        // Throws RuntimeException or IllegalStateException from getDefault when no manager can be
        // obtained.
        getDefault().setOptions(options);
    }

    protected abstract void setOptions(ApiClientOptions options);

    /**
     * Only state 2 is changed, back to 1; any other state is left as it is.
     */
    public void reset() {
        switch (state) {
            case 2:
                setState(1);
                break;
            default:
                return;
        }
    }

    public abstract void send(Downloader connection, int connectTimeout, int readTimeout, boolean logHeaders, boolean isLogging) throws Exception;

    /**
     * A fetch is a request with isCached set to false.
     */
    public Pair<Boolean, Integer> fetch(String url, boolean isLogging) throws Exception {
        return request(url, isLogging, false);
    }

    public abstract Pair<Boolean, Integer> request(String baseUrl, boolean isLogging, boolean isCached) throws Exception;

    public abstract List<Pair<String, String>> fetchList(URL url, String body, int connectTimeout, int readTimeout, boolean isSecure, boolean isLogging) throws Exception;

    public abstract String getUserAgent();

    public abstract void setAgent(String agent);

    public abstract String getHost();

    public abstract String getVersion();

    protected void setState(int state) {
        this.state = state;
    }

    public abstract String getErrorText(int code);

    public abstract EventBus getDetails();

    // Decodes an obfuscated string from keyBytes
    private static String decodeString(short lengthCode, byte initialCode, byte indexCode) {
        // Output length is 5 - lengthCode * 3 and reading starts at keyBytes index 5 - indexCode.
        // The first byte is initialCode * 9 + 103, and each later byte is the previous one minus
        // the next key byte minus 6.
        int sourceIndex = 5 - indexCode;
        int resultIndex = 0;
        byte[] valueArray = keyBytes;
        int value = initialCode * 9 + 103;
        int resultLength = 5 - lengthCode * 3;
        byte[] resultArray = new byte[resultLength];
        int previous = 0;
        int delta = 0;
        boolean advance;
        if (valueArray == null) {
            previous = value;
            delta = resultLength;
            int counter = stateB + 93;
            stateC = counter % 128;
            if (counter % 2 == 0) {
                sourceIndex++;
                value = previous + -delta - 6;
                advance = false;
            } else {
                advance = true;
            }
        } else {
            advance = false;
        }

        while (true) {
            if (advance) {
                sourceIndex++;
                value = previous + -delta - 6;
                int counter = stateC + 117;
                stateB = counter % 128;
            }

            resultArray[resultIndex++] = (byte) value;
            if (resultIndex == resultLength) {
                // The hibyte String constructor with 0 turns each byte into one char equal to the
                // byte's unsigned value.
                return new String(resultArray, 0);
            }

            previous = value;
            delta = valueArray[sourceIndex];
            int counter = stateB + 83;
            stateC = counter % 128;
            advance = true;
        }
    }
}
