/*
 * Builds banner requests for the display ad server. The protected constructor fills fixed app,
 * device and session parameters and appends the blocked-category and blocked-advertiser lists
 * directly onto baseUrl, while the setters add targeting values through addParameter. The public
 * constructor adds the HTML5 format and two api values; the protected one lets subclasses pick the
 * message id and format. Each response becomes an AdResponse that is flagged as MRAID when the
 * body mentions mraid.js.
 */
package app.core;

import android.location.Location;
import android.os.Message;

import com.galvidex.adlib.net.base.exceptions.HandleException;

import java.util.List;

public class DisplayAdRequest extends BaseAdRequest {

	/**
	 * Each entry is sent as its own bcat parameter, in this order.
	 */
	private static final String[] blockedCategories = {
	        "IAB24",
	        "IAB25",
	        "IAB25-1",
	        "IAB25-2",
	        "IAB25-3",
	        "IAB25-4",
	        "IAB25-5",
	        "IAB25-6",
	        "IAB25-7",
	        "IAB26",
	        "IAB26-1",
	        "IAB26-2",
	        "IAB26-3",
	        "IAB26-4",
	};

	/**
	 * Each entry becomes a badv parameter, appended after the bcat list.
	 */
	private static final String[] blockedAdvertisers = {
	        "truphone.com",
	        "viber.com",
	        "vonage.com",
	        "voxer.com",
	        "whatsapp.com",
	        "wechat.com",
	        "innovationworks.org",
	        "upptalk.com",
	        "yikyakapp.com",
	};

	public DisplayAdRequest(final String apiKey, final String siteId) {
		this(2098, apiKey, siteId);
		addParameter("o_fmt", "html5");
		addParameter("api", "3");
		addParameter("api", "5");
	}

	protected DisplayAdRequest(final int bannerType, final String apiKey, final String siteId) {
		super(bannerType);
		// Test mode selects the test host, and the choice is fixed at construction.
		baseUrl = AdPreferences.getInstance().isAdTestMode() ? "http://test-display.xad.com/rest/banner"
		        : "http://display.xad.com/rest/banner";

		addParameter("v", "1.2");
		addParameter("k", apiKey);
		addParameter("uid", AdPreferences.getInstance().getGoogleAdvertisingId());
		addParameter("uid_type", "GIDFA|RAW");
		addParameter("devid", AdPreferences.getInstance().getUserAgent());
		addParameter("ip", AdlibManager.getInstance().getAdServerSessionId());
		addParameter("co", AdlibManager.getInstance().getDeviceCountry());

		addParameter("appid", siteId);
		addParameter("pt", "app");
		addParameter("paid", "0");

		addParameter("appname", AdlibManager.getInstance().getAdType().toString());
		addParameter("appver", AdlibManager.getInstance().getAppVersionName());
		addParameter("bundle", AdlibManager.getInstance().getConfig().getContext().getPackageName());
		addParameter(
		        "appurl",
		        "https://play.google.com/store/apps/details?id="
		                + AdlibManager.getInstance().getConfig().getContext().getPackageName());
		addParameter("domain", "acme.example");
		addParameter("pname", "acme");
		addParameter("os", "Android");
		// The first character, the leading '&', is dropped so the list starts right after '?',
		// giving "?bcat=IAB24&bcat=IAB25...".
		baseUrl += "?" + buildBcatParams().substring(1, buildBcatParams().length());
		// The advertiser list keeps its leading '&' because it follows the category list.
		baseUrl += buildBadvParams();
	}

	private String buildBcatParams() {
		final StringBuilder data = new StringBuilder();
		for (int i = 0; i < blockedCategories.length; i++) {
			data.append("&bcat=" + blockedCategories[i]);
		}
		return data.toString();
	}

	private String buildBadvParams() {
		final StringBuilder data = new StringBuilder();
		for (int i = 0; i < blockedAdvertisers.length; i++) {
			data.append("&badv=" + blockedAdvertisers[i]);
		}
		return data.toString();
	}

	@Override
	public void setLocation(final Location location) {
		// Coordinates use Java's default double-to-string form; location must not be null.
		addParameter("lat", "" + location.getLatitude());
		addParameter("long", "" + location.getLongitude());
	}

	public void setSize(final String text) {
		addParameter("size", text);
	}

	@Override
	public void setAge(final int age) {
		addParameter("age", "" + age);
	}

	@Override
	public void setGender(final int gender) {
		// Only 1 maps to "M"; any other value, including 0, is sent as "F".
		addParameter("gender", gender == 1 ? "M" : "F");
	}

	@Override
	public void setZip(final String zip) {
		addParameter("zip", zip);
	}

	public void setDeviceModel(final String deviceModel) {
		addParameter("dev_model", deviceModel);
	}

	public void setCarrier(final String carrier) {
		addParameter("carrier", carrier);
	}

	public void addCategories(final List<String> categories) {
		// Appended straight onto baseUrl as repeated cat parameters. Calling it twice appends the
		// list twice, and an empty list adds nothing.
		baseUrl += buildCategoryParams(categories);
	}

	private String buildCategoryParams(final List<String> categories) {
		final StringBuilder data = new StringBuilder();
		for (int i = 0; i < categories.size(); i++) {
			data.append("&cat=" + categories.get(i));
		}
		return data.toString();
	}

	@Override
	protected void parseBody(final String body, final Message msg) throws HandleException {
		// A plain substring test, so any body containing "mraid.js" anywhere is flagged.
		msg.obj = new AdResponse(this, body, body.contains("mraid.js"));
	}
}
