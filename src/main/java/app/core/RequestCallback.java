package app.core;

import android.os.Message;

/**
 * Receives the finished request together with the Message it produced.
 */
public interface RequestCallback {
	void onRequestCompleted(BaseRequest3 req, Message msg);
}
