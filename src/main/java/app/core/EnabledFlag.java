/*
 * Holds an enabled flag that starts true and is read under the instance lock.
 */
package app.core;

public class EnabledFlag {
    private boolean enabled = true;

    public synchronized boolean getEnabled() {
        return enabled;
    }
}
