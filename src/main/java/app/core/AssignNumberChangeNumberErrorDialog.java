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

    public AssignNumberChangeNumberErrorDialog(AssignNumber activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void run() {
        DialogHelper.dismissDialog(activity.getSupportFragmentManager(), "finding_your_free_number");
        DialogHelper.showDialog(activity.getSupportFragmentManager(),
                DialogHelper.newButtonDialog(message, null, -1,
                        activity.getString(R.string.button_ok)),
                "tag_general_error");
    }
}
