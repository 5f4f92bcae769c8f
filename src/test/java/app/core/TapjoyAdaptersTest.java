/*
 * Tests the Tapjoy placement adapter's wait for the Tapjoy SDK. Before each test, sdksAtStart()
 * replaces AdlibManager's lifecycle handler with a fresh one, and start() prepares and loads a
 * full-screen TapJoy request with a semaphore. Registering TapJoy on the handler and then idling
 * the main looper creates the placement; its no-content result releases the semaphore and becomes
 * the error message. Calling stopMinutes() instead releases the semaphore at once, without any
 * placement being created.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The Tapjoy placement adapter: it waits for the Tapjoy SDK to be registered, then requests the
 * platform's placement; Tapjoy's "no content" and minutes stopping both release the waiter.
 * Each test starts as the app does, no network registered and minutes neither started nor stopped.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "app.core")
public class TapjoyAdaptersTest {

    /**
     * A new request, request state, adapter and placement are made on each call; the caller keeps
     * the semaphore to watch for its release.
     */
    private static TapjoyPlacementAdapter start(TimeoutSemaphore semaphore) {
        AdRequest request = new AdRequest(AdNetwork.TapJoy);
        request.setRequestState(new AdRequestState(AdFormat.FULL_SCREEN));
        TapjoyPlacementAdapter adapter = new TapjoyPlacementAdapter();
        adapter.prepare(AdlibManager.getInstance().getConfig(), AdPreferences.getInstance(), request,
                new AdPlacementBase(request) {});
        adapter.load(request, semaphore);
        return adapter;
    }

    /**
     * Writes a new LifecycleHandler into the private singleton field through reflection, so no SDK
     * registered by an earlier test carries over. Returning the handler via the getter assumes the
     * getter returns that same field.
     */
    private static LifecycleHandler sdksAtStart() throws Exception {
        Field handler = AdlibManager.class.getDeclaredField("lifecycleHandler");
        handler.setAccessible(true);
        handler.set(AdlibManager.getInstance(), new LifecycleHandler());
        return AdlibManager.getInstance().getLifecycleHandler();
    }

    @Test
    public void placementIsRequestedOnceTheSdkIsRegisteredAndNoContentIsAnError() throws Exception {
        LifecycleHandler sdks = sdksAtStart();
        TimeoutSemaphore semaphore = new TimeoutSemaphore();
        TapjoyPlacementAdapter adapter = start(semaphore);
        // Even after the queued work runs, nothing happens yet, because TapJoy is not registered.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("no placement before the SDK is ready", adapter.placement);
        assertFalse(semaphore.tryAcquire());

        sdks.register(AdNetwork.TapJoy);
        // Registration queues the placement request on the main looper, so the looper is idled
        // before checking.
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(adapter.placement);
        assertTrue(semaphore.tryAcquire());
        assertFalse(adapter.isReady());
        assertEquals("TJError: No content available", adapter.getErrorMessage());
    }

    @Test
    public void stoppingMinutesReleasesAWaitingPlacement() throws Exception {
        LifecycleHandler sdks = sdksAtStart();
        TimeoutSemaphore semaphore = new TimeoutSemaphore();
        TapjoyPlacementAdapter adapter = start(semaphore);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(semaphore.tryAcquire());

        // No looper idle follows, so the release is expected to happen synchronously inside
        // stopMinutes().
        sdks.stopMinutes();

        assertTrue(semaphore.tryAcquire());
        assertNull(adapter.placement);
    }
}
