/*
 * Callback that receives a completed Request together with its Message.
 */
package app.core;

import android.os.Message;

public interface RequestCallback {
	void onRequestCompleted(Request req, Message msg);
}
