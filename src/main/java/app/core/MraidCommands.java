/*
 * Pushes state and callbacks from the app into an ad's WebView by loading javascript: URLs that
 * call functions on a script object in the page. Each method formats its arguments into the call
 * text: strings are quoted by joinQuoted, booleans print as true or false, and ints print in
 * decimal. The caller supplies the WebView, and nothing comes back from the page.
 */
package app.core;

import android.webkit.WebView;

public class MraidCommands {
	private static MraidCommands instance;

	public static MraidCommands getInstance() {
		if (instance == null) {
			instance = new MraidCommands();
		}

		return instance;
	}

	// send messages to sdk container
	public void treatSdkCallbacks(WebView webView, String... param) {
		// Varargs arrive as an array; with no arguments the script function is called with an
		// empty argument list.
		webView.loadUrl(String.format("javascript:pingerMraid.treatSDKCallbacks(%s)", joinQuoted(param)));
	}

	public void setViewId(WebView webView, String[] param) {
		webView.loadUrl(String.format("javascript:pingerMraid.setViewId(%s)", joinQuoted(param)));
	}
	
	public void setSupportsSms(WebView webView, boolean isSupported) {
		webView.loadUrl(String.format("javascript:pingerMraid.setSupportsSMS(%b)", isSupported));
	}
	
	public void setSupportsCalendar(WebView webView, boolean isSupported) {
		webView.loadUrl(String.format("javascript:pingerMraid.setSupportsCalendar(%b)", isSupported));
	}
	
	public void setSupportsTel(WebView webView, boolean isSupported) {
		webView.loadUrl(String.format("javascript:pingerMraid.setSupportsTel(%b)", isSupported));
	}
	
	public void setDefaultPosition(WebView webView, int x, int y, int width, int height) {
		webView.loadUrl(String.format("javascript:pingerMraid.setDefaultPosition(%d, %d, %d, %d)", x, y, width, height));
	}
	
	public void setCurrentPosition(WebView webView, int x, int y, int width, int height) {
		webView.loadUrl(String.format("javascript:pingerMraid.setCurrentPosition(%d, %d, %d, %d)", x, y, width, height));
	}
	
	public void setScreenSize(WebView webView, int width, int height) {
		webView.loadUrl(String.format("javascript:pingerMraid.setScreenSize(%d, %d)", width, height));
	}
	
	public void setMaxSize(WebView webView, int width, int height) {
		webView.loadUrl(String.format("javascript:pingerMraid.setMaxSize(%d, %d)", width, height));
	}
	
	public void sendMraidProperties(WebView webView) {
		webView.loadUrl("javascript:pingerMraid.sendMraidProperties()");
	}

	/**
	 * Wraps each value in single quotes and joins with commas, e.g. {"a","b"} gives 'a','b',
	 * inserting values as they are; a null or empty array gives an empty string, though the log
	 * line then prints null.
	 */
	private String joinQuoted(String[] strs) {
        StringBuffer result = null;
        if (strs != null && strs.length > 0) {
            result = new StringBuffer("'" + strs[0] + "'");
            for (int i = 1; i < strs.length; i++) {
                result.append(",'").append(strs[i]).append("'");
            }
        }
        AdlibLogger.getInstance().debugAll(new AdlibLogger.LogArea[] {
        		AdlibLogger.LogArea.FULLSCREEN, AdlibLogger.LogArea.LREC, AdlibLogger.LogArea.BANNER }, "Dispatch Message to MRaid: " + result);
        return result == null ? "" : result.toString();
    }
}
