// Stand-in for Millennial Media's com.millennialmedia.AppInfo (the app's site id for the SDK).
package com.millennialmedia;

public class AppInfo {
    private String siteId;

    public AppInfo setSiteId(String siteId) {
        this.siteId = siteId;
        return this;
    }
}
