package tv.melsadex.sdk.adContainer.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.core.FinishClickListener;
import app.core.SystemUiVisibilityListener;
import tv.melsadex.sdk.adContent.views.AnimatedAdContentView;

/**
 * Shows the ad over the whole screen, with the system bars hidden; the close button ends it.
 */
public class FullscreenActivity extends BaseFullscreenActivity {

    /**
     * Key of the action the activity is started for.
     */
    public static final String EXTRA_ACTION = "extra_action";

    /**
     * System UI visibility flags kept while the activity shows.
     */
    public int systemUiVisibility;

    private AnimatedAdContentView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (adContent == null) {
            return;
        }
        FrameLayout root = new FrameLayout(this);
        adView = new AnimatedAdContentView(this);
        adView.setViewHierarchy();
        root.addView(adView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(root);

        systemUiVisibility = systemUiFlags(FullscreenMode.FULL);
        root.setSystemUiVisibility(systemUiVisibility);
        root.setOnSystemUiVisibilityChangeListener(new SystemUiVisibilityListener(this, root));

        adContent.attachView(adView);
        adContent.setPlayable(true);
        // Set after the content took the view, so the close button ends the activity.
        if (adView.getCloseButton() != null) {
            adView.getCloseButton().setOnClickListener(new FinishClickListener(this));
            adView.getCloseButton().setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adContent != null) {
            adContent.pause();
        }
    }
}
