/*
 * Runs the Flurry native adapter through prepare and load for one placement. Prepare's work is
 * seen only through the log, so logging is switched on and the test polls ShadowLog for the
 * request line carrying the ad space. Load is then given a semaphore, and idling the main looper
 * delivers Flurry's result. The test asserts that the waiter was released, that the ad slot is
 * empty and that the adapter holds the formatted error.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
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

/** The Flurry native adapter: the request it builds and how it takes Flurry's no fill. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "app.core")
public class FlurryAdaptersTest {

    @Test
    public void nativeAdRequestsItsAdSpaceAndNoFillReleasesWithTheError() throws Exception {
        AdRequest request = new AdRequest(AdNetwork.Flurry);
        request.setRequestState(new AdRequestState(AdFormat.NATIVE_AD));
        AdPlacementBase placement = new AdPlacementBase(request) {};
        // The placement list is comma-separated, and the logged request is expected to carry only
        // the first entry, inbox-space, as its adSpace.
        placement.applyPlacementList("inbox-space,unused");
        FlurryNativeAdAdapter adapter = new FlurryNativeAdAdapter();
        // Logging at every level with the INA area enabled is needed because the request is
        // observed only through ShadowLog.
        AdlibLogger.init(RuntimeEnvironment.getApplication(), Level.ALL);
        AdPreferences.getInstance().setLogAreaEnabled(AdlibLogger.LogArea.INA, true);

        adapter.prepare(AdlibManager.getInstance().getConfig(), AdPreferences.getInstance(), request, placement);
        // the load task creates the ad, logs the request, then attaches the listener: wait for its log
        boolean logged = false;
        // The loop polls up to 3000 times at 10 ms for any log message that contains both
        // "request" and "adSpace=inbox-space", and the assert below fails if none appears.
        for (int i = 0; i < 3000 && !logged; i++) {
            Thread.sleep(10);
            for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
                logged |= item.msg.contains("request") && item.msg.contains("adSpace=inbox-space");
            }
        }
        assertTrue("the request with its ad space is logged", logged);
        TimeoutSemaphore semaphore = new TimeoutSemaphore();
        adapter.load(request, semaphore);
        // Idling the main looper runs the callbacks posted to it, which is how the failure result
        // reaches the adapter before the asserts.
        shadowOf(Looper.getMainLooper()).idle();

        // tryAcquire succeeds only if load released the semaphore; slot 0 of getAds is null, and
        // the message combines the error type and code.
        assertTrue(semaphore.tryAcquire());
        assertNull(adapter.getAds().get(0));
        assertEquals("Error type: FETCH. Error code: 1", adapter.getErrorMessage());
    }
}
