/*
 * Wraps a prepared Message as a task so it goes through the dispatcher like any request. When run,
 * it copies the stored message's fields into the outgoing one.
 */
package app.core;

import android.os.Message;

/**
 * Request that delivers a copy of a prepared Message.
 */
class MessageRequest extends BaseTask {
	
	private Message message;
	private boolean sticky, verbose;
	
	protected MessageRequest(Message message, boolean sticky, boolean verbose) {
		super(message.what);
		this.message = message;
		this.sticky = sticky;
		this.verbose = verbose;
	}
	
    /**
     * @inheritDoc
     */
	@Override
	public boolean isValid() {
		// Validity is decided by the sticky flag alone.
		return sticky;
	}
	
	/**
	 * @inheritDoc
	 */
	@Override
	public int getOrder() {
		// Order 3 makes the dispatcher run it on its single-thread executor.
		return 3;
	}
	
	
	/**
	 * @inheritDoc
	 */
	@Override
	protected void run(Message message) throws Exception {
		message.copyFrom(this.message);
	}
	
	/**
	 * @inheritDoc
	 */
	@Override
	public boolean shouldLog() {
		return verbose;
	}
}
