package app.core;

import android.content.DialogInterface;

class DialogClickListener implements DialogInterface.OnClickListener {
    /**
     * The input fields are read from this config on each click, not when the listener is created.
     */
    final DebugDialogs.PerformanceTestDialog dialogConfig;

    DialogClickListener(DebugDialogs.PerformanceTestDialog dialogConfig) {
        this.dialogConfig = dialogConfig;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (dialogConfig.listeners != null) {
            for (DebugDialogs.DialogListener genericListener : dialogConfig.listeners) {
                // Only GenerateClickListener entries receive the raw, unparsed field texts. Other
                // listener types are skipped.
                if (genericListener instanceof DebugDialogs.PerformanceTestDialog.GenerateClickListener) {
                    ((DebugDialogs.PerformanceTestDialog.GenerateClickListener) genericListener).onGenerateButtonClicked(
                            dialogConfig.conversationNumberInput.getText().toString(),
                            dialogConfig.messageNumberInput.getText().toString());
                }
            }
        }
    }
}
