/*
 * Single-method contract for reporting whether something is ready.
 */
package app.core;

public interface Readiness {
    public boolean isReady();
}
