/*
 * Mutable record of one sync run, holding start and end times, an integer state, a duration and a
 * label.
 */
package app.core;

public class SyncRecord {
	
	private long startTime;
	private long endTime;
	private int state;
	private long duration;
	private String label;
	
	/**
	 * Duration is stored as given, not derived from endTime minus startTime, so nothing keeps the
	 * three values consistent.
	 */
	public SyncRecord(long startTime, long endTime, int state, long duration, String label) {
		this.startTime = startTime;
		this.endTime = endTime;
		this.state = state;
		this.duration = duration;
		this.label = label;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}
	


}
