/*
 * Requests ads from the ad server with GET and turns the JSON reply into at most one
 * AdResponseItem placed in the Android Message. The constructor fixes event code 2005 and the type
 * and language parameters, and setters add more query parameters before sending. dispatchResponse
 * routes a reply holding "result" to handleAds, which calls parseAds and then parseAd per entry;
 * replies with "sysError", or with neither key, go to the inherited error handlers. The adId given
 * to setAdId is stamped onto the parsed item as its requested id, so it must be set before the
 * reply is handled.
 */
package app.core;

import app.core.AdlibLogger.LogArea;

import android.os.Message;
import android.text.TextUtils;

import com.galvidex.adlib.net.base.exceptions.HandleException;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdFetchRequest extends EndpointJsonRequest {

	private String adId;

	private AdType adType;

	private String type;

	public AdFetchRequest(AdType adType, String type) {
		super(2005);
		this.adType = adType;
		this.type = type;
		addParameter("type", type);
		// The language comes from the device default locale at construction time, e.g. "en"; a
		// later locale change does not update this request.
		addParameter("lang", Locale.getDefault().getLanguage());
	}

	public String getType() {
		return type;
	}

	public String getAdId() {
		return adId;
	}

	public void setScreenName(String name) {
		addParameter("screenName", name);
	}

	@Override
	public int getOrder() {
		return 2;
	}

	public void setUseMulti(boolean b) {
		addParameter("useMulti", b ? "1" : "0");
	}

	public void setIdfa(String idfa) {
		addParameter("idfa", idfa);
	}

	public static class AdResult {
		private AdResponseItem item;

		public AdResult(AdResponseItem item) {
			this.item = item;
		}

		public AdResponseItem getAd() {
			return item;
		}

	}

	@Override
	protected String getRestMethod() {
		return "GET";
	}

	@Override
	protected JSONObject buildPayload() throws JSONException {
		return null;
	}

	@Override
	public LogArea getLogArea() {
		return AdlibLogger.toLogArea(adType);
	}

	/**
	 * Left empty because replies are routed by dispatchResponse here, which never calls this
	 * method.
	 */
	@Override
	protected void handleSuccess(JSONObject response, Message message) throws JSONException, HandleException {

	}

	@Override
	protected int getAuthLevel() {
		return 1;
	}

	public void setAdId(String adId) {
		this.adId = adId;
	}

	/**
	 * Returns null for a missing, empty or "NoAd" adId so parseAds can move on to the next entry,
	 * but a source other than Inline or Pinger throws. getString("src") also throws when the
	 * source key is absent, before any of these checks.
	 */
	public static AdResponseItem parseAd(JSONObject imageAd, String id) throws JSONException {
		String adn = imageAd.getString("src");
		String adId = imageAd.optString("adId");
		String type = imageAd.optString("type");
		AdType adType = AdType.parseAdType(type);
		AdlibLogger.getInstance().debug(adType, "Ad Response: " + imageAd);
		if (TextUtils.isEmpty(adId)) {
			return null;
		}
		if(adId.equals("NoAd")) {
			return null;
		}
		// Only these two sources are accepted, and both link and image URLs must be non-empty or
		// the entry is dropped with null.
		if (adn.equals(AdNetwork.Inline.getType()) || adn.equals(AdNetwork.Pinger.getType())) {
			if (TextUtils.isEmpty(imageAd.optString("linkurl")) || TextUtils.isEmpty(imageAd.optString("imgurl"))) {
				AdlibLogger.getInstance().debug(adType, adn + " is missing link url or image url. Ad type: " + type);
				return null;
			}
			String linkUrl = imageAd.getString("linkurl");
			String imgUrl = imageAd.getString("imgurl");
			ImageRequest imageRequest = new ImageRequest(imgUrl);
			AdResponseItem inlineCMSResponse = new AdResponseItem(linkUrl, imageRequest);
			inlineCMSResponse.setRequestedAdId(id);
			inlineCMSResponse.setAdId(adId);
			inlineCMSResponse.setType(type);
			inlineCMSResponse.setSource(adn);
			return inlineCMSResponse;
		} else {
			throw new JSONException("Unknown source !");
		}

	}

	/**
	 * Returns the first entry that parses to a non-null item, e.g. [NoAd entry, valid entry]
	 * yields the second. An unknown source throws and ends the scan even if later entries are
	 * valid, and an empty array returns null.
	 */
	public static AdResponseItem parseAds(JSONArray ads, AdType adtype, String id) throws JSONException {
		for (int i = 0; i < ads.length(); i++) {
			JSONObject ad = ads.getJSONObject(i);
			AdResponseItem resp = parseAd(ad, id);
			if (resp != null) {
				return resp;
			}
		}
		return null;
	}

	protected void handleAds(JSONArray ads, Message message) throws JSONException {
		AdResponseItem resp = parseAds(ads, adType, adId);
		// message.obj stays null when no entry parsed, so the receiver can tell "no ad" apart from
		// a result.
		message.obj = resp == null ? null : new AdResult(resp);
	}

	@Override
	protected void dispatchResponse(JSONObject response, Message message) throws JSONException, HandleException {
		if (response.has("result")) {
			// normal response
			JSONArray ads = null;
			// A single object under "result" is wrapped into a one-element array, so handleAds
			// only ever sees an array.
			if (response.get("result") instanceof JSONArray) {
				ads = response.getJSONArray("result");
			} else {
				ads = new JSONArray();
				ads.put(response.get("result"));
			}
			handleAds(ads, message);
		} else if (response.has("sysError")) {
			handleSysError(response, message);
		} else {
			handleError(response, message);
		}
	}

	@Override
	protected String getUrl() {
		return AdlibManager.getInstance().getAdServerKey();
	}
}
