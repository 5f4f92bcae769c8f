package app.core;

import com.galvidex.ppa.R;
import com.galvidex.textfree.call.activities.base.AssignNumber;

/**
 * Error 122 on number assignment: the picked number was taken meanwhile. Shown under the tag
 * "tag_number_is_unavailable"; dismissing it looks the numbers up again.
 */
public class AssignNumberSelectionErrorDialog implements Runnable {
    final AssignNumber activity;

    public AssignNumberSelectionErrorDialog(AssignNumber activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        DialogHelper.dismissDialog(activity.getSupportFragmentManager(), "finding_your_free_number");
        DialogHelper.showDialog(activity.getSupportFragmentManager(),
                DialogHelper.newMessageDialog(activity.getString(R.string.error_phone_number_unavailable), null),
                "tag_number_is_unavailable");
    }
}
