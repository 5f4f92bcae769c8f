/*
 * Fetches device settings from a settings server with one HTTP GET per performQuery call and
 * returns the response body as a string. The URL is the configured base plus form-encoded
 * deviceType, deviceSettingsOverrides and namespace parameters. The install id goes in an
 * X-Install-Id header. Timeouts come from the constructor, and a non-200 status or any other
 * failure is wrapped in SettingsQueryFailedException carrying the full URL.
 */
package com.galvidex.voice.system;

import com.newrelic.agent.android.instrumentation.HttpInstrumentation;
import com.galvidex.voice.client.PTAPILoggerDecorator;
import com.galvidex.voice.client.PTAPIServiceLogger;
import com.galvidex.voice.exceptions.SettingsQueryFailedException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class QuerySettingsServer {

private final static String TAG = "QuerySettingsServer";
	
	private static final String QUERY_PARAM_DEVICE_SETTINGS_OVERRIDE = "deviceSettingsOverrides";
    private static final String QUERY_PARAM_DEVICE_TYPE = "deviceType";
    private static final String QUERY_PARAM_NAMESPACE = "namespace";
    private static final String QUERY_X_INSTALL_ID = "X-Install-Id";
	private static final String ANDROID_DEVICE_SETTINGS_NAMESPACE = "AndroidSettings";

	/**
	 * Connect and socket timeouts in milliseconds; HttpClient treats 0 as no timeout.
	 */
	private int mQueryConnectTimeoutMs = 0;
	private int mQueryWaitForDataTimeoutMs = 0;
	private final String mDeviceType;
	private final String mDeviceSettingsOverride;
	private final String mXInstallId;
	
	private String mUrl;
	private final PTAPILoggerDecorator mPTAPILogger = new PTAPILoggerDecorator(PTAPIServiceLogger.get(), QuerySettingsServer.class.getSimpleName());
	
	public QuerySettingsServer(String url, String deviceType, String deviceSettingsOverride,
							   int queryConnectTimeoutMs, int queryWaitForDataTimeoutMs, String xInstallId) {
		mUrl = url;
		mDeviceType = deviceType;
		mDeviceSettingsOverride = deviceSettingsOverride;
		mQueryConnectTimeoutMs = queryConnectTimeoutMs;
		mQueryWaitForDataTimeoutMs = queryWaitForDataTimeoutMs;
		mXInstallId = xInstallId;
	}
	
	/**
	 * Builds a fresh client per call and shuts its connection manager down in the finally block,
	 * so no connections outlast the call.
	 */
	public String performQuery() throws SettingsQueryFailedException{
		ByteArrayOutputStream outputStream = null;
		
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, mQueryConnectTimeoutMs);
		HttpConnectionParams.setSoTimeout(httpParameters, mQueryWaitForDataTimeoutMs);
		
        List<NameValuePair> qparams = new ArrayList<NameValuePair>(2);        
        qparams.add(new BasicNameValuePair(QUERY_PARAM_DEVICE_TYPE, mDeviceType));
        qparams.add(new BasicNameValuePair(QUERY_PARAM_DEVICE_SETTINGS_OVERRIDE, mDeviceSettingsOverride));
        qparams.add(new BasicNameValuePair(QUERY_PARAM_NAMESPACE, ANDROID_DEVICE_SETTINGS_NAMESPACE));
		// Encodes names and values as UTF-8 form data joined by &; once appended below, the URL
		// reads like base?deviceType=X&deviceSettingsOverrides=Y&namespace=AndroidSettings.
		String settingQueryParameters = URLEncodedUtils.format(qparams, "utf-8");
		
		// The query string is appended to a local copy, so mUrl stays the same
		// between calls.
		String url = mUrl + "?";
		url += settingQueryParameters;
		
		try {
            DefaultHttpClient hclient = new DefaultHttpClient(httpParameters);
            try {
                HttpGet request = new HttpGet(url);
                
                // Add mXInstallId to new header Parameter
                request.addHeader(QUERY_X_INSTALL_ID, mXInstallId);
                
                HttpResponse response = HttpInstrumentation.execute(hclient, request);
                StatusLine status = response.getStatusLine();
                if (status.getStatusCode() != HttpStatus.SC_OK) {
                    // The body stream is closed before throwing so the connection is released, and
                    // the reason phrase becomes the IOException message.
                    response.getEntity().getContent().close();                        
                    throw new IOException(status.getReasonPhrase());
                }
                outputStream = new ByteArrayOutputStream();
                // The whole body is buffered in memory, and outputStream is only assigned once a
                // 200 status has been seen.
                response.getEntity().writeTo(outputStream);
            } catch (ClientProtocolException cpe) {
                if (outputStream != null) {
                    outputStream.close();
                }
                // Rethrown after cleanup so the outer catch wraps it like every other failure.
                throw cpe;
            } finally {
                hclient.getConnectionManager().shutdown();
            }

        } catch (Exception e) {
        	// Every exception from the request ends here, including the IOException for a non-200
        	// status, and is wrapped with the URL that was requested.
        	throw new SettingsQueryFailedException(url, e);
        }
        
        // toString decodes the buffered bytes with the platform default charset.
        String resultString = new String(outputStream.toString());        
        // The full URL and the response body are logged at FINEST level.
        mPTAPILogger.log(Level.FINEST, " query: " + url + " result: " + resultString);
       
        return resultString;
	}
}
