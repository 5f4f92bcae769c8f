/*
 * Shows an error message on the change-number activity as a cancelable dialog with a single OK
 * button. The message goes to the WeakPayloadRunnable base, which hands it back through
 * onPayloadReady.
 */
package app.core;

import com.galvidex.ppa.R;
import com.galvidex.textfree.call.activities.ChangePingerNumberActivity;

public class ChangeNumberErrorTask extends WeakPayloadRunnable {

    final ChangePingerNumberActivity activity;

    public ChangeNumberErrorTask(ChangePingerNumberActivity activity, String message) {
        super(message);
        this.activity = activity;
    }

    @Override
    protected void onPayloadReady(Object payloadMessage) {
        // The cast assumes the payload is the String that was passed to the constructor.
        showErrorDialog((String) payloadMessage);
    }

    protected void showErrorDialog(String message) {
        DialogHelper.showDialog(activity.getSupportFragmentManager(),
                DialogHelper.newButtonDialogCancelable(message, null, -1,
                        activity.getResources().getString(R.string.ok), false), null);
    }

}
