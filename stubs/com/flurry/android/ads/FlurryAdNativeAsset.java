// Stand-in for Flurry's com.flurry.android.ads.FlurryAdNativeAsset (one named part of a native ad).
package com.flurry.android.ads;

import android.view.View;
import android.widget.TextView;

public class FlurryAdNativeAsset {
    private String value;

    public String getValue() {
        return value;
    }

    public void loadAssetIntoView(View view) {
        if (view instanceof TextView) {
            ((TextView) view).setText(value);
        }
    }
}
