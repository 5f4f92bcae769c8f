/*
 * Interface supplying a timestamp as a long from whatever implements it.
 */
package app.core;

public interface TimestampSource {
    long getTimestamp();
}
