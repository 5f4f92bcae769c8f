package app.core;

import android.text.TextUtils;

/**
 * Millennial Media placement: the placement id and the site id the SDK is set up with. The
 * placement list from the ad server reads "placementId,siteId".
 */
public class MillennialAdapter extends AdPlacementBase {

    private String siteId;

    public MillennialAdapter(AdRequest context) {
        super(context);
    }

    @Override
    public void applyPlacementList(String placementList) {
        super.applyPlacementList(placementList);
        if (!TextUtils.isEmpty(placementList)) {
            String[] tokens = placementList.split(",");
            if (tokens.length > 1 && !TextUtils.isEmpty(tokens[1])) {
                siteId = tokens[1];
            }
        }
    }

    public String getSiteId() {
        return siteId;
    }
}
