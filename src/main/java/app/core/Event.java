/*
 * Models one request waiting to be sent: a target URL plus the timestamps and failure count that
 * drive retry scheduling. A new instance starts with id -1 until storage assigns a real one. Its
 * last and next sending times are set to epoch zero, so it is due at once, and it expires
 * maxEventAge after creation. equals and hashCode cover every field, including the id, so an
 * event's equality changes once it is stored or rescheduled.
 */
package app.core;

import java.util.Date;

public class Event {

  /**
   * -1 marks an event that has not been inserted yet. EventStorage.update skips such events, and
   * insert replaces the value with the row id.
   */
  private long id = -1;
  private Date creationDate;
  private Date lastSending;
  private Date nextSending;
  private Date maxSending;
  private String url;

  /**
   * Counts failed sending attempts and is stored in the retryCount column.
   */
  private int failureCount;

  public Event() {
    this.creationDate = new Date();
    this.lastSending = new Date(0);
    this.nextSending = new Date(0);
    // Expiry is the creation time plus EventConfig.maxEventAge. An event created at 1,000 ms with
    // the 259,200,000 ms default expires at 259,201,000 ms.
    this.maxSending = new Date(creationDate.getTime() + EventConfig.maxEventAge);
    this.failureCount = 0;
  }

  public Event(String url) {
    // Runs the no-argument constructor first, so the dates and id defaults are set before the URL.
    this();
    this.url = url;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    Event event = (Event) o;

    if (failureCount != event.failureCount) return false;
    if (id != event.id) return false;
    if (creationDate != null ? !creationDate.equals(event.creationDate) : event.creationDate != null) return false;
    if (lastSending != null ? !lastSending.equals(event.lastSending) : event.lastSending != null) return false;
    if (nextSending != null ? !nextSending.equals(event.nextSending) : event.nextSending != null) return false;
    if (maxSending != null ? !maxSending.equals(event.maxSending) : event.maxSending != null) return false;
    return url != null ? url.equals(event.url) : event.url == null;

  }

  @Override
  public int hashCode() {
    int result = creationDate != null ? creationDate.hashCode() : 0;
    result = 31 * result + (lastSending != null ? lastSending.hashCode() : 0);
    result = 31 * result + (nextSending != null ? nextSending.hashCode() : 0);
    result = 31 * result + (maxSending != null ? maxSending.hashCode() : 0);
    result = 31 * result + (url != null ? url.hashCode() : 0);
    result = 31 * result + failureCount;
    // Folds the 64-bit id into 32 bits by XORing its high and low halves.
    result = 31 * result + (int) (id ^ (id >>> 32));
    return result;
  }

  @Override
  public String toString() {
    return "Event{" +
        "mCreationDate=" + creationDate +
        ", mLastSending=" + lastSending +
        ", mNextSending=" + nextSending +
        ", mMaxSending=" + maxSending +
        ", mUrl='" + url + '\'' +
        ", mFailureCount=" + failureCount +
        ", mId=" + id+
        '}';
  }

  public long getId() {
    return id;
  }

  public Date getNextSending() {
    return nextSending;
  }

  public int getFailureCount() {
    return failureCount;
  }

  public void setUrl(final String url) {
    this.url = url;
  }

  public void setMaxSending(final Date date) {
    this.maxSending = date;
  }

  public String getUrl() {
    return url;
  }

  public void setLastSending(final Date date) {
    this.lastSending = date;
  }

  public Date getLastSending() {
    return lastSending;
  }

  public void setId(final long l) {
    this.id = l;
  }

  public void setNextSending(final Date date) {
    this.nextSending = date;
  }

  public Date getCreationDate() {
    return creationDate;
  }

  public void setFailureCount(final int failureCount) {
    this.failureCount = failureCount;
  }

  public void setCreationDate(Date date) {
    this.creationDate = date;
  }

  public Date getMaxSending() {
    return maxSending;
  }
}
