/*
 * Holds a VAST ad's JSON description together with its raw XML response.
 */
package app.core;

import org.json.JSONException;
import org.json.JSONObject;

public class VastData {

  private JSONObject adJson;
  private String xmlResponse;

  public VastData(JSONObject adJson, String xmlResponse) {
    this.adJson = adJson;
    this.xmlResponse = xmlResponse;
  }

  public JSONObject getAdJson() {
    return adJson;
  }

  public String getXmlResponse() {
    return xmlResponse;
  }

  /**
   * Writes both fields under the keys adJSON and xmlResponse; org.json's put removes a key whose
   * value is null, so a null field leaves its key out. On a JSONException, the trace is printed
   * and the partly filled object is returned.
   */
  public JSONObject toJson() {
    JSONObject json = new JSONObject();
    try {
      json.put("adJSON", adJson);
      json.put("xmlResponse", xmlResponse);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return json;
  }

}
