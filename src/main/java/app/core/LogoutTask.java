/*
 * The three steps run in order: onPreExecute shows the progress dialog on the main thread,
 * doInBackground sends the logout and, unless it failed on the network, runs the service's logout,
 * and onPostExecute closes the dialog and then shows the error or moves to Login. The only value
 * passed between the steps is the returned Message: non-null means the network failed, null means
 * the logout went through.
 */
package app.core;

import android.os.AsyncTask;
import android.os.Message;
import android.support.v4.app.FragmentActivity;

import com.galvidex.ppa.R;
import com.galvidex.textfree.call.activities.Login;
import com.galvidex.textfree.call.app.TFService;
import com.galvidex.textfree.call.fragments.MyAccountFragment;

/**
 * The user's logout from the my-account screen. The logout request runs off the main thread under
 * a progress dialog; when it went through, the local account data is cleared and Login opens.
 * A network error keeps the user logged in and shows the network error instead.
 */
public class LogoutTask extends AsyncTask<Void, Void, Message> {
    /**
     * The same tag lets onPostExecute dismiss the dialog that onPreExecute showed.
     */
    private static final String TAG_LOGOUT_PROGRESS = "logout_progress_dialog";

    final MyAccountFragment fragment;

    public LogoutTask(MyAccountFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected void onPreExecute() {
        FragmentActivity activity = fragment.getActivity();
        if (activity != null) {
            DialogHelper.showDialog(activity.getSupportFragmentManager(),
                    DialogHelper.newMessageDialogFromResourceCancelable(activity, R.string.logging_out, false),
                    TAG_LOGOUT_PROGRESS);
        }
    }

    @Override
    protected Message doInBackground(Void... params) {
        // Set before the request and cleared on both paths before returning, so it never stays set
        // after this task.
        TFService.getTFInstance().setLogoutInProgress(true);
        Message result = new LogoutRequest().execute();
        // Only a result classed as an I/O error keeps the session; a null result or any other
        // message continues to the local logout below.
        if (result != null && MessageDescriptions.isIOError(result)) {
            TFService.getTFInstance().setLogoutInProgress(false);
            // True marks this event as a failed logout; the success path below passes false.
            AnswersEvents.logLogout("Logout from My Account", true);
            return result;
        }
        TFService.getTFInstance().onLogout(true, true);
        TFService.getTFInstance().setLogoutInProgress(false);
        AnswersEvents.logLogout("Logout from My Account", false);
        // Null tells onPostExecute that the logout succeeded.
        return null;
    }

    @Override
    protected void onPostExecute(Message networkError) {
        FragmentActivity activity = fragment.getActivity();
        // With the screen gone there is no fragment manager left for the dialogs or navigation.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        DialogHelper.dismissDialog(activity.getSupportFragmentManager(), TAG_LOGOUT_PROGRESS);
        if (networkError != null) {
            DialogHelper.showDialog(activity.getSupportFragmentManager(),
                    DialogHelper.newMessageDialog(activity.getString(R.string.error_no_network), null), null);
            return;
        }
        AppConfig.PurchaseLoggerLocator.startWithNavigation(activity, Login.class, NavigationAction.LOGIN);
        // Finishing the account screen takes it off the back stack behind Login.
        activity.finish();
    }
}
