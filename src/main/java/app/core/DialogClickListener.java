/*
 * Forwards a dialog button click to the dialog's generate listeners, reading the current text of
 * its conversation-number and message-number inputs at click time.
 */
package app.core;

import android.content.DialogInterface;

class DialogClickListener implements DialogInterface.OnClickListener {
    final DialogHelper.PerformanceTestDialog dialogConfig;

    DialogClickListener(DialogHelper.PerformanceTestDialog dialogConfig) {
        this.dialogConfig = dialogConfig;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (dialogConfig.listeners != null) {
            for (DialogHelper.DialogListener genericListener : dialogConfig.listeners) {
                // Other listener types are skipped, a null list does nothing, and the which
                // argument is ignored, so any button wired to this listener makes the same call.
                if (genericListener instanceof DialogHelper.PerformanceTestDialog.GenerateClickListener) {
                    ((DialogHelper.PerformanceTestDialog.GenerateClickListener) genericListener).onGenerateButtonClicked(
                            dialogConfig.conversationNumberInput.getText().toString(),
                            dialogConfig.messageNumberInput.getText().toString());
                }
            }
        }
    }
}
