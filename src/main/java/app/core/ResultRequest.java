/*
 * A download request to a file path; getResult returns the parent's filePath field.
 */
package app.core;

/**
 * Same as Download Request.
 */
public class ResultRequest extends DownloadRequest {

	public ResultRequest(String url, String filePath) {
		super(2069, url, filePath);
	}
	
	public String getResult() {
		return this.filePath;
	}

}
