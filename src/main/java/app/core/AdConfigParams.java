/*
 * Holds three placement strings for one ad request. Defaults come from a shared config snapshot,
 * and applyPlacementList can overwrite any of them from a comma-separated list. The second value
 * is kept in the inherited placement field, not in a field of this class.
 */
package app.core;

import android.text.TextUtils;

public class AdConfigParams extends AdPlacementBase {

    /**
     * Read once when the class loads and shared by every instance, so later config changes are not
     * seen here.
     */
    private static AdConfigValues settings = AdlibManager
            .getInstance().getAdPolicyParams().getConfigValues();
    private String first;
    private String third;

    public AdConfigParams(AdRequest context) {
        super(context);
        first = settings.getFirstValue();
        third = settings.getThirdValue();
    }

    @Override
    protected String getBannerPlacement() {
        return settings.getPlacementValue();
    }

    @Override
    public void applyPlacementList(String placementList) {
        if (!TextUtils.isEmpty(placementList)) {
            String[] tokens = placementList.split(",");
            int len = tokens.length;
            for (int i = 0; i < len; i++) {
                if (!TextUtils.isEmpty(tokens[i])) {
                    // The token position picks the field and empty tokens keep the current value,
                    // so "a,,c" sets first to a, leaves placement unchanged, and sets third to c;
                    // tokens past the third are ignored.
                    switch (i) {
                        case 0:
                            first = tokens[i];
                            break;
                        case 1:
                            placement = tokens[i];
                            break;
                        case 2:
                            third = tokens[i];
                            break;
                        default:
                            //ignore
                    }
                }
            }
        }
    }

    public String getFirst() {
        return first;
    }

    public String getSecond() {
        return placement;
    }

    public String getThird() {
        return third;
    }
}
