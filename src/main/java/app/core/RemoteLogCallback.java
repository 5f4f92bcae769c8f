/*
 * Completion handler for log uploads: a response only has its body closed, and a failure is
 * written at debug level.
 */
package app.core;

class RemoteLogCallback implements HttpCallback {

  final RemoteLog remoteLog;

  RemoteLogCallback(RemoteLog remoteLog) {
    this.remoteLog = remoteLog;
  }

  @Override public void onResponse(HttpCall call, HttpResponse response) {
    response.body().close();
  }

  @Override public void onFailure(HttpCall call, Exception e) {
    SdkLog.debug("RemoteLog", "Fail sending sumologic request: " + e);
  }
}
