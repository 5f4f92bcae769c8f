/*
 * Turns a call's termination disposition into the matching error dialog, choosing the message by
 * number type and number prefix. On non-SYM accounts, restricted numbers that
 * DialogUtils.isSupported rejects get an invite dialog instead. Pressing that dialog's positive
 * button opens Conversation to send an invite to the stored number. Both dialogs report dismissal
 * through onDismiss, which routes to onErrorDismissed or onInviteDismissed for subclasses to
 * override.
 */
package com.galvidex.ppa.activities.base;

import com.galvidex.textfree.call.activities.base.TFActivity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.galvidex.ppa.R;
import com.galvidex.ppa.activities.Conversation;
import com.galvidex.voice.system.CallDisposition;

import app.core.AppLogger;
import app.core.DialogUtils;
import unnamed.NumberManager;

public abstract class TFVoiceActivity extends TFActivity implements DialogInterface.OnClickListener, DialogInterface.OnDismissListener {

    /**
     * The number shown in the invite dialog, kept so onClick can address the invite. It is set
     * only when that dialog opens.
     */
    private String pendingNumber;
    
    protected AlertDialog errorDialog;
    protected AlertDialog inviteDialog;

    /**
     * Returns true if any dialog is showing.
     * 
     * @return true if any dialog is showing.
     */
    protected boolean isDialogShowing() {
        // Checks the progress, error and invite dialogs; a null dialog counts as not showing.
        return (progressDialog != null && progressDialog.isShowing()) ||
               (errorDialog != null && errorDialog.isShowing()) ||
               inviteDialog != null && inviteDialog.isShowing();
    }

    /**
     * Displays a call error message.
     * 
     * @param number the number that was used.
     * @param disposition the disposition.
     */
    public void showCallError(final String number, final CallDisposition disposition) {
        AppLogger.getLogger().info("Call terminated by disposition: " + disposition + ", number = " + number);

        // -1 means no error dialog. Dispositions or number types that no case matches keep this
        // value, and the method then shows nothing.
        int stringId = -1;

        switch (disposition) {
            case TERMINATED_BY_NO_ROUTE_FOUND:
                switch (NumberManager.getInstance().getNumberType()) {
                    case SYM:
                        stringId = R.string.error_calling_invalid_number_SYM;
                        break;
                    case NON_SYM:
                        stringId = R.string.error_not_ten_digit_US_number;
                        break;
                    default:
                        break;
                }
                break;

            case TERMINATED_BY_RESTRICTED_NUMBER:
                switch (NumberManager.getInstance().getNumberType()) {
                    case SYM:
                        stringId = R.string.error_calling_unsupported_number;
                        break;
                    case NON_SYM:
                        // Normalizes before the support check. A supported number gets the plain
                        // unsupported message, and any other number gets the invite dialog.
                        String normalizedNumber = DialogUtils.normalize(number);

                        if (DialogUtils.isSupported(normalizedNumber)) {
                            stringId = R.string.error_calling_unsupported_number;
                        } else {
                            inviteDialog = DialogUtils.createDialog(this, R.string.error_calling_outside_US_Canada, -1);
                            inviteDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.button_invite), this);
                            inviteDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.button_cancel), this);
                            inviteDialog.setOnDismissListener(this);
                            inviteDialog.show();
                            pendingNumber = number;
                            // Returns early so the error dialog code below is skipped and only the
                            // invite dialog is shown.
                            return;
                        }
                }
                break;

            case TERMINATED_BY_TOO_EXPENSIVE:
                stringId = R.string.message_number_not_supported;
                
                // Example: number 1808… loses its leading 1, leaving 808…, which selects the
                // Hawaii/Alaska message. Any other number keeps the generic not-supported one.
                // number must be non-null here.
                if(number.startsWith("1")){
                    String nationalNumber = number.substring("1".length());
                    
                    if(nationalNumber.startsWith("808") || nationalNumber.startsWith("907")){
                        stringId = R.string.error_call_to_Hawaii_Alaska_not_supported;
                    }
                }
                break;

            case TERMINATED_BY_NO_EMERGENCY_CALLS:
                stringId = R.string.message_no_emergency_calls_dialing;
                break;
        }

        if(stringId != -1){
            errorDialog = DialogUtils.createErrorDialog(this, stringId);
            // The dismiss listener lets onDismiss tell this dialog apart from the invite dialog by
            // identity.
            errorDialog.setOnDismissListener(this);
            errorDialog.show();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Compares by identity with the current fields, so a dialog replaced by a newer one no
        // longer matches and triggers neither hook.
        if (dialog == errorDialog) {
            onErrorDismissed();
        } else if (dialog == inviteDialog) {
            onInviteDismissed();
        }
    }

    protected void onInviteDismissed() {
    }

    protected void onErrorDismissed() {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                // Only the invite dialog's positive button acts here. The negative button just
                // closes the dialog through AlertDialog's default button handling.
                if (dialog == inviteDialog) {
                    dialog.dismiss();
                    
                    Intent intent = new Intent(this, Conversation.class);
                    intent.putExtra("sending_invite_text", true);
                    intent.putExtra("address", pendingNumber);
                    intent.putExtra("flurry_event_call_invite", true);
                    intent.putExtra("from_call", true);
                    DialogUtils.launchIntent(this, intent);
                }
                break;
        }
    }
}
