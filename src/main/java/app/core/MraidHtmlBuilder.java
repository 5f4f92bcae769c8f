/*
 * Wraps an ad's HTML in a full page that carries the MRAID script loaded from a raw resource,
 * ready for a WebView. The constructor reads the script once, and buildHtml picks a page template
 * by the request's network and fills it with the script and the ad markup.
 */
package app.core;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

public class MraidHtmlBuilder {

	/**
	 * Used with String.format, so the first %s takes the script and the second the ad HTML; a
	 * literal percent added to a template must be written as %%.
	 */
	private String pageTemplate = "<html>" +
		"<head>" +
		"<meta name='viewport' content='width=device-width; initial-scale=1.0; maximum-scale=1.0; user-scalable=0;'>" +
		"<style>body { margin:0; padding:0; }</style>" +
		"<body>%s %s" +
		"</body>" +
		"</head>" +
		"</html>";
	
	private String aiMatchTemplate = "<html>" +
			"<head>" +
			"<meta name='viewport' content='width=device-width; initial-scale=1.0; maximum-scale=1.0; user-scalable=0;'>" +
			"<style>body { margin:0; padding:0; border:0;}</style>" +
			"%s %s" +
			"<body>" +
			"</body>" +
			"</head>" +
			"</html>";
	
	private String threePartTemplate = "<html>" +
			"<head>" +
			"<meta name='viewport' content='width=device-width; initial-scale=1.0; maximum-scale=1.0; user-scalable=0;'>" +
			"<style>body { margin:0; padding:0; }</style>" +
			"<body>" + "%s %s %s" +
			"</body>" +
			"</head>" +
			"</html>";

	private String mraidScript;

	private String scriptTemplate = "<script type=\"text/javascript\">" +
			"if(window.addEventListener){" +
			"window.addEventListener(\"load\", load, false);" +
			"}else if(window.attachEvent){" +
			"window.attachEvent(\"onload\", load);" +
			"} else{" +
			"document.addEventListener(\"load\", load, false);" +
			"}" +
			"function load() {" +
			"window.Inneractive.setClientId(getInneractiveClientId()); " +
			"window.Inneractive.setInneractiveErrorString(getInneractiveErrorString())" +
			"};" +
			"</script>";
	
	public MraidHtmlBuilder(Context context) {
		InputStream input;
		
		try {
			input = context.getResources().openRawResource(ResourceIds.AuxResources.mraid);
			// If reading fails, mraidScript stays null and String.format later inserts the text
			// null where the script would go.
			mraidScript = new String(AdUtils.readAll(input));
        } catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public String buildHtml(String html, AdRequest adRequest) {
		String updatedHtml = "";
		AdNetwork network = adRequest.getNetwork();
		
		AdlibLogger.getInstance().debug(adRequest.getAdType(), "Mraid inject");
		switch (network) {
			// This one network gets the template that places script and markup before the body tag
			// with no border; every other network gets pageTemplate.
			case AiMatch:{
				updatedHtml = String.format(aiMatchTemplate, mraidScript, html);
				
				}break;
				
			default:{
				updatedHtml = String.format(pageTemplate, mraidScript, html);
				}break;
		}
		
		return updatedHtml;
	}
}
