/*
 * Holds the running state of one waterfall ad request for a fixed ad format. It tracks start and
 * end times, a counter of networks tried, the event list, a warnings list, a cached JSON array, a
 * cache status, and valid and completed flags. Several readers are aliases over the same fields.
 * getFailedCount and getFailedNum both read the counter, getUnfilledAdNetworks reads the warnings,
 * getEvents reads the ad list, and getLatencies reads the JSON array.
 */
package app.core;

import java.util.List;

import org.json.JSONArray;

public class AdRequestState {

	private boolean completed;
	private long startTime;
	private long endTime;
	private JSONArray jsonArray;
	private int counter;
	private AdFormat wfType;
	private List<AdEvent> adList;
	private List<String> warnings;
	private CacheStatus adResponse;
	private boolean valid;

	/**
	 * Rejects a null format with IllegalArgumentException, and there is no setter for it. A new
	 * state starts valid and not completed, with the counter and both times at zero.
	 */
	public AdRequestState(final AdFormat type) {
		if (type == null)
			throw new IllegalArgumentException("WFType cannot be null");
		this.wfType = type;
		valid = true;
	}

	public AdFormat getWfType() {
		return wfType;
	}

	public AdType getAdType() {
		if (wfType == null)
			return null;
		return wfType.getAdType();
	}

	public JSONArray getJsonArray() {
		return jsonArray;
	}

	public void setJsonArray(final JSONArray cachedJsonArray) {
		this.jsonArray = cachedJsonArray;
	}

	public int getCounter() {
		return counter;
	}

	/**
	 * Returns this so calls can chain; for example, state.incrementCounter().incrementCounter() on
	 * a new state leaves the counter at 2.
	 */
	public AdRequestState incrementCounter() {
		counter++;
		return this;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(final long startTime) {
		this.startTime = startTime;
	}

	public void setEndTime(final long endTime) {
		this.endTime = endTime;
	}

	public long getEndTime() {
		return this.endTime;
	}

	public List<AdEvent> getAdList() {
		return adList;
	}

	public void setAdList(final List<AdEvent> adList) {
		this.adList = adList;
	}

	public List<String> getWarnings() {
		return warnings;
	}

	public void setWarnings(final List<String> warnings) {
		this.warnings = warnings;
	}

	public CacheStatus getAdResponse() {
		return adResponse;
	}

	public void setAdResponse(final CacheStatus adResponse) {
		this.adResponse = adResponse;
	}

	/** The networks that failed before this one answered. */
	public int getFailedCount() {
		return counter;
	}

	/**
	 * Gives the same value as getFailedCount; both read the counter that incrementCounter
	 * advances.
	 */
	public int getFailedNum() {
		return counter;
	}

	/** From the start of the waterfall to its end, 0 while it runs. */
	public long getLatency() {
		// For example, start 1000 and end 1250 give 250, while an end of 0 or an end equal to the
		// start gives 0.
		return endTime > startTime ? endTime - startTime : 0;
	}

	public List<String> getUnfilledAdNetworks() {
		// Alias of getWarnings: it returns whatever list setWarnings stored.
		return warnings;
	}

	public List<AdEvent> getEvents() {
		return adList;
	}

	/** The steps of the waterfall, one per network asked. */
	public JSONArray getWaterfall() {
		// Converts the current ad list on every call, so changes to that list show up in the next
		// result.
		return AdUtils.eventsToJson(adList);
	}

	/** The cached latencies of the networks asked. */
	public JSONArray getLatencies() {
		return jsonArray;
	}

	public void setValid(boolean b) {
		valid = b;
	}

	public boolean isValid() {
		return valid;
	}

	public void setCompleted(boolean completed) {
		this.completed = completed;
	}

	public boolean isCompleted() {
		return completed;
	}

}
