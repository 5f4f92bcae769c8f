package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The Google native adapter: its loader is built for the placement, and Google's no fill releases the waiter. */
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

        adapter.prepare(AdManager2.getInstance().getConfig(), AdPreferences.getInstance(), request, placement);
        for (int i = 0; i < 200 && adapter.targetingBuilder == null; i++) {
            Thread.sleep(10);
        }
        TimeoutSemaphore semaphore = new TimeoutSemaphore();
        adapter.load(request, semaphore);
        for (int i = 0; i < 200 && !semaphore.tryAcquire(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            if (i == 199) {
                throw new AssertionError("the waiter was never released");
            }
        }

        assertEquals("Ad failed to load. Error code: 3", adapter.getErrorMessage());
        assertNull(adapter.getAds().get(0));
    }
}
