package app.core;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * Shows the app's progress indicator over a screen; one indicator at a time.
 */
public class ProgressController {

    private static ProgressController instance;
    private ProgressDialog progressDialog;

    public static synchronized ProgressController getInstance() {
        if (instance == null) {
            instance = new ProgressController();
        }
        return instance;
    }

    /**
     * Shows the loading indicator over the activity, replacing one shown before.
     *
     * @param cancelable whether back or a touch outside closes it
     */
    public void show(Activity activity, boolean cancelable) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = DialogHelper.newProgressDialogCancelable(activity, cancelable);
        progressDialog.show();
    }
}
