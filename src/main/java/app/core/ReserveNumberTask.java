package app.core;

import com.galvidex.textfree.call.activities.TfAssignNumber;
import com.galvidex.textfree.call.app.CommonTfService;

/**
 * Reserves the number picked on the assign-number screen for a logged-out user. Runs off the main
 * thread, since the reservation request is sent synchronously; the outcome reaches the screen as
 * the reservation events 4027 to 4031.
 */
public class ReserveNumberTask implements Runnable {
    final TfAssignNumber activity;

    public ReserveNumberTask(TfAssignNumber activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        String selected = TfAssignNumber.getAssignNumberController(activity).getSelectedNumber();
        // Reserved under the formatted number, the same form onNumberPicked looks it up by.
        CommonTfService.getCommonInstance().getReservedNumberController().reserve(AppConfig.PhoneNumberFormatter.format(selected));
    }
}
