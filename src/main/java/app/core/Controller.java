/*
 * Declares an on/off controller contract that exposes a version, the current state and an enabled
 * flag, and accepts listeners with callbacks for enabling and disabling.
 */
package app.core;

import com.moat.analytics.mobile.aol.base.exception.MoatException;

interface Controller {
    public int getVersion();
 
    public void addListener(final Controller.Listener listener) throws MoatException;
 
    public State getState();
 
    public boolean isEnabled();
 
    public enum State { OFF, ON }
 
    public interface Listener {
        public void onEnabled() throws MoatException;
        public void onDisabled() throws MoatException;
        public boolean isActive();
        public long getTimestamp();
    }
}
