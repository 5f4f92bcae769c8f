/*
 * Mutable string map that a ParamsFiller writes into; RemoteLog copies its entries into each
 * request.
 */
package app.core;

import java.util.HashMap;
import java.util.Map;

public class ParamsHolder {
  public Map<String, String> values = new HashMap<String, String>();
}
