package app.core;

import android.net.Uri;

public class UrlUtils {


  /**
   * This function check is Url has scheme. If not, http scheme is added.
   *
   * @param url the url to check
   * @return a {@link String} corresponding to a valid url
   */
  public static String addHttpScheme(String url) {
    final Uri parsedUrl;
    parsedUrl = Uri.parse(url);
    if (parsedUrl.getScheme() == null) {
      url = ("http://").concat(url);
    }
    return url;
  }
}
