/*
 * Fetches a native ad as JSON and turns it into an AdConfig. parseBody takes the first entry of
 * the ads array, Base64-decodes its pubContent into a second JSON object, and reads the icon,
 * title and description from it. It then adds either a screenshot and logo pair or a
 * call-to-action with a landing page. The client IP must be set before the response stream opens,
 * and any parse error is stored in errorMessage and rethrown as HandleException.
 */
package app.core;

import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;

import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.galvidex.adlib.net.base.exceptions.HandleException;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NativeAdRequest extends InMobiBaseRequest {
	public NativeAdRequest(final String siteId, final String gpId, final String clientIp) {
		super(2082, siteId, gpId, clientIp);
		position = "top";
		responseFormat = "native";
	}

	@Override
	protected InputStream openResponseStream() throws Exception {
		// Fails before any network call when ip is empty or null.
		if (TextUtils.isEmpty(ip)) {
			throw new HandleException("clientIp should not be empty");
		}
		return super.openResponseStream();
	}

	@Override
	protected void parseBody(final String body, final Message msg) throws HandleException {
		try {
			final JSONObject json = JSONObjectInstrumentation.init(body);
			final JSONArray ads = json.getJSONArray("ads");
			// Only the first ad is used; an empty array throws and is reported through the catch
			// below.
			final JSONObject ad = (JSONObject)ads.get(0);

			// Flag 0 is Base64.DEFAULT; the decoded bytes hold the JSON with the creative fields.
			final String pubContent = new String(Base64.decode(AdUtils.getJsonString(ad, "pubContent"), 0));
			final String contextCode = AdUtils.getJsonString(ad, "contextCode");
			final String namespace = AdUtils.getJsonString(ad, "namespace");

			AdlibLogger.getInstance().debug(AdlibLogger.LogArea.INA,
			        AdMessageNames.describeEvent(getWhat()) + " Response Body - decoded pubContent: " + pubContent);

			final JSONObject content = JSONObjectInstrumentation.init(pubContent);
			final JSONObject icon = content.getJSONObject("icon");
			// optJSONObject returns null when screenshots is absent, which selects the else
			// branch; icon is required and throws if it is missing.
			final JSONObject screenshot = content.optJSONObject("screenshots");

			final AdConfig config = new AdConfig(AdUtils.getJsonString(icon, "url"),
			        AdUtils.getJsonString(content, "title"), AdUtils.getJsonString(content, "description"));
			final JSONObject ctaData = new JSONObject();
			ctaData.put("namespace", namespace);
			ctaData.put("content", contextCode);
			// ctaData is declared as a JSONObject, so the instrumented toString branch is the one
			// taken, yielding the JSON text of namespace and contextCode.
			config.setCallToAction(!(ctaData instanceof JSONObject) ? ctaData.toString() : JSONObjectInstrumentation.toString(ctaData));

			if (screenshot != null) {
				// With a screenshot, the body and title are overwritten with the config's own
				// provider and type values.
				config.setBody(config.getAdProvider());
				config.setTitle(config.getAdType());

				final CacheEntry image = new CacheEntry(null, AdUtils.getJsonString(screenshot, "url"));
				// Prefers landingURL and falls back to landingUrl when the first key is empty.
				final String landingURL = TextUtils.isEmpty(AdUtils.getJsonString(content, "landingURL")) ? AdUtils
				        .getJsonString(content, "landingUrl") : AdUtils.getJsonString(content, "landingURL");
				image.setLabel(landingURL);
				final CacheEntry logo = new CacheEntry(AdUtils.getJsonString(content, "description"), null);
				logo.setLabel(landingURL);

				final List<CacheEntry> entries = new ArrayList<CacheEntry>();
				entries.add(image);
				entries.add(logo);
				config.setCachedItems(entries);
			} else {
				// Without screenshots, the cta text and landingURL are stored; the landingUrl
				// spelling is not checked on this path.
				config.setPlacement(AdUtils.getJsonString(content, "cta"));
				config.setLandingPage(AdUtils.getJsonString(content, "landingURL"));
			}

			msg.obj = config;
		} catch (final Exception e) {
			errorMessage = "Exception: " + e.toString();
			throw new HandleException(e);
		}
	}
}
