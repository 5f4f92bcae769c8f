/*
 * Builds pre-app video requests to a VAST ad server. The constructor sets app, device,
 * tracking-consent and size parameters plus a random cache-buster. The targeting setters required
 * by the base class do nothing; targeting goes through applyTargeting, which packs a
 * TargetingParams builder into one pipe-separated target_params value, and through setCategories,
 * which sends up to two categories. parseBody fails on the server error codes 201, 202 and 203 and
 * otherwise passes the body on as an AdResponse.
 */
package app.core;

import android.location.Location;
import android.location.LocationManager;
import android.os.Message;
import android.text.TextUtils;

import com.galvidex.adlib.net.base.exceptions.HandleException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class PreAppVideoRequest extends BaseAdRequest {
	public PreAppVideoRequest(String apiKey, String videoSize) {
		super(2101);
		baseUrl = "http://serve.vdopia.com/adserver/html5/adFetch/";
		final String appName = AdUtils.getAppName(AdlibManager.getInstance().getConfig().getContext());
		final String appVersion = AdUtils.getAppVersion(AdlibManager.getInstance().getConfig().getContext());
		final String packageName = AdlibManager.getInstance().getConfig().getContext().getPackageName();
		addParameter("ak", apiKey);
		addParameter("type", "app");
		addParameter("adFormat", "preappvideo");
		addParameter("appName", appName);
		addParameter("appBundle", packageName);
		addParameter("version", "1.1");
		// "1" when limit-ad-tracking is on, "0" otherwise.
		addParameter("dnt", AdPreferences.getInstance().isLimitAdTrackingEnabled() ? "1" : "0");
		addParameter("di", AdPreferences.getInstance().getGoogleAdvertisingId());
		addParameter("dif", "dpid");
		addParameter("ipAddress", AdlibManager.getInstance().getAdServerSessionId());
		addParameter("displayManager", "Acme-Android");
		addParameter("displayManagerVer", appVersion);
		addParameter("size", videoSize);
		addParameter("requester", "Acme");
		addParameter("requesterClose", "0");
		addParameter("autorender", "1");
		addParameter("appDomain", "acme.example");
		addParameter("appStoreURL", "https://play.google.com/store/apps/details?id=" + packageName);

		addParameter("output", "vast");
		addParameter("ua", AdPreferences.getInstance().getUserAgent());
		// A random int, possibly negative, so the URL differs from one request to the next.
		addParameter("cb", String.valueOf(new Random().nextInt()));
	}

	public void setCategories(final List<String> categories) {
		final String cat = joinCategories(categories);
		// A null or empty list falls back to "IAB3".
		addParameter("category", !TextUtils.isEmpty(cat) ? cat : "IAB3");
	}

	public String joinCategories(final List<String> categories) {
		final StringBuilder builder = new StringBuilder();
		if (categories != null) {
			// take at most two categories
			for (int i = 0; i < categories.size() && i != 2; i++) {
				builder.append(categories.get(i));
				builder.append(",");
			}
		}

		final String arr = builder.toString();
		// Drops the trailing comma; an empty builder returns "" unchanged.
		return arr.length() > 0 ? arr.substring(0, arr.length() - 1) : arr;
	}

	private Date birthDateForAge(final int age) {
		// Treats a year as 364 days. The long literals keep the product from overflowing int; for
		// age 30 it subtracts 30*364*86400000 ms from the current time.
		return new Date(System.currentTimeMillis() - (age * 364L * 24L * 3600L * 1000L));
	}

	/**
	 * Left empty: zip, gender, age and location reach this server only through applyTargeting.
	 */
	@Override
	public void setZip(final String zip) {

	}

	@Override
	public void setGender(final int gender) {

	}

	@Override
	public void setAge(final int age) {

	}

	@Override
	public void setLocation(final Location location) {

	}

	public void applyTargeting(final TargetingParams params) {
		final List<String> sets = new ArrayList<String>();
		// Zero means unset for both age and gender, so those entries are omitted.
		if (params.age != 0) {
			sets.add("age=" + params.age);
			sets.add("birthday=" + birthDateForAge(params.age).toString());
		}
		if (params.gender != 0) {
			// 1 gives "m"; any other non-zero value gives "f".
			sets.add("sex=" + (params.gender == 1 ? "m" : "f"));
		}
		if (!TextUtils.isEmpty(params.postalCode)) {
			sets.add("postalcode=" + params.postalCode);
		}
		if (params.location != null) {
			sets.add("latlong=" + params.location.getLatitude() + "/" + params.location.getLongitude());
			// geoType is "1" for a GPS fix and otherwise the string returned by decodeString.
			sets.add("geoType="
			        + (LocationManager.GPS_PROVIDER.equals(params.location.getProvider()) ? "1"
			                : decodeString((short)0, (short)0, (short)0).intern()));
		}
		if (!TextUtils.isEmpty(params.geo)) {
			sets.add("geo=" + params.geo);
		}
		if (!TextUtils.isEmpty(params.keywords)) {
			// Pipes are stripped because | separates the entries of target_params.
			sets.add("keywords=" + params.keywords.replace("|", ""));
		}
		// Language is always added, so target_params is never empty; for example age 30 and gender
		// 1 give "age=30|birthday=...|sex=m|language=en".
		sets.add("language=" + Locale.getDefault().getLanguage());

		addParameter("target_params",
		        AdUtils.join("|", sets.toArray(new String[sets.size()])));
	}

	@Override
	protected void parseBody(String body, final Message msg) throws HandleException {
		// Each known code adds its own label, so several labels can appear together in
		// errorMessage.
		final String invalidApiKeyError = body.contains("<errorCode>201</errorCode>") ? " [invalid api key]" : "";
		final String invalidAdFormatError = body.contains("<errorCode>202</errorCode>") ? " [invalid ad format]" : "";
		final String noAdFoundError = body.contains("<errorCode>203</errorCode>") ? " [no ad found]" : "";

		if (body.contains("<errorCode>201</errorCode>")
		        || body.contains("<errorCode>202</errorCode>")
		        || body.contains("<errorCode>203</errorCode>")) {
			// A body holding code 203, with errorMessage still empty, gives "PreAppVideoRequest
			// not filled. Content: [no ad found]".
			errorMessage = getErrorDescription() + " Content:" + invalidApiKeyError + invalidAdFormatError + noAdFoundError;
			throw new HandleException(errorMessage);
		} else {
			msg.obj = new AdResponse(this, body);
		}
	}

	/**
	 * Fluent builder in which each setter returns this; fields left at 0 or null are skipped by
	 * applyTargeting.
	 */
	public static class TargetingParams {
		private int age;
		private int gender;
		private String postalCode;
		private Location location;
		private String keywords;
		private String geo;

		public TargetingParams setAge(final int age) {
			this.age = age;
			return this;
		}

		public TargetingParams setGender(final int gender) {
			this.gender = gender;
			return this;
		}

		public TargetingParams setLocation(final Location location) {
			this.location = location;
			return this;
		}

		public TargetingParams setPostalCode(final String postalCode) {
			this.postalCode = postalCode;
			return this;
		}

		public TargetingParams setGeo(final String geo) {
			this.geo = geo;
			return this;
		}

		public TargetingParams setKeywords(final String keywords) {
			this.keywords = keywords;
			return this;
		}
	}

	// Obfuscated string table and its decoder
	private static final byte[] decodeTable = new byte[]{
	        111,
	        -56,
	        -71,
	        79,
	};

	private static int seedA = 28;
	private static int seedB = 0;
	private static int seedC = 1;

	/**
	 * Fills length*4+1 bytes, starting from a value set by base and adding successive table bytes
	 * from index start*2+4. Each byte becomes one char with a zero high byte; with length 0 only
	 * the start value is written and the table is never read.
	 */
	private static String decodeString(final short start, final short length, final short base) {
		final byte[] table = decodeTable;
		final byte[] result = new byte[length * 4 + 1];
		final int last = result.length - 1;
		int charIndex = 0;
		int tableIndex = start * 2 + 4;
		int value = 50 - base * 4;

		if (table == null) {
			tableIndex++;
			value += last;
		}

		for (;;) {
			result[charIndex] = (byte)value;
			if (charIndex++ == last) {
				return new String(result, 0);
			}
			value += table[tableIndex];
			tableIndex++;
		}
	}

}
