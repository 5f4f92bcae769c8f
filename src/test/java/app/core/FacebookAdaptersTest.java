/*
 * Prepares the Facebook native adapter for its video network on a simulated mobile connection. It
 * checks that no native ad object is made and that the adapter records the off-wifi error. The
 * prepare helper waits a bounded time for nativeAd before the test asserts, so a null result means
 * none was created during that wait.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The Facebook native adapter's video variant refuses to load off wifi. (Facebook's own NativeAd
 * ends the test JVM when created under Robolectric, so the created-ad path is not run here.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "app.core")
public class FacebookAdaptersTest {

    /**
     * Builds a native-ad request for the given network and placement list and prepares the adapter
     * with the shared config and preferences. It then polls nativeAd up to 3000 times at 10 ms,
     * about 30 s, and returns the adapter whether or not nativeAd was set.
     */
    private static FacebookNativeAdAdapter prepare(AdNetwork network, String placementId) throws Exception {
        AdRequest request = new AdRequest(network);
        request.setRequestState(new AdRequestState(AdFormat.NATIVE_AD));
        AdPlacementBase placement = new AdPlacementBase(request) {};
        placement.applyPlacementList(placementId);
        FacebookNativeAdAdapter adapter = new FacebookNativeAdAdapter();
        adapter.prepare(AdlibManager.getInstance().getConfig(), AdPreferences.getInstance(), request, placement);
        for (int i = 0; i < 3000 && adapter.nativeAd == null; i++) {
            Thread.sleep(10);
        }
        return adapter;
    }

    @Test
    public void videoAdOffWifiFailsWithoutCreatingAnAd() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is a connected TYPE_MOBILE network rather than wifi, which the video
        // variant must reject.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));

        FacebookNativeAdAdapter adapter = prepare(AdNetwork.FacebookSdkVideo, "123_789");

        // nativeAd stays null through the whole wait in prepare, so the refusal happened before
        // any ad was created.
        assertNull(adapter.nativeAd);
        assertEquals("Failing facebook video ad: user is not on wifi", adapter.getErrorMessage());
    }
}
