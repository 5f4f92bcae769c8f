package app.core;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The answer to an {@link HttpCall}: status and body. The body must be read or closed.
 */
public class HttpResponse {

  private final Response response;

  HttpResponse(Response response) {
    this.response = response;
  }

  public boolean isSuccessful() {
    return response.isSuccessful();
  }

  public int code() {
    return response.code();
  }

  public ResponseBody body() {
    return response.body();
  }
}
