/*
 * Drives two Google adapters, native and interstitial, through prepare and load with a placement
 * ID under Robolectric. In each test the failure reaches a waiting semaphore and an error message.
 * The native test waits for targetingBuilder to be set before it loads, and then alternates
 * main-looper idles with short sleeps until the semaphore is released. The interstitial test loads
 * right after prepare, and one idle is enough there.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The Google native and interstitial adapters: Google's no fill releases the waiter with its error code. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "app.core")
public class GoogleAdaptersTest {

    @Test
    public void nativeLoaderIsBuiltAndNoFillReleasesWithTheErrorCode() throws Exception {
        AdRequest request = new AdRequest(AdNetwork.GoogleSdkNative);
        request.setRequestState(new AdRequestState(AdFormat.NATIVE_AD));
        AdPlacementBase placement = new AdPlacementBase(request) {};
        placement.applyPlacementList("ca-app-pub-1/2");
        GoogleNativeAdAdapter adapter = new GoogleNativeAdAdapter();

        adapter.prepare(AdlibManager.getInstance().getConfig(), AdPreferences.getInstance(), request, placement);
        // The test polls targetingBuilder up to 3000 times at 10 ms so that load is called only
        // after prepare has built it.
        for (int i = 0; i < 3000 && adapter.targetingBuilder == null; i++) {
            Thread.sleep(10);
        }
        TimeoutSemaphore semaphore = new TimeoutSemaphore();
        adapter.load(request, semaphore);
        // The loop runs up to 200 rounds and tries the semaphore at the start of each one. Each
        // round idles the main looper and sleeps 10 ms. If round 199 is entered, the semaphore was
        // still not released, so the loop throws instead of falling through to the assertions.
        for (int i = 0; i < 200 && !semaphore.tryAcquire(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            if (i == 199) {
                throw new AssertionError("the waiter was never released");
            }
        }

        // The message holds the numeric code the load failure reported, and the single ad slot
        // stays null.
        assertEquals("Ad failed to load. Error code: 3", adapter.getErrorMessage());
        assertNull(adapter.getAds().get(0));
    }

    @Test
    public void interstitialNoFillIsAnError() {
        AdRequest request = new AdRequest(AdNetwork.GoogleAdExchange);
        // This is a full-screen request on the exchange network, and unlike the native test it has
        // no wait between prepare and load.
        request.setRequestState(new AdRequestState(AdFormat.FULL_SCREEN));
        AdPlacementBase placement = new AdPlacementBase(request) {};
        placement.applyPlacementList("ca-app-pub-1/3");
        StaticInterstitialAd adapter = new StaticInterstitialAd();

        adapter.prepare(AdlibManager.getInstance().getConfig(), AdPreferences.getInstance(), request, placement);
        TimeoutSemaphore semaphore = new TimeoutSemaphore();
        adapter.load(request, semaphore);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(semaphore.tryAcquire());
        // isReady is false because no interstitial is held after the failure, and this adapter's
        // message carries only the code, with no "Ad failed to load" prefix.
        assertFalse(adapter.isReady());
        assertEquals("Error code: 3", adapter.getErrorMessage());
    }
}
