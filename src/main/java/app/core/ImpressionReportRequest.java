/*
 * Reports an ad impression to the ad server. It is built either from network, ad type and id, or
 * from a ready-made URL that getFullUrl returns in place of the computed one. Setters add query
 * parameters and convert millisecond durations to seconds. configure attaches a JSON body only
 * when both latencies and waterfall were set. A reply with "success" puts its "guid", or null, in
 * the Message.
 */
package app.core;

import app.core.AdlibLogger.LogArea;

import android.location.Location;
import android.os.Message;
import android.text.TextUtils;

import com.galvidex.adlib.net.base.exceptions.HandleException;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImpressionReportRequest extends AdReportRequest {

	private static int sampleCounter = 1;
	private static int sampleIndex = 0;
	private static final byte[] encodedBytes = new byte[]{22, 126, 75, 2};
	private static int opState = 101;
	private JSONArray latencies;
	private JSONArray waterfall;
	private String overrideUrl;

	public ImpressionReportRequest(String adNetwork, AdType adType, String adId) {
		super(adNetwork, adType, adId, 2009);
	}
	
	public ImpressionReportRequest(String impressionReportUrl) {
		super(2009);
		this.overrideUrl = impressionReportUrl;
	}
	
	public void setLatencies(JSONArray latencies) {
		this.latencies = latencies;
	}
	
	public void setWaterfall(JSONArray waterfall) {
		this.waterfall = waterfall;
	}
	
	@Override
	protected void handleSuccess(JSONObject result, Message message) throws JSONException, HandleException {
		// optString with a null fallback gives null rather than an empty string when "guid" is
		// absent.
		String guid = result.optString("guid", null);
		message.obj = guid;
	}

	@Override
	public void configure(HttpConnection req) throws Exception {
		// super.configure runs first, so the base setup is in place before the body is attached.
		super.configure(req);
		JSONObject body = null;
		// Both arrays are required; setting only one sends no body and logs that the body data is
		// empty.
		if(latencies != null && waterfall != null) {
			body = new JSONObject();
			body.put("latencies", latencies);
			body.put("waterfall", waterfall);
		}
		if(body != null) {
			// getBytes without a charset uses the platform default encoding.
			req.setBody(body.toString().getBytes());
			AdlibLogger.getInstance().debugLong(getLogArea(), AdMessageNames.describeEvent(getWhat()) + " body data: " + body);
		} else {
			AdlibLogger.getInstance().debug(getLogArea(), AdMessageNames.describeEvent(getWhat()) + " body data empty");
		}
	}

	public void addUnfilled(List<String> adns) {
		// A null or empty list adds nothing; otherwise names are joined with commas, e.g.
		// ["a","b"] becomes "a,b".
		if (adns != null && adns.size() > 0) {
			addParameter("unfilled", TextUtils.join(",", adns));
		}
	}

	public void addServerLocation(Location location, AdlibLocationManager.LocationSource src) {
		// lat, long
		addParameter("lat", location != null ? location.getLatitude() + "" : "");
		addParameter("long", location != null ? location.getLongitude() + "" : "");
		// serverLoc
		String serverLoc = "";
		if (location == null) {
			sampleCounter = (sampleIndex + 93) % 128;
		} else {
			sampleCounter = (sampleIndex + 85) % 128;
			// serverLoc marks where the location came from: "1" for SERVER and "3" for CACHE,
			// while DEVICE and TEST use the string from buildStringFromBytes. Other sources, and a
			// null location, send an empty value. src must be non-null whenever location is,
			// because a switch on null throws NullPointerException.
			switch (src) {
			case SERVER:
				serverLoc = "1";
				sampleIndex = (sampleCounter + 53) % 128;
				break;
			case CACHE:
				serverLoc = "3";
				break;
			case DEVICE:
			case TEST:
				serverLoc = buildStringFromBytes((byte) 0, (short) 0, (byte) 0).intern();
				break;
			default:
				break;
			}
		}
		addParameter("serverLoc", serverLoc);
	}

	public void setCount(int count) {
		addParameter("count", String.valueOf(count));
	}

	public void setWfFailed(boolean wfFailed) {
		addParameter("WFfailed", wfFailed ? "1" : "0");
	}

	public void setWfFailedNum(int wfFailedNum) {
		addParameter("WFfailedNum", String.valueOf(wfFailedNum));
	}

	public void setWfLatency(long wfLatency) {
		// Milliseconds are divided as doubles, e.g. 1500 is sent as "1.5".
		addParameter("WFlatency", String.valueOf((wfLatency / 1000.0))); // in sec
	}

	public void setWfDisplayTime(long wfDisplayTime) {
		addParameter("WFdisplayTime", String.valueOf(wfDisplayTime / 1000.0)); // in sec
	}

	public void setWfCachedAds(int wfCachedAds) {
		addParameter("WFcachedAds", String.valueOf(wfCachedAds));
	}

	@Override
	protected String getUrl() {
		return config.getAdServerSource();
	}
	
	@Override
	public String getFullUrl() {
		// A non-empty override is returned unchanged, bypassing super.getFullUrl entirely.
		if(!TextUtils.isEmpty(overrideUrl))
			return overrideUrl;
		return super.getFullUrl();
	}

	public void setPrevAdId(String prevAdId) {
		addParameter("prevAdId", prevAdId);
	}

	public void setPrevAdNetwork(String prevAdNetwork) {
		addParameter("prevAdNetwork", prevAdNetwork);
	}

	public void setPrevAdDisplayTime(long prevAdDisplayTime) {
		addParameter("prevAdDisplayTime", String.valueOf(prevAdDisplayTime/1000.0));
		
	}

	public void setPrevAdTimeSpan(long prevAdTimeSpan) {
		addParameter("prevAdTimeSpan", String.valueOf(prevAdTimeSpan/1000.0));
	}
	
	public void setPrevGuid(String prevGuid) {
		addParameter("prevGUID",prevGuid);
	}

	public void setVideoDuration(int videoDuration) {
		// Int milliseconds are converted to seconds, e.g. 30000 is sent as "30.0".
		addParameter("videoDuration", String.valueOf(videoDuration/1000.0));
	}
	
	public void setDoublePrefetch(boolean cachedByOS) {
		addParameter("doublePrefetch", cachedByOS ? "1" : "0");
	}
	
	public void setDoublePrefetchMode(int doublePrefetchMode) {
		addParameter("doublePrefetchMode", String.valueOf(doublePrefetchMode));
	}	
	
	public void setCachedTime(String cachedTime) {
		addParameter("cachedTime", cachedTime);
	}

	@Override
	public LogArea getLogArea() {
		return AdlibLogger.toLogArea(adType);
	}

	@Override
	public String getTag() {
		return "ReportImpressionRequest-URL";
	}

	public void addVastEvent(AdEventType event) {
		// The flags are cumulative: an event sets its own flag and all earlier ones, e.g. midpoint
		// sends start, firstQuartile and midpoint as "1" and the other two as "0". A null or
		// unhandled event leaves -1, so all five flags are sent as "0".
		int eventIndex = -1;
		if (event != null) {
			switch (event) {
			case start:
				eventIndex = 0;
				break;
			case firstQuartile:
				eventIndex = 1;
				break;
			case midpoint:
				eventIndex = 2;
				break;
			case thirdQuartile:
				eventIndex = 3;
				break;
			case complete:
				eventIndex = 4;
				break;
			default:
				AdlibLogger.getInstance().debug(getLogArea(), "Cannot treat vast event " + event + " for impression report.");
			}
		}
		addParameter("start", eventIndex >= 0 ? "1" : "0");
		addParameter("firstQuartile", eventIndex >= 1 ? "1" : "0");
		addParameter("midpoint", eventIndex >= 2 ? "1" : "0");
		addParameter("thirdQuartile", eventIndex >= 3 ? "1" : "0");
		addParameter("complete", eventIndex >= 4 ? "1" : "0");
	}

	public void setCpImpression(float cpImpression) {
		// Zero is treated as unset and adds no parameter.
		if(cpImpression != 0) {
			addParameter("CPImp", Float.toString(cpImpression));
		}
	}
	
	public void setAdBuyer(String adBuyer) {
		if(adBuyer != null) {
			addParameter("adBuyer", adBuyer);
		}
	}

	// Builds a string from a start value plus the byte deltas in encodedBytes
	private static String buildStringFromBytes(byte valueSeed, short indexSeed, byte lengthSeed) {
		int length = 1 - lengthSeed * 2;
		byte[] source = encodedBytes;
		int value = 50 - valueSeed * 4;
		int outIndex = 0;
		int sourceIndex = 3 - indexSeed * 2;
		byte[] out = new byte[length];
		decode: {
			int delta;
			if (source == null) {
				value = sourceIndex;
				delta = length;
			} else {
				sourceIndex++;
				out[outIndex] = (byte) value;
				if (++outIndex == length) {
					break decode;
				}
				delta = source[sourceIndex];
			}
			while (true) {
				value += delta;
				sampleCounter = (sampleIndex + 97) % 128;
				sourceIndex++;
				out[outIndex] = (byte) value;
				if (++outIndex == length) {
					break;
				}
				delta = source[sourceIndex];
			}
		}
		return new String(out, 0);
	}
	
}
