package tv.melsadex.sdk.adContainer.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import app.core.AbstractAdContainer;
import app.core.FullscreenModeSwitchMap;
import tv.melsadex.sdk.adContent.AdContent;

/**
 * Activity showing a registered ad content over the whole screen. It is started with the
 * content's id under "adcontent_id" and ends at once when no content has that id.
 */
public abstract class BaseFullscreenActivity extends Activity {

    /**
     * How much of the system bars the activity hides.
     */
    public enum FullscreenMode {
        STATUS_ONLY,
        FULL,
        NONE
    }

    /**
     * The content shown.
     */
    public AdContent adContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adContent = AbstractAdContainer.getRegisteredContent(getIntent().getIntExtra("adcontent_id", -1));
        if (adContent == null) {
            finish();
        }
    }

    /**
     * The system UI visibility flags hiding the bars of the given mode.
     */
    protected int systemUiFlags(FullscreenMode mode) {
        switch (FullscreenModeSwitchMap.$SwitchMap$tv$melsadex$sdk$adContainer$activity$BaseFullscreenActivity$FullscreenMode[mode.ordinal()]) {
            case 1:
                return View.SYSTEM_UI_FLAG_FULLSCREEN;
            case 2:
                return View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            default:
                return View.SYSTEM_UI_FLAG_VISIBLE;
        }
    }
}
