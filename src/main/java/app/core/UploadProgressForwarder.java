/*
 * Relays upload progress callbacks to the listener stored on an MmsImageUploadRequest. It reads
 * the field on every call, so a null listener simply drops updates.
 */
package app.core;

class UploadProgressForwarder implements ProgressListener
{
  final MmsImageUploadRequest upload;

  UploadProgressForwarder(MmsImageUploadRequest uploadRequest)
  {
    this.upload = uploadRequest;
  }

  @Override
  public void onPosition(long currentPosition)
  {
    if(upload.listener != null)
      upload.listener.onPosition(currentPosition);
  }

  @Override
  public void onProgressChanged(long currentPosition, long max)
  {
    if(upload.listener != null)
      upload.listener.onProgressChanged(currentPosition, max);
  }

  @Override
  public void onFinished()
  {
    if(upload.listener != null)
      upload.listener.onFinished();
  }
}
