/*
 * Builds query parameters for an external ad request on top of BaseAdRequest. The request starts
 * from the production base URL and switches to the demo URL only on request. Setters map profile,
 * device and app data onto the endpoint's own parameter names.
 */
package app.core;

import android.location.Location;

public class OpenXAdRequest extends BaseAdRequest {

	private final String productionUrl = "http://us-ads.openx.net/ma/1.0/arh";
	private final String demoUrl = "http://oxdemo-d.openxenterprise.com/ma/1.0/arh";
	private static int sampleCounter = 1;
	private static int sampleIndex = 0;
	private static final byte[] encodedBytes = new byte[]{43, -99, 102, 38};
	private static int opState = 225;

	public OpenXAdRequest(String auid) {
		this(2053, auid);
	}

	/**
	 * baseUrl is assigned after super(what), so it replaces whatever the base constructor set.
	 */
	public OpenXAdRequest(int what, String auid) {
		super(what);
		baseUrl = productionUrl;
		addParameter("auid", auid);
	}
	
	public void useDemoEndpoint(boolean useDemo) {
		// Passing false never switches back; once the demo URL is chosen, it stays.
		if (useDemo) {
			baseUrl = demoUrl;
		}
	}

	public void setAf(String af) {
		addParameter("af", af);
	}

	public void setCountry(String country) {
		// Lower-cased with the default locale; a null country throws NullPointerException.
		addParameter("cnt", country.toLowerCase());
	}

	@Override
	public void setAge(int age) {
		addParameter("age", age + "");
	}

	@Override
	public void setGender(int gender) {
		// Any value other than 1 maps to "F", e.g. both 0 and 2.
		addParameter("gen", gender == 1 ? "M" : "F");
	}

	public void setDidAdid(String didAdid) {
		addParameter("did.adid", didAdid);
	}

	public void setDidAdidDisabled(boolean yes) {
		// The flag is inverted on the wire: disabled true sends "0".
		if (yes) {
			addParameter("did.adid.enabled", "0");
		} else {
			addParameter("did.adid.enabled", "1");
		}
	}

	public void setAppName(String appName) {
		addParameter("app.name", appName);
	}

	public void setAppBundle(String appBundle) {
		addParameter("app.bundle", appBundle);
	}

	public void setIp(String ip) {
		addParameter("ip", ip);
	}

	public void setNet(String net) {
		addParameter("net", net);
	}

	@Override
	public void setLocation(Location loc) {
		// A known location sends lat, lon and lt "1". Without a location only lt is sent, taking
		// the string from buildStringFromBytes.
		if (loc != null) {
			addParameter("lat", loc.getLatitude() + "");
			addParameter("lon", loc.getLongitude() + "");
			addParameter("lt", "1");
		} else {
			addParameter("lt", buildStringFromBytes((byte)0,(byte)0,(byte)0).intern());
		}
	}

	@Override
	public void setZip(String query) {
		addParameter("zip", query);
	}
	
	// Builds a string from a start value plus the byte deltas in encodedBytes
	private static String buildStringFromBytes(byte valueSeed, byte lengthSeed, byte indexSeed) {
		byte[] source = encodedBytes;
		int outIndex = 0;
		int sourceIndex = indexSeed * 3 + 4;
		int length = 1 - lengthSeed * 3;
		int value = valueSeed * 2 + 50;
		byte[] out = new byte[length];
		int previous = 0;
		int delta = 0;
		boolean pendingAdd;
		if (source == null) {
			previous = length;
			delta = value;
			pendingAdd = true;
		} else {
			pendingAdd = false;
		}
		while (true) {
			if (pendingAdd) {
				value = previous + delta;
				sourceIndex++;
				sampleIndex = (sampleCounter + 5) % 128;
			}
			out[outIndex++] = (byte) value;
			if (outIndex == length) {
				break;
			}
			previous = value;
			delta = source[sourceIndex];
			sampleCounter = (sampleIndex + 25) % 128;
			pendingAdd = true;
		}
		return new String(out, 0);
	}

}
