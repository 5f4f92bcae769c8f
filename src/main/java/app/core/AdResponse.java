/*
 * Holds one fetched ad body together with the request that produced it and a flag for MRAID
 * content; request classes build it in parseBody and put it in the message's obj field.
 */
package app.core;

/**
 * Ad response body wrapper passed on as a message object.
 */
public class AdResponse {
	private String body;
	private BaseTask request;
	private boolean mraid;

	public AdResponse(final BaseTask request, final String body, final boolean mraid) {
		this.mraid = mraid;
		this.request = request;
		this.body = body;
	}

	public AdResponse(final BaseTask request, final String body) {
		this(request, body, false);
	}

	public String getBody() {
		return body;
	}

	public BaseTask getRequest() {
		return request;
	}

	public boolean isMraid() {
		return mraid;
	}
}
