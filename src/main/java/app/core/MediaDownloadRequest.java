/*
 * Downloads a URI to a file path as an authenticated request. createConfig wraps this request in a
 * ProgressForwarder, which can reach the package-visible progressListener.
 */
package app.core;

public class MediaDownloadRequest extends DownloadRequest2
{
  ProgressListener progressListener;

  public MediaDownloadRequest(String uri, String filePath, ProgressListener listener)
  {
    super(uri, filePath, 2206);
    progressListener = listener;
  }

  public boolean requiresAuth()
  {
    return true;
  }

  @Override
  protected ProgressListener createConfig()
  {
    return new ProgressForwarder(this);
  }
}
