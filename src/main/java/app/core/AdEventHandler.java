/*
 * Declares a callback that receives ad events from an event source.
 */
package app.core;

public interface AdEventHandler extends EventSource {

    public void onAdEvent(AdEvent2 event);

}
