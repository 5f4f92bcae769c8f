package app.core;

import android.view.View;

import com.galvidex.adlib.activities.AdExpandActivity;

/**
 * The close button of an expanded ad: the ad is collapsed and its screen closed.
 */
public class CloseClickListener implements View.OnClickListener {
    final AdExpandActivity activity;

    public CloseClickListener(AdExpandActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        AdExpandActivity.dismissAdFor(activity);
        activity.finish();
    }
}
