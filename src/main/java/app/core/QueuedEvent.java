/*
 * Pairs a stored event with the HTTP call that sends it, forwarding every HttpCall method to the
 * wrapped call. Identity comes from the event id alone: equals and hashCode use it, and compareTo
 * orders by it, taking an Event rather than another QueuedEvent as its argument.
 */
package app.core;

import java.io.IOException;

public class QueuedEvent implements Comparable, HttpCall {

  private Event event;
  private HttpCall request;

  public QueuedEvent(final Event event, final HttpCall request) {
    this.event = event;
    this.request = request;
  }

  @Override public int compareTo(final Object another) {
    return compareEvent((Event) another);
  }

  @Override public boolean equals(final Object o) {
    if (!(o instanceof QueuedEvent)) {
      return false;
    }
    final QueuedEvent eventHttpCallWrapper = (QueuedEvent) o;
    if (eventHttpCallWrapper.getEvent() == null) {
      return false;
    }
    return event.getId() == eventHttpCallWrapper.getEvent().getId();
  }

  @Override public int hashCode() {
    return event == null ? 0 : Long.valueOf(event.getId()).hashCode();
  }

  @Override public HttpRequest request() {
    return request.request();
  }

  @Override public HttpResponse execute() throws IOException {
    return request.execute();
  }

  @Override public void enqueue(final HttpCallback callback) {
    request.enqueue(callback);
  }

  @Override public void cancel() {
    request.cancel();
  }

  public int compareEvent(final Event another) {
    // Orders ascending by id, so 3 against 7 gives -1 and equal ids give 0.
    return this.event.getId() < another.getId() ? -1 : this.event.getId() == another.getId() ? 0 : 1;
  }

  public Event getEvent() {
    return event;
  }
}
