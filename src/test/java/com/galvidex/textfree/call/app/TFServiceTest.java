/*
 * Runs the app's service against a locally started backend server. Each test registers an account,
 * points the app at the server and signs in, then covers one of three paths: the session refresh
 * after a number is picked, polling while push is off, and the daily tracking alarm. Events are
 * observed through a helper that registers a listener, starts the work, and pumps the main looper
 * until each awaited event code has arrived. Teardown waits for background work before stopping
 * the server, then signs out so the next test starts from a clean session.
 */
package com.galvidex.textfree.call.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;

import app.core.AlarmScheduler;
import app.core.AuthManager;
import app.core.AvailablePhoneNumbersRequest;
import app.core.Request;
import app.core.ConnectionManager;
import app.core.EventBus;
import app.core.MessageDescriptions;
import app.core.PhoneNumberVerificationRequest;
import app.core.ProfileSettings;
import app.core.RegisterAccountRequest;
import app.core.RequestCallback;

import com.galvidex.common.store.Preferences;
import com.galvidex.textfree.call.activities.TFSplash;
import com.galvidex.textfree.call.messages.AppOnServer;

import com.galvidex.textfree.call.messages.ServerAccount;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import server.BackendServer;

/**
 * The service's background work against the server stand-in: the session refresh once a number is assigned
 * (P10), the poller while push is off (P3), and its alarm (P9).
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class TFServiceTest {

  private BackendServer server;
  /**
   * Client key from registration; it is used to sign in and is later compared with the stored
   * login user id.
   */
  private String userId;

  @Before
  public void signUp() throws Exception {
    server = BackendServer.start();
    ServerAccount.pointAt(server);
    // Clearing first matters because the session is process-wide, and an earlier test may have
    // left one behind.
    TFService.getTFInstance().clear();
    // requests go out while a screen is in front
    Robolectric.buildActivity(TFSplash.class, new Intent(Intent.ACTION_MAIN)).setup();
    // The registration reply comes as event 1047. The send helper fails unless exactly one
    // non-error reply arrives.
    Message registered = send(new RegisterAccountRequest("c1", "i1", "udid-1", "robolectric", "Ann", "Lee",
        "ann@example.com", "secret1", "US", "android-1", "email"), 1047).get(0);
    userId = ((RegisterAccountRequest.RegistrationResult) registered.obj).getClientKey();
    // The profile must hold the user id before the fetch below signs in with it.
    ProfileSettings profile = TFService.getTFInstance().getProfile();
    profile.setUserIds(userId, null);
    profile.setUsername("ann");
    // The pair's first value tells whether sign-in succeeded; the second goes into the failure
    // message.
    android.util.Pair<Boolean, Integer> auth = AuthManager.getInstance().fetch(userId, true);
    assertTrue("sign-in refused: " + auth.second, auth.first);
  }

  @After
  public void stop() throws Exception {
    // Background requests are allowed to finish before the server goes away, so none of them hits
    // a stopped server.
    AppOnServer.awaitBackgroundWork();
    server.stop();
    // the session is process-wide: sign out as the app does
    TFService.getTFInstance().clear();
    ConnectionManager.getDefault().reset();
  }

  /** Waits, with the main looper running, until every event of the list has come once; returns them in order. */
  private static List<Message> await(Runnable start, int... whats) throws Exception {
    // Copying with Message.obtain(msg) keeps each queued reply's fields in the queued object,
    // whatever later happens to the delivered one.
    final LinkedBlockingQueue<Message> done = new LinkedBlockingQueue<Message>();
    RequestCallback listener = new RequestCallback() {
      @Override
      public void onRequestCompleted(Request req, Message msg) {
        done.add(Message.obtain(msg));
      }
    };
    // Listeners are registered before the work starts, so events posted during enqueue are not
    // missed.
    for (int what : whats) {
      EventBus.getInstance().register(what, listener);
    }
    List<Message> seen = new ArrayList<Message>();
    try {
      start.run();
      // At most 150 rounds, each idling the main looper and waiting up to 100 ms for a reply,
      // about 15 s in all. The loop ends once there is one message per code.
      for (int i = 0; i < 150 && seen.size() < whats.length; i++) {
        ShadowLooper.idleMainLooper();
        Message msg = done.poll(100, TimeUnit.MILLISECONDS);
        // Error replies never count. A failing request therefore leaves its code missing, and the
        // caller's size check fails.
        if (msg != null && !MessageDescriptions.isError(msg)) {
          // Only the first message per code is kept, and the list stays in arrival order. For
          // codes 1066 and 2159, a second 1066 is dropped.
          boolean first = true;
          for (Message m : seen) {
            first &= m.what != msg.what;
          }
          if (first) {
            seen.add(msg);
          }
        }
      }
      return seen;
    } finally {
      // Unregistering in finally keeps the listener from outliving the call, even when the work
      // throws.
      for (int what : whats) {
        EventBus.getInstance().unregister(what, listener);
      }
    }
  }

  private static List<Message> send(final Request request, int what) throws Exception {
    List<Message> replies = await(new Runnable() {
      @Override
      public void run() {
        request.enqueue();
      }
    }, what);
    assertEquals("no reply to " + request.getClass().getSimpleName(), 1, replies.size());
    return replies;
  }

  @Test
  public void assignedNumberStartsTheSessionRefresh() throws Exception {
    // Asks for numbers with area code "415" and takes the first one offered.
    AvailablePhoneNumbersRequest.AvailableNumbersResult numbers = (AvailablePhoneNumbersRequest.AvailableNumbersResult)
        send(new AvailablePhoneNumbersRequest("415", 0), 2094).get(0).obj;
    final String number = numbers.getPhoneNumbers().get(0);
    // features, groups, auto-replies, greetings, call-feedback share, then the login event
    List<Message> refreshed = await(new Runnable() {
      @Override
      public void run() {
        new PhoneNumberVerificationRequest(number, false).enqueue();
      }
    }, 1066, 2159, 2185, 2188, 2109, 6002);
    List<Integer> whats = new ArrayList<Integer>();
    for (Message m : refreshed) {
      whats.add(m.what);
    }
    assertEquals(whats.toString(), 6, refreshed.size());
    // After the refresh, the user is signed in, the chosen number is in the profile, and the
    // stored login id is the registration key.
    assertTrue(TFService.getTFInstance().isLogged());
    assertEquals(number, TFService.getTFInstance().getProfile().getPingerNumber());
    assertEquals(userId, Preferences.App.Login.getUserId());
  }

  @Test
  public void pollerConnectsWhileThereIsNoPush() throws Exception {
    final TFService service = TFService.getTFInstance();
    // With push mode on, poll does nothing and the request count stays 0. Turning it off below
    // makes one poll count as 1.
    Preferences.Connection.setGcmMode(true);
    service.poll();
    assertEquals("push on: no poll", 0L, Preferences.Connection.getPollRequestCount());

    Preferences.Connection.setGcmMode(false);
    service.poll();
    assertEquals(1L, Preferences.Connection.getPollRequestCount());
    // the poll asked for the poller's address; once the connect has answered the service hands it out
    ExecutorService worker = Executors.newSingleThreadExecutor();
    // The address is read on a separate thread, up to 100 tries 100 ms apart. Meanwhile the test
    // thread keeps idling the main looper, so the connect's answer can be handled.
    Future<String> url = worker.submit(new Callable<String>() {
      @Override
      public String call() throws Exception {
        for (int i = 0; i < 100; i++) {
          String address = service.getURL();
          if (address != null) {
            return address;
          }
          Thread.sleep(100);
        }
        return null;
      }
    });
    // At most 600 × 50 ms, about 30 s, for the worker to finish.
    for (int i = 0; i < 600 && !url.isDone(); i++) {
      Thread.sleep(50);
      ShadowLooper.idleMainLooper();
    }
    // shutdownNow interrupts a worker still sleeping. The get with a 1 s limit then yields the
    // address, or null, or throws.
    worker.shutdownNow();
    assertEquals(server.getAddress(), Uri.parse(url.get(1, TimeUnit.SECONDS)).getAuthority());
    assertTrue(url.get(), url.get().endsWith("/poller/poll"));
    // the first poll went to that address and was answered: no retry comes after the 1 s restart delay
    for (int i = 0; i < 30 && Preferences.Connection.getPollRequestCount() == 1L; i++) {
      Thread.sleep(100);
      ShadowLooper.idleMainLooper();
    }
    assertEquals("first poll retried", 1L, Preferences.Connection.getPollRequestCount());
  }

  @Test
  public void dailyTrackingAlarmIsSetAndKeptWhenItFires() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    // Posting event 1065 is what should schedule the alarm. The loop waits up to 600 × 50 ms for
    // any alarm to appear.
    EventBus.getInstance().post(1065);
    ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    for (int i = 0; i < 600 && alarms.getScheduledAlarms().isEmpty(); i++) {
      Thread.sleep(50);
      ShadowLooper.idleMainLooper();
    }
    ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
    assertNotNull("no alarm after the upgrade event", alarm);
    // 86400000 ms is 24 × 60 × 60 × 1000, one day.
    assertEquals(86400000L, alarm.getIntervalMs());
    Intent fired = shadowOf(alarm.operation).getSavedIntent();
    assertEquals("com.galvidex.textfree.TRACK_POLLING_MECHANISM", fired.getAction());

    // Calls the receiver directly, as the alarm firing would.
    new TFService.ServiceAlarmReciever().onReceive(app, fired);
    assertTrue("a repeating alarm keeps its record",
        app.getSharedPreferences("alarm_preferences", Context.MODE_PRIVATE).contains(fired.getAction()));

    // a reboot clears the alarms; the boot broadcast sets the stored one again
    AlarmManager manager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    // Both the manager's entry and the PendingIntent are cancelled. Any alarm found afterwards
    // must therefore have been set anew by the boot handling.
    manager.cancel(alarm.operation);
    alarm.operation.cancel();
    app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
    ShadowLooper.idleMainLooper();
    ShadowAlarmManager.ScheduledAlarm again = alarms.getNextScheduledAlarm();
    assertNotNull("the alarm is not set again after a reboot", again);
    assertEquals(fired.getAction(), shadowOf(again.operation).getSavedIntent().getAction());

    // An interval of 0 makes this a one-shot alarm due 1 s ahead. The receiver below then fires it
    // by hand.
    AlarmScheduler.scheduleAlarm(app, "com.galvidex.textfree.RETRY_GCM_TEST_PUSH", System.currentTimeMillis() + 1000L, 0L);
    new TFService.ServiceAlarmReciever().onReceive(app, new Intent("com.galvidex.textfree.RETRY_GCM_TEST_PUSH"));
    assertFalse("a one-shot alarm is forgotten once fired",
        app.getSharedPreferences("alarm_preferences", Context.MODE_PRIVATE).contains("com.galvidex.textfree.RETRY_GCM_TEST_PUSH"));
  }
}
