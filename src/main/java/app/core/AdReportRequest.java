/*
 * Sends ad event reports as GET requests with no JSON body at auth level 1. A reply is routed to
 * handleSuccess only when it contains a "success" key, and to handleError otherwise. Subclasses
 * override handleSuccess to put reply data into the Message.
 */
package app.core;

import app.core.AdlibLogger.LogArea;

import android.os.Message;

import com.galvidex.adlib.net.base.exceptions.HandleException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base for ad-event requests whose replies signal success with a "success" key. Both constructors
 * set priority 1 and the shared AdlibManager config.
 */
public abstract class AdReportRequest extends EndpointJsonRequest {

	protected AdType adType;
	protected AdlibManager config;

	/**
	 * Chains to the what-only constructor first, so priority and config are set before the
	 * network, screen and ad id parameters are added. screenName takes the ad type's value, so
	 * adType must not be null.
	 */
	protected AdReportRequest(String adNetwork, AdType adType, String adId, int what) {
		this(what);
		this.adType = adType;
		addParameter("adn", adNetwork);
		addParameter("screenName", adType.getValue());
		addParameter("adId", adId);
	}

	/**
	 * adType stays null on this path, so getLogArea passes null to AdlibLogger.toLogArea.
	 */
	protected AdReportRequest(int what) {
		super(what);
		setPriority(1);
		config = AdlibManager.getInstance();
	}

	@Override
	public LogArea getLogArea() {
		return AdlibLogger.toLogArea(adType);
	}

	@Override
	protected String getRestMethod() {
		return "GET";
	}

	@Override
	protected int getAuthLevel() {
		return 1;
	}

	@Override
	protected JSONObject buildPayload() throws JSONException {
		return null;
	}

	@Override
	protected void handleSuccess(JSONObject response, Message message) throws JSONException, HandleException {
	}

	@Override
	protected void dispatchResponse(JSONObject response, Message message) throws JSONException, HandleException {
		if (response.has("success")) {
			handleSuccess(response, message);
		} else {
			handleError(response, message);
		}
	}

}
