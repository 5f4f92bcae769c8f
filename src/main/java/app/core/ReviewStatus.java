/*
 * The constants are lowercase, so name() gives these exact words.
 */
package app.core;

public enum ReviewStatus {
    unreviewed, reviewed, deleted;
}
