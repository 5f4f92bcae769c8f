package app.core;

/**
 * Saves the image an ad asked to store (message 2066) into the given file; its 2069 result makes
 * AdlibManager hand the file to the media scanner.
 */
public class ImageSaveTask extends DownloadRequest {

    public ImageSaveTask(String url, String filePath) {
        super(2069, url, filePath);
    }

    public String getFilePath() {
        return filePath;
    }
}
