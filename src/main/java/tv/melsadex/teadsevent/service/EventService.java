/*
 * Sends stored tracking events over HTTP on the LooperService worker thread, with retries and
 * wake-up alarms. handleIntent chooses between sending every pending event from EventStorage or
 * one event by id; sendEvent builds a request, and trackRequest enqueues it and records it in
 * pendingRequests. rescheduleEvent and removeRequest are exposed through static wrappers so that
 * code outside the class can reach them. When the last pending request is removed, or nothing is
 * left to send, scheduleNextLaunch sets an alarm for the earliest stored event.
 */
package tv.melsadex.teadsevent.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.os.Message;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.core.AppUtils;
import app.core.EventConfig;
import app.core.EventSendCallback;
import app.core.EventStorage;
import app.core.Event;
import app.core.HttpClient;
import app.core.HttpClientBuilder;
import app.core.HttpRequest;
import app.core.SdkLog;
import app.core.EventServiceLog;
import app.core.QueuedEvent;
import app.core.TrackerProvider;

import tv.melsadex.teadsevent.StartServiceReceiver;

public class EventService extends LooperService {

  private static final Integer REQUEST_CODE = 1;
  private static final String SERVICE_TAG = "EventService";

  private HttpClient httpClient;

  // HttpClient builder
  private HttpClientBuilder clientFactory;
  /**
   * Holds requests that have been enqueued and not yet removed; an empty list means nothing is in
   * flight. It is locked in handleIntent, which reaches trackRequest, and in removeRequest.
   */
  private final List<QueuedEvent> pendingRequests = new ArrayList<>();

  public EventService() {
    super("Melsadex.EventService");
  }

  /**
   * Records one more failure and picks the next send time from the new count: the first failure
   * waits pollInterval, the second retryDelay, and so on up to idleDelay at the fifth; higher
   * counts keep the previous next-sending date. Once the count exceeds maxRetries the event is
   * deleted and a removal is tracked, otherwise it is saved back.
   */
  private void rescheduleEvent(Event event) {
    Date now = new Date();
    event.setFailureCount(event.getFailureCount() + 1);
    event.setLastSending(now);

    switch (event.getFailureCount()) {
      case 1:
        event.setNextSending(new Date(now.getTime() + EventConfig.pollInterval));
        break;
      case 2:
        event.setNextSending(new Date(now.getTime() + EventConfig.retryDelay));
        break;
      case 3:
        event.setNextSending(new Date(now.getTime() + EventConfig.sendDelay));
        break;
      case 4:
        event.setNextSending(new Date(now.getTime() + EventConfig.longRetryDelay));
        break;
      case 5:
        event.setNextSending(new Date(now.getTime() + EventConfig.idleDelay));
        break;
    }
    if (event.getFailureCount() > EventConfig.maxRetries) {
      // remove the event from storage
      EventStorage.getInstance(EventService.this).delete(event);
      try {
        TrackerProvider.getTracker(this)
            .track("RemoveEvent", "eventModuleVersion", "2.2.15", "osVersion",
                (Build.VERSION.SDK_INT) + "", "tryCount", "-1");
      } catch (Exception e) {
        SdkLog.warning(SERVICE_TAG, "Sumologic exception");
      }
    } else {
      EventStorage.getInstance(this).update(event);
    }
  }

  public static void removeRequest(EventService service, QueuedEvent request) {
    service.removeRequest(request);
  }

  /**
   * Returns false when there is no network or nothing is pending, which handleIntent turns into a
   * stop request; otherwise every pending event is handed to sendEvent.
   */
  private boolean sendStoredEvents() {
    boolean result = true;

    if (!AppUtils.isNetworkAvailable(EventService.this)) {
      result = false;
    } else {
      List<Event> queuedEvents = EventStorage.getInstance(this).getPendingEvents();
      if (queuedEvents == null || queuedEvents.size() == 0) {
        result = false;
        // With nothing to send, only the alarm for a later event can restart the work.
        scheduleNextLaunch();
      } else {
        for (Event event : queuedEvents) {
          sendEvent(event);
        }
      }
    }
    return result;
  }

  private void trackRequest(QueuedEvent request) {
    // A request that is already listed is neither added nor enqueued a second time; equality is
    // decided by QueuedEvent.
    if (pendingRequests.contains(request)) {
      return;
    }
    pendingRequests.add(request);
    request.enqueue(new EventSendCallback(this, request));
  }

  public static void rescheduleEvent(EventService service, Event event) {
    service.rescheduleEvent(event);
  }

  private void initHttpClient() {
    clientFactory = new HttpClientBuilder();
    httpClient = clientFactory.createClient();

    if (httpClient != null) {
      httpClient.setConnectTimeout(EventConfig.connectTimeout, TimeUnit.MILLISECONDS);
    }
  }

  private void sendEvent(Event event) {
    if (!AppUtils.isNetworkAvailable(EventService.this)) {
      return;
    }
    // Events without a URL are skipped without counting a failure, so they stay in storage
    // unchanged.
    if (event == null || event.getUrl() == null) {
      return;
    }
    if (httpClient == null) {
      initHttpClient();
    }

    // Create request
    HttpRequest.HttpRequestBuilder requestBuilder = clientFactory.newRequestBuilder();

    // A missing builder counts as an ordinary failure and follows the normal retry schedule.
    if (requestBuilder == null) {
      rescheduleEvent(event);
      return;
    }

    try {
      requestBuilder.url(event.getUrl());
    } catch (IllegalArgumentException iae) {
      // a malformed url is never retried
      event.setFailureCount(EventConfig.maxRetries + 1);
      rescheduleEvent(event);
      SdkLog.warning(SERVICE_TAG, "Event Module malformed url");
      return;
    }

    HttpRequest request = requestBuilder
        .header("User-Agent", AppUtils.getUserAgent(this))
        .build();

    // QueuedEvent pairs the call made on the shared client with the stored event it sends.
    trackRequest(new QueuedEvent(event, httpClient.newCall(request)));
  }

  /**
   * Set an alarm for next launch to pull next stocked event
   */
  private void scheduleNextLaunch() {

    // delete all expired events
    EventStorage.getInstance(EventService.this).deleteExpired();

    // get next event
    Event nextEvent = EventStorage.getInstance(EventService.this).getNextEvent();
    if (nextEvent == null) {
      EventServiceLog.debug(SERVICE_TAG, "No event to plan next launch");
      return;
    }
    // The alarm broadcasts to StartServiceReceiver, which restarts the service only when a network
    // is present.
    Intent nextIntent = new Intent(this, StartServiceReceiver.class);
    // The same request code and intent are used every time, so FLAG_UPDATE_CURRENT returns the
    // same PendingIntent and AlarmManager.set replaces any earlier alarm instead of adding one.
    PendingIntent pending = PendingIntent.getBroadcast(this, REQUEST_CODE, nextIntent, PendingIntent.FLAG_UPDATE_CURRENT);

    AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
    // RTC_WAKEUP wakes the device at the wall-clock time of the earliest next-sending date.
    alarmManager.set(AlarmManager.RTC_WAKEUP, nextEvent.getNextSending().getTime(), pending);

    // close db
    EventStorage.getInstance(EventService.this).close();
    EventServiceLog.debug(SERVICE_TAG, "Next launch plan for " + nextEvent.getNextSending().
        toString());
  }

  private void removeRequest(QueuedEvent request) {
    if (request == null || pendingRequests == null) {
      return;
    }

    // The lock keeps this emptiness check and the stop consistent with handleIntent, which reads
    // and fills the list under the same monitor.
    synchronized (pendingRequests) {
      pendingRequests.remove(request);

      if (pendingRequests.isEmpty()) {
        scheduleNextLaunch();
        // stopSelf without an id stops the service even if newer start intents are still queued.
        stopSelf();
      }
    }
  }

  @Override
  protected void handleIntent(Message msg) {
    if (msg == null) {
      // bail early
      return;
    }

    boolean shouldStopService = false;
    long eventId = -1L;
    // msg.obj is the start intent posted by LooperService.onStart and arg1 its start id; when the
    // intent is null, eventId stays -1.
    Intent intent = (Intent) msg.obj;
    if (intent != null) {
      eventId = intent.getLongExtra("event_id", -1L);
    }
    // initialize client
    if (httpClient == null) {
      initHttpClient();
    }

    // find events ready to send
    synchronized (pendingRequests) {
      // Requests are still in flight, so this start is ignored; not calling stopSelfResult leaves
      // removeRequest to schedule the alarm and stop once the list empties.
      if (eventId == -1 && pendingRequests.size() > 0) {
        // There is no stored event to send
        // And there some event currently running
        // we can stop here
        return;
      }
      if (eventId == -1) {
        // send stored event
        shouldStopService = !sendStoredEvents();
      } else if (pendingRequests.size() == 0) {
        // send stored event
        shouldStopService = !sendStoredEvents();
      } else {
        // stop service if the requested event is not stored
        Event event = null;
        event = EventStorage.getInstance(this).getEventById(eventId);
        // An unknown id stops the service; sendEvent below then returns at once on the null event.
        if (event == null) {
          EventStorage.getInstance(this).close();
          shouldStopService = true;
        }
        sendEvent(event);
      }
    } // end synchronized
    if (shouldStopService) {
      // we use stopSelfResult API and pass arg1 value of current message
      stopSelfResult(msg.arg1);
    }
  }
}
