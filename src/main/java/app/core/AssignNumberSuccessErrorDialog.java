package app.core;

import com.galvidex.textfree.call.activities.base.AssignNumber;

/**
 * Error 121 on number assignment: the account already has a number. Shows the server's text under
 * the tag "tag_number_is_already_set"; its positive button loads the number the account has.
 */
public class AssignNumberSuccessErrorDialog extends AssignNumberChangeNumberErrorDialog {

    public AssignNumberSuccessErrorDialog(AssignNumber activity, String message) {
        super(activity, message, "tag_number_is_already_set");
    }
}
