/*
 * Prepares an image upload. When the file is large enough, it is decoded scaled to the subclass's
 * maximum width and height, rotated if needed, and re-encoded as full-quality JPEG into data,
 * under a shared image lock. A getMimeType of -1 skips all of this. Otherwise the result is
 * checked against that value as a byte limit.
 */
package app.core;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.galvidex.textfree.call.app.TFApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

/**
 * Base class for all API requests that involves file
 * uploads and the need for image compression before uploading
 * 
 */
public abstract class ImageUploadRequest extends FileUploadRequest {

	public ImageUploadRequest(int requestId, String url, String filePath) {
		super(requestId, url, filePath);
	}

	@Override
	protected void prepareUpload() throws IOException {
		// don't compress image just upload a file
		if(getMimeType() == -1) {
			return;
		}
		
		if(!TextUtils.isEmpty(filePath)) {
			synchronized (UploadLocks.getImageLock()) {
				long len = new File(filePath).length();

				// Only files of at least one eighth of the limit are re-encoded: with a limit of
				// 800000, a 100000-byte file is processed and a 99999-byte file is left as it is.
				if(len >= getMimeType() / 8) {
					Bitmap bmp = null;

					try {
						bmp = BitmapUtils.decodeFile(filePath, getMaxWidth(), getMaxHeight());

						if(bmp != null) {
							// rotate if necessary
							bmp = BitmapUtils.rotateIfNeeded(TFApplication.getInstance().getApplicationContext(), null, filePath, bmp);
						}

						if(bmp != null) {
							ByteArrayOutputStream bos = new ByteArrayOutputStream();
							bmp.compress(Bitmap.CompressFormat.JPEG, 100, bos);

							data = bos.toByteArray();
							bmp.recycle();
						}
					} catch (OutOfMemoryError e) {            	
						if(bmp != null) {
							bmp.recycle();
						}

						data = null;
					}
				}

			} 
		}

		if(data != null && data.length > getMimeType()) {
			throw new IllegalArgumentException("Maximum size: " + getMimeType());
		}

		if(data == null) {
			if(TextUtils.isEmpty(filePath) || !FileUtils.exists(filePath)) {
				throw new IllegalArgumentException("File dosen't exists or file path is empty, path: " + filePath);
			}
		}
		
	}
	
	protected abstract long getMimeType();
	
	protected abstract int getMaxHeight();
	
	protected abstract int getMaxWidth();

}
