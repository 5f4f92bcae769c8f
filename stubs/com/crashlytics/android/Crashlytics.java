// Stand-in for Crashlytics' com.crashlytics.android.Crashlytics kit: handed to the crash reporter, reports nothing.
package com.crashlytics.android;

public class Crashlytics {
}
