package app.core;

import com.galvidex.ppa.R;
import com.galvidex.textfree.call.activities.base.AssignNumber;

/**
 * Error 121 on number assignment: the account already has a number. Shows the server's text under
 * the tag "tag_number_is_already_set"; its positive button loads the number the account has.
 */
public class AssignNumberSuccessErrorDialog implements Runnable {
    final AssignNumber activity;
    final String message;

    public AssignNumberSuccessErrorDialog(AssignNumber activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void run() {
        DialogHelper.dismissDialog(activity.getSupportFragmentManager(), "finding_your_free_number");
        DialogHelper.showDialog(activity.getSupportFragmentManager(),
                DialogHelper.newButtonDialog(message, null, -1,
                        activity.getString(R.string.button_ok)),
                "tag_number_is_already_set");
    }
}
