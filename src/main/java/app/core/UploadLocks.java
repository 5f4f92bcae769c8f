package app.core;

/**
 * Locks shared by the upload requests.
 */
public final class UploadLocks {

    /** Held while an upload decodes and re-encodes its picture, so one bitmap is in memory at a time. */
    private static final Object IMAGE_LOCK = new Object();

    private UploadLocks() {
    }

    public static Object getImageLock() {
        return IMAGE_LOCK;
    }
}
