/*
 * Holds event-delivery timing defaults in milliseconds as static fields; for example, maxEventAge
 * is 3 days, or 259,200,000 ms. All except maxRetries and the private default can be reassigned at
 * runtime.
 */
package app.core;

/*
* Default event config values (in ms)
* */
public class EventConfig {

  private static final Integer defaultTimeout = 15 * 1000;
  public static final Integer maxRetries = 5;
  public static Integer connectTimeout = defaultTimeout;
  public static long maxEventAge = 3 * 24 * 60 * 60 * 1000;
  public static long pollInterval = 30 * 1000;

  public static long retryDelay = 2 * 60 * 1000;
  public static long sendDelay = 5 * 60 * 1000;
  public static long longRetryDelay = 10 * 60 * 1000;
  public static long idleDelay = 30 * 60 * 1000;
}
