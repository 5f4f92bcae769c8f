package app.core;

import okhttp3.OkHttpClient;

/**
 * Makes the HTTP clients and request builders of the ad SDK.
 */
public class HttpClientBuilder {

  public HttpClient2 createClient() {
    return new HttpClient2(new OkHttpClient());
  }

  public HttpRequest.HttpRequestBuilder newRequestBuilder() {
    return new HttpRequest.HttpRequestBuilder();
  }
}
