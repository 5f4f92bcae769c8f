/*
 * Probes reachability of mtalk.google.com on port 5228 with a 5000 ms connect timeout and stores
 * the outcome in Preferences.connectivityStatus. A failed or timed-out connect is logged, and the
 * finally block still records the socket's connected state, which is false in that case, before
 * closing it.
 */
package app.core;

import com.galvidex.common.store.Preferences;
import com.galvidex.textfree.call.push.PushNotificationTracker;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.logging.Level;

public class GcmConnectivityCheck implements Runnable {
    final PushNotificationTracker tracker;
    public GcmConnectivityCheck(PushNotificationTracker pushNotificationTracker) {
        this.tracker = pushNotificationTracker;
    }

    @Override
    public void run() {
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress("mtalk.google.com", 5228), 5000);
        } catch (IOException e) {
            AppLogger.getInstance().logStackTrace(Level.SEVERE, e);
        } finally {
            try {
                Preferences.connectivityStatus.status.setConnected(socket.isConnected());
                socket.close();
            } catch (IOException e) {
                AppLogger.getInstance().logStackTrace(Level.SEVERE, e);
            }
        }
    }
}
