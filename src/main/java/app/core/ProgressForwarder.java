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
	 * progressListener is read on every event, so a later change takes effect; while it is null, events
	 * are dropped.
	 */
	@Override
	public void onPosition(long pos) {
		if(owner.progressListener != null) {
			owner.progressListener.onPosition(pos);
		}
	}

	@Override
	public void onProgressChanged(long count, long total) {
		if(owner.progressListener != null) {
			owner.progressListener.onProgressChanged(count, total);
		}
	}

	@Override
	public void onFinished() {
		if(owner.progressListener != null) {
			owner.progressListener.onFinished();
		}
	}
	
}
