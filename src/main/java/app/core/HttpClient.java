/*
 * Wraps an OkHttpClient. newCall turns an HttpRequest into an OkHttpCall, which runs it on the
 * calling thread with execute() or on OkHttp's worker thread with enqueue(), handing results to an
 * HttpCallback. Timeout setters replace the client with a rebuilt copy, so calls made earlier keep
 * their old timeouts.
 */
package app.core;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * Makes {@link HttpCall}s over OkHttp. Timeouts apply to the calls made after they are set.
 */
public class HttpClient {

  private OkHttpClient client;

  HttpClient(OkHttpClient client) {
    this.client = client;
  }

  /**
   * Sets the connect, read and write timeouts.
   */
  public void setTimeout(long timeout, TimeUnit unit) {
    // newBuilder shares the old client's connection pool and dispatcher, so rebuilding doesn't
    // start new ones.
    client = client.newBuilder()
        .connectTimeout(timeout, unit)
        .readTimeout(timeout, unit)
        .writeTimeout(timeout, unit)
        .build();
  }

  public void setConnectTimeout(long timeout, TimeUnit unit) {
    // Only the connect timeout changes; read and write keep their previous values.
    client = client.newBuilder().connectTimeout(timeout, unit).build();
  }

  public HttpCall newCall(HttpRequest request) {
    return new OkHttpCall(request, client.newCall(request.request));
  }

  static class OkHttpCall implements HttpCall, Callback {

    private final HttpRequest request;
    private final Call call;
    /**
     * Set by enqueue before the call starts; onFailure and onResponse read it.
     */
    private HttpCallback callback;

    OkHttpCall(HttpRequest request, Call call) {
      this.request = request;
      this.call = call;
    }

    @Override public HttpRequest request() {
      return request;
    }

    @Override public HttpResponse execute() throws IOException {
      return new HttpResponse(call.execute());
    }

    @Override public void enqueue(HttpCallback responseCallback) {
      this.callback = responseCallback;
      // This object is the OkHttp Callback, so results arrive in onFailure and onResponse below,
      // which wrap them for the HttpCallback.
      call.enqueue(this);
    }

    @Override public void cancel() {
      call.cancel();
    }

    @Override public void onFailure(Call call, IOException e) {
      callback.onFailure(this, e);
    }

    @Override public void onResponse(Call call, Response response) throws IOException {
      callback.onResponse(this, new HttpResponse(response));
    }
  }
}
