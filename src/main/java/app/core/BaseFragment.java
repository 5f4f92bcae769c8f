package app.core;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;

import com.galvidex.textfree.call.activities.base.TFActivity;

/**
 * Base fragment of the app. It receives request results and runs UI work through tasks that are
 * skipped once the fragment is no longer usable.
 */
public class BaseFragment extends Fragment implements RequestCallback {

    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onRequestCompleted(Request request, Message message) {
    }

    /**
     * The host activity as a TFActivity; the fragment must be attached to one.
     */
    public TFActivity getTFActivity() {
        return (TFActivity) getActivity();
    }

    /**
     * Posts the action to the UI thread; it runs only if this fragment is still alive then.
     */
    public void runSafely(Runnable action) {
        uiHandler.post(new FragmentRunnableTask(this, this, action));
    }

    public void runSafely(WeakPayloadRunnable action) {
        uiHandler.post(new FragmentActionTaskOwner(this, this, action));
    }

    public void runSafelyDelayed(Runnable action, long delayMillis) {
        uiHandler.postDelayed(new FragmentRunnableTask(this, this, action), delayMillis);
    }

    public void runSafelyDelayed(WeakPayloadRunnable action, long delayMillis) {
        uiHandler.postDelayed(new FragmentActionTaskAction(this, this, action), delayMillis);
    }
}
