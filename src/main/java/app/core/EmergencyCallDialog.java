/*
 * Message dialog that asks for confirmation before an emergency call. It stores the formatted
 * number and the button texts in its arguments and starts the call when the positive button is
 * pressed.
 */
package app.core;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.galvidex.ppa.R;

public class EmergencyCallDialog extends DialogHelper.MessageDialog {
    public EmergencyCallDialog() {
    }

    public static EmergencyCallDialog newInstance(Context context, String number) {
        Bundle arguments = new Bundle();
        // The number is formatted before it is stored, so the call below dials the formatted
        // string.
        arguments.putString("number", AppConfig.DurationFormatter.formatNumber(number));
        arguments.putCharSequence("message", context.getString(R.string.emergency_calling_message));
        arguments.putInt("iconId", -1);
        arguments.putCharSequence("positiveButtonText", context.getString(R.string.button_ok));
        arguments.putCharSequence("negativeButtonText", context.getString(R.string.button_cancel));
        EmergencyCallDialog dialog = new EmergencyCallDialog();
        dialog.setArguments(arguments);
        return dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        switch (which) {
            // -1 is DialogInterface.BUTTON_POSITIVE. Any other button does nothing here.
            case -1:
                Checks.checkArgument(BuildFlags.DEBUG && getArguments().containsKey("number"), "Number is missing!!!");
                AppConfig.CallLauncher.startCall(getArguments().getString("number"), this.getActivity());
            default:
        }
    }
}
