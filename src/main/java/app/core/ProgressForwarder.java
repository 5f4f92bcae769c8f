package app.core;

/**
 * Helper class that serves as Media download ProgressListener forwarder
 */
class ProgressForwarder implements ProgressListener {
	
	/**
	 * The outher MediaDownloadRequest object
	 */
	final MediaDownloadRequest owner;
	
	/**
	 * Create a new instance of this ProgressForwarder and
	 * defining it's owner.
	 * @param owner the request whose listener receives the forwarded events
	 */
	ProgressForwarder(MediaDownloadRequest owner) {
		this.owner = owner;
	}
	
	/**
	 * listener5 is read on every event, so a later change takes effect; while it is null, events
	 * are dropped.
	 */
	@Override
	public void onPosition(long pos) {
		if(owner.listener5 != null) {
			owner.listener5.onPosition(pos);
		}
	}

	@Override
	public void onProgressChanged(long count, long total) {
		if(owner.listener5 != null) {
			owner.listener5.onProgressChanged(count, total);
		}
	}

	@Override
	public void onFinished() {
		if(owner.listener5 != null) {
			owner.listener5.onFinished();
		}
	}
	
}
