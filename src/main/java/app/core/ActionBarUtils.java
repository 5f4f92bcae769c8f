package app.core;

import android.app.Activity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.galvidex.ppa.R;

/**
 * Finds views inside the activity's action bar.
 */
public class ActionBarUtils {

    /**
     * @return the text view that shows the action bar title, or null when the activity has no
     * action bar toolbar or no title is shown yet
     */
    public static View findTitleView(Activity activity) {
        View bar = activity.findViewById(R.id.action_bar);
        if (!(bar instanceof Toolbar)) {
            return null;
        }
        Toolbar toolbar = (Toolbar) bar;
        CharSequence title = toolbar.getTitle();
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof TextView && TextUtils.equals(((TextView) child).getText(), title)) {
                return child;
            }
        }
        return null;
    }
}
