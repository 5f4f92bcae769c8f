/*
 * Drives the Millennial full-screen adapter through prepare and load, with full-screen logging
 * switched on. It then checks the log lines, the created interstitial, the released semaphore and
 * the error text. The placement list passed to MillennialAdapter supplies both IDs that the logged
 * request carries. Millennial's "No fill" result counts as a failed load: the adapter is not ready
 * and it reports an error message.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.logging.Level;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The Millennial full-screen adapter: the placement and site it requests, and Millennial's no fill. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "app.core")
public class MillennialAdaptersTest {

    @Test
    public void fullScreenRequestsPlacementAndSiteAndNoFillIsAnError() {
        // Logging must be initialised and the FULLSCREEN area enabled before the request, or the
        // log line this test searches for is never written to ShadowLog.
        AdlibLogger.init(RuntimeEnvironment.getApplication(), Level.ALL);
        AdPreferences.getInstance().setLogAreaEnabled(AdlibLogger.LogArea.FULLSCREEN, true);
        AdRequest request = new AdRequest(AdNetwork.MillennialSdkStatic);
        request.setRequestState(new AdRequestState(AdFormat.FULL_SCREEN));
        MillennialAdapter placement = new MillennialAdapter(request);
        // Comma-separated list: the first entry shows up in the log as trackId and the second as
        // appSiteId.
        placement.applyPlacementList("fs-placement,site-42");
        MillennialFullscreenAdapter adapter = new MillennialFullscreenAdapter();

        adapter.prepare(AdlibManager.getInstance().getConfig(), AdPreferences.getInstance(), request, placement);
        TimeoutSemaphore semaphore = new TimeoutSemaphore();
        adapter.load(request, semaphore);
        // Runs the callbacks the adapter posted to the main looper, which is where the load result
        // arrives.
        shadowOf(Looper.getMainLooper()).idle();

        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // The |= keeps the flag true once any single log line carries both values.
            logged |= item.msg.contains("trackId=fs-placement") && item.msg.contains("appSiteId=site-42");
        }
        assertTrue("the request with its placement and site is logged", logged);
        assertNotNull(adapter.interstitialAd);
        // The failed load must still release the semaphore, or a caller waiting on it would block
        // until its timeout.
        assertTrue(semaphore.tryAcquire());
        assertFalse(adapter.isReady());
        assertEquals("[MillennialFullscreenSdkImplementor] Millennial ad failed to load [errorCode=1] [description=No fill]",
                adapter.getErrorMessage());
    }
}
