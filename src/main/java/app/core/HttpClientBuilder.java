package app.core;

import okhttp3.OkHttpClient;

/**
 * Makes the HTTP clients and request builders of the ad SDK.
 */
public class HttpClientBuilder {

  public HttpClient createClient() {
    return new HttpClient(new OkHttpClient());
  }

  public HttpRequest.HttpRequestBuilder newRequestBuilder() {
    return new HttpRequest.HttpRequestBuilder();
  }
}
