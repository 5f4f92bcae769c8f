/*
 * Uploads an image file to the MMS upload path as a background, authenticated request. Progress
 * reaches the caller through UploadProgressForwarder, which reads the package-visible listener
 * field.
 */
package app.core;

import java.io.IOException;

public class MmsImageUploadRequest extends FileUploadRequest
{
  ProgressListener listener;

  public MmsImageUploadRequest(String filePath, ProgressListener listener)
  {
    super(2205, "/messages/mms/uploadImage", filePath);
    setBackground(true);
    this.listener = listener;
  }

  @Override
  protected void prepareUpload() throws IOException
  {
    // no preparation needed
  }

  public boolean requiresAuth()
  {
    return true;
  }

  @Override
  protected ProgressListener createConfig()
  {
    return new UploadProgressForwarder(this);
  }
}
