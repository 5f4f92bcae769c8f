/*
 * Uploads an image to the same MMS upload path in the background. It reports maximum dimensions of
 * 1024 wide by 1280 high to the base class.
 */
package app.core;

public class ResizedImageUploadRequest extends ImageUploadRequest
{
  public ResizedImageUploadRequest(String filePath)
  {
    super(2025, "/messages/mms/uploadImage", filePath);

    setBackground(true);
  }

  @Override
  protected long getMimeType()
  {
    return 33554432L;
  }

  @Override
  protected int getMaxHeight()
  {
    return 1280;
  }

  @Override
  protected int getMaxWidth()
  {
    return 1024;
  }
}
