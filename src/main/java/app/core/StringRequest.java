/*
 * Downloads a URI to a file path; getValue returns the stored filePath field.
 */
package app.core;

public class StringRequest extends DownloadRequest2
{
  public StringRequest(String uri, String filePath)
  {
    super(uri, filePath, 2184);
  }

  public String getValue()
  {
    return filePath;
  }

}
