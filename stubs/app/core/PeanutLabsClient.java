// Stands in for the Peanut Labs survey SDK's client: a reward center that opens and closes at once, with no surveys to give.
package app.core;

import android.app.Activity;

public class PeanutLabsClient {
    private static final PeanutLabsClient INSTANCE = new PeanutLabsClient();

    private RewardCenterListener listener;

    public static PeanutLabsClient getInstance() {
        return INSTANCE;
    }

    public void setDateOfBirth(String dateOfBirth) {
    }

    public void setGender(String gender) {
    }

    public void setEndUserId(String endUserId) {
    }

    public void setUserId(String userId) {
    }

    /** The survey network's user hash: MD5 of the text, in hex. */
    public String computeHash(String text) {
        return HashUtil.md5(text);
    }

    public void setListener(RewardCenterListener listener) {
        this.listener = listener;
    }

    public void show(Activity activity) {
        if (listener != null) {
            listener.onOpened();
            listener.onClosed();
        }
    }
}
