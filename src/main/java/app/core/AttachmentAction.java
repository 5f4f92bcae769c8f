package app.core;

/**
 * What the message composer and its attached picture panel tell each other.
 */
public enum AttachmentAction {
    /** Show the picture whose path or url is the data. */
    ATTACH_PICTURE,
    /** Remove the shown picture. */
    REMOVE_PICTURE,
    /** The user removed the shown picture. */
    PICTURE_REMOVED
}
