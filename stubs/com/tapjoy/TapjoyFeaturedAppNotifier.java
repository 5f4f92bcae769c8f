// Stand-in for Tapjoy's legacy com.tapjoy.TapjoyFeaturedAppNotifier (featured-app callbacks).
package com.tapjoy;

public interface TapjoyFeaturedAppNotifier {

    void getFeaturedAppResponse(TapjoyFeaturedAppObject featuredApp);

    void getFeaturedAppResponseFailed(String error);
}
