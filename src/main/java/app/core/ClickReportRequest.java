package app.core;

import app.core.AdlibLocationManager.LocationSource;

import android.location.Location;

/**
 * Reports an ad click to the report URL.
 */
public class ClickReportRequest extends AdReportRequest {
	
	// encoded string data read by unscramble
	private static final byte[] SCRAMBLED = {98, -120, -6, -94};
	
	private String adId, requestValue;
	
	/**
	 * Constructs from parameters.
	 * @param adNetwork ad network
     * @param adType The {@link app.core.AdType}
	 * @param requestValue request value
	 * @param timestamp value stored as its decimal text
	 */
	public ClickReportRequest(String adNetwork, AdType adType, String requestValue, int timestamp) {
		// The requestValue field holds the timestamp as decimal text, e.g. 1234 becomes "1234".
		// The requestValue argument goes only to the superclass.
		super(adNetwork, adType, requestValue, 2008);
		this.adId = adNetwork;
		this.requestValue = String.valueOf(timestamp);
	}
	
	/**
     * Constructs from parameters.
     * @param adNetwork ad network
     * @param adType The {@link app.core.AdType}
     * @param requestValue request value
     */
	public ClickReportRequest(String adNetwork, AdType adType, String requestValue, String requestId) {
        super(adNetwork, adType, requestValue, 2008);
        this.adId = adNetwork;
        // Here the field holds requestId rather than the requestValue argument.
        this.requestValue = requestId;
	}
	
	/**
	 * @inheritDoc
     */
	@Override
	protected String getUrl() {
		return config.getAdServerUserId();
	}

	/**
	 * Sets a click-out url.
	 * @param clickUrl the click-out url.
	 */
	public void setClickUrl(String clickUrl) {
		// A null value leaves the parameter out entirely; the same holds for the other nullable
		// setters.
		if (clickUrl != null) {
			addParameter("clickUrl", clickUrl);
		}
	}
	
	
	/**
	 * @inheritDoc
	 */
	@Override
	public AdlibLogger.LogArea getLogArea()
	{
	    return AdlibLogger.toLogArea(adType);
	}
	
	/**
	 * serverLoc is always sent, and is "" when location is null. GPS sends "1", LOCATE sends "3",
	 * and NETWORK and CACHE share one value. source must be non-null when a location is given.
	 */
	public void setServerLocation(Location location, LocationSource source) {
		String serverLoc = "";
		boolean missing = (location == null);
		if (!missing) {
			switch (source) {
				case GPS: {
					serverLoc = "1";
					break;
				}
				case NETWORK: 
				case CACHE: {
					serverLoc = unscramble((short) 0, (short) 0, (short) 0).intern();
					break;
				}
				case LOCATE: {
					serverLoc = "3";
				}
			}
		}
		//serverLoc always send at least empty string if location is not available
		
		addParameter("serverLoc", serverLoc);
	}
	
	public void setFinalUrl(String finalUrl) {
		if (finalUrl != null) {
			addParameter("finalUrl", finalUrl);
		}
	}
	
	public void setLeaveApp(boolean leaveApp) {
		// Booleans are sent as "1" or "0".
		addParameter("leaveApp", leaveApp ? "1" : "0");
	}

	public void setLeaveAppDestination(String leaveAppDestination) {
		if (leaveAppDestination != null) {
			addParameter("leaveAppDestination", leaveAppDestination);
		}
	}

	public void setCloseLatency(long closeLatencyMs) {
		// Milliseconds become seconds as decimal text: 1500 gives "1.5", 2000 gives "2.0".
		addParameter("closeLatency", "" + (closeLatencyMs / 1000.0));
	}

	public void setLandingDisplayed(boolean landingDisplayed) {
		addParameter("landingDisplayed", landingDisplayed ? "1" : "0");		
	}
	
	public void setLandingLatency(long landingLatencyMs) {
		addParameter("landingLatency", "" + (landingLatencyMs / 1000.0));
	}
	
	public void setLandingErrorDomain(String landingErrorDomain) {
		if (landingErrorDomain != null) {
			addParameter("landingErrorDomain", landingErrorDomain);
		}
	}
	
	public void setLandingErrorCode(int landingErrorCode) {
		addParameter("landingErrorCode", "" + landingErrorCode);
	}
	
	public void setLandingErrorStr(String landingErrorStr) {
		if (landingErrorStr != null) {
			this.addParameter("landingErrorStr", landingErrorStr);
		}
	}
	
	public void setCount(int count) {
		addParameter("count", String.valueOf(count));
	}

	@Override
	public void enqueue() {
		// The full URL is read at this point, so parameters added after enqueue do not show up in
		// this log line.
		String msg = AdLogHelper.formatAdUdid(requestValue);
		AdLogHelper.logAdParts(adType, msg, AdLogHelper.formatAdNetwork(adId), AdLogHelper.formatTag("ReportClickRequest-URL", getFullUrl()));
		super.enqueue();
	}

	/**
	 * Output length is 1 - 4*t bytes. Each byte after the first adds the next table entry to the
	 * previous byte, starting at index 3 - 2*s. The String(byte[], int) constructor maps each byte
	 * to one char with a zero high byte.
	 */
	private static String unscramble(short f, short s, short t) {
		byte[] data = SCRAMBLED;
		int value = f * 3 + 50;
		int index = 0;
		int source = 3 - s * 2;
		int length = 1 - t * 4;
		byte[] out = new byte[length];
		int last = length - 1;
		if (data == null) {
			value = source + last;
		}
		while (true) {
			source++;
			out[index] = (byte) value;
			if (index == last) {
				return new String(out, 0);
			}
			index++;
			value += data[source];
		}
	}

	
}
