// Stand-in for Millennial Media's com.millennialmedia.MMSDK: keeps the app info it is given.
package com.millennialmedia;

public final class MMSDK {
    private static AppInfo appInfo;

    private MMSDK() {
    }

    public static void setAppInfo(AppInfo info) throws MMException {
        appInfo = info;
    }

    public static boolean isInitialized() {
        return appInfo != null;
    }
}
