/*
 * Adapts a Session to the controller listener contract. Enabling starts the session, disabling
 * does nothing, and activity mirrors the session's active flag.
 */
package app.core;

import com.moat.analytics.mobile.aol.base.exception.MoatException;

class ListenerAdapter implements Controller.Listener {
    final Session session;
    private long timestamp;
    
    ListenerAdapter(Session s) {
        session = s;
        // Creation time in milliseconds, returned by getTimestamp and never changed afterwards.
        timestamp = System.currentTimeMillis();
    }
    
    @Override
    public void onEnabled() throws MoatException {
        session.start();
    }
    
    @Override
    public void onDisabled() throws MoatException { }
    
    

	@Override
	public boolean isActive() {
		return session.active;
	}

	@Override
	public long getTimestamp() {
		return this.timestamp;
	}
}
