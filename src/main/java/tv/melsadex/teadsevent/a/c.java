package tv.melsadex.teadsevent.a;

/**
 * The event store of the tracking module.
 */
public interface c {

    /**
     * Thrown when the store is used while its database is closed.
     */
    class a extends Exception {
    }
}
