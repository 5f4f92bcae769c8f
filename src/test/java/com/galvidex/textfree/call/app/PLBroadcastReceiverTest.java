/*
 * Sends connectivity, phone-state, locale and boot broadcasts to the application and checks what
 * comes out on the event bus. One callback records each event code with its payload in a map it
 * shares with the test thread. The test then pumps the main looper until three codes have arrived
 * or the wait runs out. Last, it checks the count and the payloads of the connectivity and ringing
 * events.
 */
package com.galvidex.textfree.call.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Message;
import android.telephony.TelephonyManager;

import app.core.Request;
import app.core.EventBus;
import app.core.RequestCallback;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The app's broadcast receiver (P8): connectivity, phone state and locale changes go out on the event bus. */
@RunWith(RobolectricTestRunner.class)
public class PLBroadcastReceiverTest {

  @Test
  public void systemBroadcastsReachTheBus() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    final Map<Integer, Object> seen = new HashMap<Integer, Object>();
    RequestCallback listener = new RequestCallback() {
      @Override
      public void onRequestCompleted(Request req, Message msg) {
        // The map is locked on itself here and in the final check. A repeated code overwrites its
        // earlier payload, so the size counts distinct codes.
        synchronized (seen) {
          seen.put(msg.what, msg.obj);
        }
      }
    };
    // Only these three codes reach the map. The boot broadcast must therefore add nothing beyond
    // them, since the check below expects exactly three.
    EventBus.getInstance().register(1049, listener);
    EventBus.getInstance().register(2068, listener);
    EventBus.getInstance().register(2088, listener);

    // With no active network, the connectivity broadcast reports a lost connection, which is why
    // code 1049 must carry FALSE.
    shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    Intent ringing = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
    ringing.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING);
    ringing.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "4155550199");
    app.sendBroadcast(ringing);
    app.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
    app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
    // At most 30 rounds of 50 ms plus a main-looper idle, about 1.5 s in all. The loop stops early
    // once three codes are in.
    for (int i = 0; i < 30 && seen.size() < 3; i++) {
      Thread.sleep(50);
      ShadowLooper.idleMainLooper();
    }
    synchronized (seen) {
      // The map's contents form the failure message, so a miss shows which codes did arrive.
      assertEquals(seen.toString(), 3, seen.size());
      assertEquals("connection lost", Boolean.FALSE, seen.get(1049));
      assertEquals(TelephonyManager.EXTRA_STATE_RINGING, seen.get(2068));
    }
  }
}
