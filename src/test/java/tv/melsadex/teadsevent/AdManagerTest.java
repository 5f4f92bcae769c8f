/*
 * Runs a local tracker on /track whose reply status each test sets, sends events through
 * AdManager, and runs the EventService start request the app queues until the service stops
 * itself. Setup zeroes the poll interval, points RemoteLog at the server and empties the event
 * store; teardown restores the interval. The tests then inspect the recorded hits and what the
 * store still holds.
 */
package tv.melsadex.teadsevent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import app.core.Event;
import app.core.EventConfig;
import app.core.EventStorage;
import app.core.RemoteLog;

import com.galvidex.textfree.call.activities.SignedInBackend;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import tv.melsadex.teadsevent.service.EventService;

/** Tracking events: stored first, sent in the background, kept and retried while the tracker fails. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdManagerTest {

  private HttpServer server;
  private String base;
  /**
   * The field is volatile because the test thread writes it while the server thread reads it.
   */
  private volatile int status;
  private final List<String> hits = new CopyOnWriteArrayList<>();
  private long savedPollInterval;
  private Application app;

  @Before
  public void startTracker() throws Exception {
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", exchange -> {
      // Other paths, such as the settings fetch, get 404 and are not counted as hits.
      boolean track = exchange.getRequestURI().getPath().equals("/track");
      if (track) {
        hits.add(exchange.getRequestURI().toString());
      }
      // A length of -1 sends the status with no body.
      exchange.sendResponseHeaders(track ? status : 404, -1);
      exchange.close();
    });
    server.start();
    base = "http://127.0.0.1:" + server.getAddress().getPort();
    app = RuntimeEnvironment.getApplication();
    // The module reports removals to the SDK's remote log, whose settings come from this machine.
    RemoteLog.init(app, base + "/settings");
    // The first retry is due at once instead of 30 s later.
    savedPollInterval = EventConfig.pollInterval;
    EventConfig.pollInterval = 0;
    // The store is emptied so events left by earlier tests cannot add hits.
    for (Event left; (left = storage().getNextEvent()) != null; ) {
      storage().delete(left);
    }
  }

  @After
  public void stopTracker() {
    EventConfig.pollInterval = savedPollInterval;
    server.stop(0);
  }

  /** The store, reopened: the service closes it each time it plans its next launch. */
  private EventStorage storage() {
    return EventStorage.getInstance(app);
  }

  /** Runs the service for the start request the app made, as Android would, until it stops itself. */
  private void runStartedService() throws Exception {
    // Takes the oldest queued start request and asserts it targets EventService.
    Intent started = shadowOf(app).getNextStartedService();
    assertEquals(EventService.class.getName(), started.getComponent().getClassName());
    // The service is created, then given a start command with startId 1, as Android would do.
    EventService service = Robolectric.buildService(EventService.class, started).create().startCommand(0, 1).get();
    SignedInBackend.await("the service stopped", () -> shadowOf(service).isStoppedBySelf());
  }

  @Test
  public void failedEventStaysStoredAndTheAlarmRetriesItUntilSent() throws Exception {
    ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    status = 503;
    Event event = new Event(base + "/track?action=adCall&pid=7");
    AdManager.getInstance().sendEvent(app, event);
    runStartedService();

    assertEquals(1, hits.size());
    // The failed event stays stored with one failure counted.
    Event kept = storage().getEventById(event.getId());
    assertNotNull(kept);
    assertEquals(1, kept.getFailureCount());

    status = 200;
    ShadowAlarmManager.ScheduledAlarm retry = alarms.peekNextScheduledAlarm();
    // The retry alarm is set for the event's next sending time.
    assertEquals(kept.getNextSending().getTime(), retry.triggerAtTime);
    alarms.fireAlarm(retry);
    // Firing the alarm and idling the main looper lead to a new start request, which
    // runStartedService then consumes.
    shadowOf(Looper.getMainLooper()).idle();
    runStartedService();

    // Once the tracker answers 200, the event is removed from the store.
    assertNull(storage().getEventById(event.getId()));
    assertEquals(2, hits.size());
    // The hit is recorded as path and query, without the host.
    assertEquals("/track?action=adCall&pid=7", hits.get(1));
  }

  @Test
  public void eventsPastTheirLastTryOrWithBadUrlsAreDropped() throws Exception {
    status = 500;
    // This URL has no scheme and contains a space, so it never reaches the tracker.
    Event badUrl = new Event("t.melsadex track");
    AdManager.getInstance().sendEvent(app, badUrl);
    Event lastTry = new Event(base + "/track?action=ad&pid=8");
    // The failure count already stands at maxRetries, and the event is inserted straight into the
    // store rather than sent.
    lastTry.setFailureCount(EventConfig.maxRetries);
    storage().insert(lastTry);
    runStartedService();

    // The single hit is the last try's final attempt at status 500; afterwards both events are
    // gone.
    assertEquals(1, hits.size());
    assertNull(storage().getEventById(lastTry.getId()));
    assertNull(storage().getEventById(badUrl.getId()));
  }
}
