/*
 * A GET request (Volley method 0) that hands back the raw NetworkResponse unparsed, with a cache
 * entry built from its HTTP headers. Each instance is tagged with this class.
 */
package app.core;

public class RawResponseRequest extends VolleyRequest
{

	private final Response.Listener<NetworkResponse>	listener;

	@Override
	protected void deliver(Object obj)
	{
		deliverResponse((NetworkResponse) obj);
	}

	public RawResponseRequest(String s, Response.Listener<NetworkResponse> listener, Response.ErrorListener errorlistener)
	{
		super(0, s, errorlistener);
		this.listener = listener;
		setTag(RawResponseRequest.class);
	}

	@Override
	protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse networkresponse)
	{
		return Response.success(networkresponse, HttpHeaderParser.parseCacheHeaders(networkresponse));
	}

	protected void deliverResponse(NetworkResponse networkresponse)
	{
		// A null listener drops the response.
		if (listener != null)
		{
			listener.onResponse(networkresponse, this);
		}
	}


}
