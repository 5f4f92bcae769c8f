/*
 * Checks that app start-up queues a start request for the watch service, then runs that service
 * from the same intent. It confirms the service asks not to be restarted and stops itself once its
 * task is removed.
 */
package com.galvidex.textfree.call.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** App-killed cleanup (P9): the start runs the watch service, which stops itself when the task is swiped away. */
@RunWith(RobolectricTestRunner.class)
public class OnClearFromRecentServiceTest {

  @Test
  public void startedWithTheAppAndStopsWhenTheTaskIsRemoved() {
    Application app = RuntimeEnvironment.getApplication();
    Intent started = null;
    // Drains every start request queued on the application, keeping the last one aimed at this
    // service, so other services started at launch are skipped.
    for (Intent next = shadowOf(app).getNextStartedService(); next != null; next = shadowOf(app).getNextStartedService()) {
      if (next.getComponent() != null && OnClearFromRecentService.class.getName().equals(next.getComponent().getClassName())) {
        started = next;
      }
    }
    assertTrue("the start did not run the service", started != null);

    // The service is built from the intent the app queued, so it sees exactly what the app sent.
    ServiceController<OnClearFromRecentService> controller = Robolectric.buildService(OnClearFromRecentService.class, started);
    OnClearFromRecentService service = controller.create().get();
    // START_NOT_STICKY means Android does not recreate the service after killing it; startId 1
    // marks this as its first start.
    assertEquals(android.app.Service.START_NOT_STICKY, service.onStartCommand(started, 0, 1));
    service.onTaskRemoved(new Intent(Intent.ACTION_MAIN));
    // isStoppedBySelf is true only if the service called stopSelf, not if the controller destroyed
    // it.
    assertTrue(shadowOf(service).isStoppedBySelf());
  }
}
