package app.core;

import android.view.View;

import com.galvidex.ppa.R;
import com.galvidex.textfree.call.activities.InboxActivity;

/**
 * A tap on the toolbar title brings the inbox list back to its newest rows.
 */
public class AvatarClickListener implements View.OnClickListener {
    final InboxActivity activity;

    public AvatarClickListener(InboxActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        InboxFragment fragment = (InboxFragment) activity.getSupportFragmentManager().findFragmentById(R.id.inbox_fragment);
        if (fragment != null) {
            fragment.scrollToTop();
        }
    }
}
