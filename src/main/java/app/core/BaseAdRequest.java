/*
 * Supplies the shared GET behaviour for ad fetches. Subclasses set baseUrl and their parameters,
 * configure adds the User-Agent header, and handleResponse reads the whole body, strips HTML
 * comments, rejects empty or unfilled responses and hands the rest to parseBody, which subclasses
 * override. Failures are reported by filling errorMessage and then throwing HandleException. Any
 * throwable that reaches handleThrowable is wrapped in an ErrorWrapper on the message.
 */
package app.core;

import android.location.Location;
import android.os.Message;
import android.text.TextUtils;

import com.galvidex.adlib.net.base.exceptions.HandleException;

import java.io.IOException;
import java.io.InputStream;

public abstract class BaseAdRequest extends BaseRequest {

	protected String baseUrl;
	private AdType adType;
	private int contentLength;

	// errorMessage that should be filled in case of errors only before HandleException
	// is thrown
	protected String errorMessage = "";

	/**
	 * Message payload used for failures in place of an AdResponse; it keeps the throwable that
	 * ended the request.
	 */
	public class ErrorWrapper extends BaseTask.ResultWrapper {
		private Throwable cause;

		public ErrorWrapper(final Throwable cause) {
			this.cause = cause;
		}
	}

	@Override
	protected void handleThrowable(final Throwable cause, final Message msg) {
		super.handleThrowable(cause, msg);
		// Set after the base handling, so whatever obj was set earlier is overwritten with the
		// wrapper.
		msg.obj = new ErrorWrapper(cause);
	}

	public BaseAdRequest(final int whatId) {
		super(whatId);
	}

	/**
	 * Stores the ad type; getLogArea maps it to a log area, and cancel logs under it.
	 */
	public void setListener(final AdType adType) {
		this.adType = adType;
	}

	@Override
	protected String getUrl() {
		return baseUrl;
	}

	@Override
	protected String getMethod() {
		return "GET";
	}

	public abstract void setLocation(Location location);

	public abstract void setAge(int age);

	public abstract void setGender(int gender);

	public abstract void setZip(String zip);

	public int getContentLength() {
		return contentLength;
	}

	@Override
	public AdlibLogger.LogArea getLogArea() {
		return AdlibLogger.toLogArea(adType);
	}

	@Override
	public int getOrder() {
		return 2;
	}

	public void setTimeout(final long millis) {
		// Zero or negative values leave the current timeouts untouched. Connect and read share one
		// value, narrowed to int, so values above Integer.MAX_VALUE wrap.
		if (millis > 0) {
			setConnectTimeout((int)millis);
			setReadTimeout((int)millis);
		}
	}

	@Override
	public void cancel() {
		super.cancel();
		AdlibLogger.getInstance().debug(adType, "Cancelling ad request");
	}

	@Override
	public void configure(final HttpConnection client) throws Exception {
		super.configure(client);
		final String userAgent = AdPreferences.getInstance().getUserAgent();
		Preconditions2.checkArgument(BuildFlags.DEBUG && userAgent != null, "User Agent is null");
		client.addHeader("User-Agent", userAgent);
	}

	@Override
	protected void handleResponse(final InputStream stream, final Message msg)
	        throws HandleException {
		try {
			final byte[] data = readFully(stream, 1024);
			// Counts raw bytes before comments are stripped and the text is trimmed, so it can
			// exceed the length of the parsed body.
			contentLength = data.length;
			// The non-greedy (?s) pattern removes each comment separately, including multi-line
			// ones; for example "<!-- a -->ad<!-- b -->" becomes "ad". The bytes are decoded with
			// the platform default charset.
			String body = new String(data).replaceAll("(?s)<!--.*?-->", "").trim();
			if (isLoggingEnabled()) {
				AdlibLogger.getInstance().debugLong(
				        getLogArea(),
				        AdMessageNames.describeEvent(getWhat()) + " Response Body: " + body);
			}

			// Both empty and unfilled bodies fail before parseBody runs. With errorMessage still
			// empty, a DisplayAdRequest fails with "DisplayAdRequest not filled. Content empty".
			if (TextUtils.isEmpty(body)) {
				errorMessage = getErrorDescription() + " Content empty";
				throw new HandleException(errorMessage);
			} else if (body.contains("pinger_unfilled_ad")) {
				// response carries the unfilled tag
				AdlibLogger.getInstance().debug(
				        getLogArea(),
				        AdMessageNames.describeEvent(getWhat()) + " Response Body contains pinger_unfilled_ad - failing ad");
				errorMessage = getErrorDescription() + " Content contains unfilled tag";
				throw new HandleException(errorMessage);
			} else {
				parseBody(body, msg);
			}
		} catch (final IOException e) {
			// I/O failures replace any earlier errorMessage instead of appending to it.
			errorMessage = "Exception: " + e.toString();
			throw new HandleException(errorMessage);
		}
	}

	/**
	 * Default payload; subclasses override this to parse or validate the body.
	 */
	protected void parseBody(final String body, final Message msg) throws HandleException {
		msg.obj = new AdResponse(this, body);
	}

	protected boolean isLoggingEnabled() {
		return true;
	}

	/**
	 * Falls back to the simple class name only while errorMessage is empty, so once an error is
	 * stored, later descriptions build on it.
	 */
	public String getErrorDescription() {
		return !TextUtils.isEmpty(errorMessage) ? errorMessage : this.getClass().getSimpleName()
		        + " not filled.";
	}

	@Override
	public String getTag() {
		return "AdRequest-URL";
	}

	public String getPlacement() {
		return null;
	}

	public String getFallbackUrl() {
		return null;
	}

	public float getAccuracy() {
		return Float.NaN;
	}
}
