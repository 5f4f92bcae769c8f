package app.core;

import com.galvidex.ppa.R;
import com.galvidex.textfree.call.activities.base.AssignNumber;

/**
 * A failed number change: shows the given text under the tag "tag_general_error", whose button
 * checks again whether the number may be changed.
 */
public class AssignNumberChangeNumberErrorDialog implements Runnable {
    final AssignNumber activity;
    final String message;
    final String tag;

    public AssignNumberChangeNumberErrorDialog(AssignNumber activity, String message) {
        this(activity, message, "tag_general_error");
    }

    AssignNumberChangeNumberErrorDialog(AssignNumber activity, String message, String tag) {
        this.activity = activity;
        this.message = message;
        this.tag = tag;
    }

    @Override
    public void run() {
        DialogHelper.dismissDialog(activity.getSupportFragmentManager(), "finding_your_free_number");
        DialogHelper.showDialog(activity.getSupportFragmentManager(),
                DialogHelper.newButtonDialog(message, null, -1,
                        activity.getString(R.string.button_ok)),
                tag);
    }
}
