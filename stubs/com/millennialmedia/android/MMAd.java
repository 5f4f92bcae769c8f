// Stand-in for Millennial Media's legacy com.millennialmedia.android.MMAd (an ad the legacy SDK reports on).
package com.millennialmedia.android;

public interface MMAd {
}
