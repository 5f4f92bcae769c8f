/*
 * Sends a GET to the given URL with the app's User-Agent header and stores the whole response body
 * as a String in message.obj. Subclasses pass their own request code through the protected
 * constructor.
 */
package app.core;

import android.os.Message;

import com.galvidex.adlib.net.base.exceptions.HandleException;

import java.io.IOException;
import java.io.InputStream;

/**
 * Obtains text with a GET request.
 */
public class TextRequest extends BaseRequest {
	
	private String url;
	private AdType placement;
	
	public TextRequest(String url, AdType placement) {
		this(2077, url, placement);
	}
	
	protected TextRequest(int requst, String url, AdType placement) {
		super(requst);
		this.url = url;
		this.placement = placement;
		// Every text request starts at the largest priority value; ImmediateTextRequest lowers it
		// to 0 after this constructor returns.
		setPriority(Integer.MAX_VALUE);
	}
	
	/**
	 * @inheritDoc
	 */
	@Override
	protected String getUrl() {
		return url;
	}

	/**
	 * @inheritDoc
	 */
	@Override
	protected String getMethod() {
		return "GET";
	}	
	
	@Override
	public void configure(HttpConnection httpClient) throws Exception {
		// The parent's connection setup runs before the User-Agent header is added.
		super.configure(httpClient);
		
		String userAgent = AdPreferences.getInstance().getUserAgent();
		Preconditions2.check(BuildFlags.DEBUG && (userAgent != null), "User Agent is null");
		httpClient.addHeader("User-Agent", userAgent);
	}

	/**
	 * @inheritDoc
	 */
	@Override
	protected void handleResponse(InputStream stream, Message message) throws HandleException {
		try {
			byte[] bytes = readFully(stream, 1024);
			// The bytes are decoded with the platform default charset.
			String string = new String(bytes);
			message.obj = string;
		} catch (IOException ex) {
			// A read failure is turned into a HandleException that carries only the exception's
			// text.
			throw new HandleException(ex.toString());
		}
	}
	
	/**
	 * @inheritDoc
	 */
	@Override
	public AdlibLogger.LogArea getLogArea()
	{
		return AdlibLogger.toLogArea(placement);
	}
}
