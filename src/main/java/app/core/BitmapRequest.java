/*
 * Downloads raw bytes through the parent download request. It then replaces the ByteResult that
 * the parent left in message.obj with a BitmapResponse holding the decoded bitmap.
 */
package app.core;

import android.graphics.Bitmap;
import android.os.Message;

import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.galvidex.adlib.net.base.exceptions.HandleException;

import java.io.InputStream;

/**
 * Downloads raw bytes and decodes them into a bitmap.
 */
public class BitmapRequest extends DownloadRequest {


	public BitmapRequest(String url) {
		super(2057, url);
	}
	
	/**
	 * @inheritDoc
	 */
	@Override
	protected void handleResponse(InputStream stream, Message message) throws HandleException {	
		// This must run first because it fills message.obj with the ByteResult that the next lines
		// cast and read.
		super.handleResponse(stream, message);
		
		ByteResult result = (ByteResult) message.obj;
		
		byte[] data = result.getBytes();
        Bitmap bitmap = BitmapFactoryInstrumentation.decodeByteArray(data, 0, data.length);
		message.obj = new BitmapResponse(bitmap, this);
	}
	
	/**
	 * Extends ByteResult so it can take the place of the parent's result in message.obj.
	 */
	public class BitmapResponse extends ByteResult {
		
		private Bitmap bitmap;
		
		public BitmapResponse(Bitmap bitmap, BaseTask request) {
			this.bitmap = bitmap;
		}
		
		public Bitmap getBitmap() {
			return bitmap;
		}
	}

}
