/*
 * Callback that adds extra key/value pairs to a ParamsHolder before a log request is built.
 */
package app.core;

public interface ParamsFiller {
  void fill(ParamsHolder holder);
}
