package app.core;

import android.content.DialogInterface;

/**
 * Passes the tapped item of the activity chooser to the dialog's listener.
 */
class ActivityChooserItemListener implements DialogInterface.OnClickListener {
    final ActivityChooserDialog dialog;

    ActivityChooserItemListener(ActivityChooserDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        dialog.listener.activityChosen(which);
    }
}
