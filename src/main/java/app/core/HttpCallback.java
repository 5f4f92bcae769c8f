package app.core;

import java.io.IOException;

/**
 * Receives the outcome of an {@link HttpCall} run with enqueue(), on the client's worker thread.
 */
public interface HttpCallback {

  void onResponse(HttpCall call, HttpResponse response) throws IOException;

  void onFailure(HttpCall call, Exception e);
}
