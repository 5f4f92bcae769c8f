/*
 * Contract for one HTTP exchange, run either synchronously through execute or asynchronously
 * through enqueue.
 */
package app.core;

import java.io.IOException;

public interface HttpCall {

  HttpRequest request();

  HttpResponse execute() throws IOException;

  void enqueue(HttpCallback responseCallback);

  void cancel();
}
