/*
 * Opens the browser activity's menu when the attached view is clicked.
 */
package app.core;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.View;

import tv.melsadex.sdk.adContainer.activity.BrowserActivity;

public class MenuClickListener implements View.OnClickListener {

    final BrowserActivity activity;

    public MenuClickListener(BrowserActivity activity) {
        this.activity = activity;
    }
    
    /**
     * The API 11 check below guards the menu call, which is why the NewApi lint warning is
     * suppressed; on older releases the click does nothing.
     */
    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        if(Build.VERSION.SDK_INT < 11){
            return;
        }
        BrowserActivity.getMenu(activity).show();
    }

}
