/*
 * Handles the asynchronous result of sending one queued event. A successful response deletes the
 * stored event and reports the removal. A failure or a non-successful status hands the event back
 * to EventService.rescheduleEvent. Every outcome ends by passing the request to
 * EventService.removeRequest.
 */
package app.core;

import android.os.Build;

import tv.melsadex.teadsevent.service.EventService;

public class EventSendCallback implements HttpCallback {

  final EventService service;
  final QueuedEvent eventRequest;

  public EventSendCallback(final EventService service, final QueuedEvent eventRequest) {
    this.service = service;
    this.eventRequest = eventRequest;
  }

  @Override
  public void onResponse(final HttpCall call, final HttpResponse response) {
    // A non-success status passes the event to EventService.rescheduleEvent. Success removes it from storage.
    if (!response.isSuccessful()) {
      EventService.rescheduleEvent(service, eventRequest.getEvent());
    } else {
      EventStorage.getInstance(service).delete(eventRequest.getEvent());
      // Reporting errors are caught so they cannot skip the body close and request removal below.
      // tryCount is the failure count plus one, so 2 is sent as "3".
      try {
        TrackerProvider.getTracker(service).track("RemoveEvent",
            "eventModuleVersion", "2.2.15",
            "osVersion", String.valueOf(Build.VERSION.SDK_INT),
            "tryCount", String.valueOf(eventRequest.getEvent().getFailureCount() + 1));
      } catch (Exception e) {
        SdkLog.debug("EventService", "Sumologic exception");
      }
    }

    // The body is closed on both branches before the request is released.
    response.body().close();
    EventService.removeRequest(service, eventRequest);
  }

  @Override
  public void onFailure(final HttpCall call, final Exception e) {
    EventServiceLog.error("EventService",
        "sendCall failure: " + eventRequest.getEvent().getUrl() + " cause: " + e.getMessage());
    EventService.rescheduleEvent(service, eventRequest.getEvent());
    EventService.removeRequest(service, eventRequest);
  }
}
