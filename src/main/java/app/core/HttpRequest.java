package app.core;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * One request to send through {@link HttpClient#newCall(HttpRequest)}; made with
 * {@link HttpClientBuilder#newRequestBuilder()}.
 */
public class HttpRequest {

  final Request request;

  HttpRequest(Request request) {
    this.request = request;
  }

  public String url() {
    return request.url().toString();
  }

  public static class HttpRequestBuilder {

    private final Request.Builder builder = new Request.Builder();
    private HttpUrl url;

    /**
     * @throws IllegalArgumentException when the url is not a valid http or https url.
     */
    public HttpRequestBuilder url(String url) {
      HttpUrl parsed = HttpUrl.parse(url);
      if (parsed == null) {
        throw new IllegalArgumentException("unexpected url: " + url);
      }
      this.url = parsed;
      builder.url(parsed);
      return this;
    }

    /**
     * Adds the params to the url's query; call after url().
     */
    public HttpRequestBuilder params(Map<String, String> params) {
      HttpUrl.Builder urlBuilder = url.newBuilder();
      for (Map.Entry<String, String> param : params.entrySet()) {
        if (param.getKey() != null && param.getValue() != null) {
          urlBuilder.addQueryParameter(param.getKey(), param.getValue());
        }
      }
      url = urlBuilder.build();
      builder.url(url);
      return this;
    }

    public HttpRequestBuilder header(String name, String value) {
      builder.header(name, value);
      return this;
    }

    /**
     * Sends the params as a url-encoded form with POST.
     */
    public HttpRequestBuilder formParams(Map<String, String> params) {
      FormBody.Builder form = new FormBody.Builder();
      for (Map.Entry<String, String> param : params.entrySet()) {
        if (param.getKey() != null && param.getValue() != null) {
          form.add(param.getKey(), param.getValue());
        }
      }
      builder.post(form.build());
      return this;
    }

    public HttpRequest build() {
      return new HttpRequest(builder.build());
    }
  }
}
