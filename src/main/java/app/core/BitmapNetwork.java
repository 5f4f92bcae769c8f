/*
 * Serves image requests from local storage when possible, re-encoding each decoded bitmap as PNG
 * bytes in a NetworkResponse. A LocalFileRequest reads a file path, and a TrackedImageRequest with
 * a content or file URI is decoded to its size limits under a shared lock. Every other request
 * goes to the base network over the HttpStack, and decode failures surface as VolleyError.
 */
package app.core;

import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.galvidex.common.app.PingerApplication;
import com.galvidex.textfree.call.app.TFApplication;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class BitmapNetwork
		extends BaseNetwork
{
	public BitmapNetwork(HttpStack httpStack)
	{
		super(httpStack);
	}
	
	@Override
	public NetworkResponse performRequest(VolleyRequest<?> volleyRequest)
			throws VolleyError
	{
		if (volleyRequest instanceof LocalFileRequest)
		{
			String imagePath = ((LocalFileRequest) volleyRequest).getFilePath();
			// The request's own file path wins only when it is non-empty and the file exists;
			// otherwise the URL is used.
			final boolean usePath = !TextUtils.isEmpty(imagePath) && new File(imagePath).exists();
			final String path = usePath ? imagePath : volleyRequest.getUrl();
			final String finalPath = !TextUtils.isEmpty(path) && path.startsWith("file://") ? AppConfig.FileUtils.stripFileScheme(path)
					: path;
			Bitmap bitmapResponse = AppConfig.FileUtils.loadBitmap(finalPath);
			if (bitmapResponse == null)
			{
				throw new VolleyError(
						(new StringBuilder()).append("Invalid image, can't be decoded: ").append(imagePath)
								.append(" ").append(volleyRequest.getUrl()).toString()
				);
			}
			NetworkResponse networkResponse = new NetworkResponse(BitmapUtils.toPngBytes(bitmapResponse));
			// The bitmap is recycled once its PNG bytes are encoded, so only the bytes outlive
			// this call.
			bitmapResponse.recycle();
			return networkResponse;
		}
		if (volleyRequest instanceof TrackedImageRequest)
		{
			TrackedImageRequest imageRequest = (TrackedImageRequest) volleyRequest;
			Uri uri = Uri.parse(volleyRequest.getUrl());
			if ("content".equals(uri.getScheme()) || "file".equals(uri.getScheme()))
			{
				InputStream inputStream = null;
				String path = null;
				// -1 means no limit was set; below it becomes 100 for content URIs and 1024 for
				// file URIs.
				int maxWidth = imageRequest.getMaxWidth();
				int maxHeight = imageRequest.getMaxHeight();
				boolean useDisplayPhoto = false;
				if ("content".equals(uri.getScheme()))
				{
					// URLs ending in display_photo are read later through MediaStore; other
					// content URLs open the contact photo of the parent URI.
					if (volleyRequest.getUrl().endsWith("display_photo"))
					{
						useDisplayPhoto = true;
					}
					else
					{
						inputStream = ContactsContract.Contacts.openContactPhotoInputStream(PingerApplication.getInstance().getContentResolver(), Uri.parse(stripLastSegment(volleyRequest.getUrl())));
					}
					if (maxWidth == -1 || maxHeight == -1)
					{
						maxHeight = maxWidth = 100;
					}
				}
				else if ("file".equals(uri.getScheme()))
				{
					path = Uri.decode(uri.toString().replace("file://", ""));
					if (maxWidth == -1 || maxHeight == -1)
					{
						maxHeight = maxWidth = 1024;
					}
				}
				if (useDisplayPhoto || inputStream != null || !TextUtils.isEmpty(path))
				{
					Assertions.check(
							BuildConfig.DEBUG && maxWidth != -1,
							"MaxImageWidth should be > 0"
					);
					Assertions.check(
							BuildConfig.DEBUG && maxHeight != -1,
							"MaxImageHeight should be > 0"
					);
					// Locally decoded images are kept out of the queue's cache.
					volleyRequest.setShouldCache(false);
					// All TrackedImageRequest decodes synchronize on one lock, so only one decode
					// under it runs at a time.
					synchronized (TrackedImageRequest.getDecodeLock())
					{
						Bitmap bitmap = null;
						if (useDisplayPhoto)
						{
							try
							{
								bitmap = MediaStore.Images.Media.getBitmap(TFApplication.getTFApplication().getContentResolver(), Uri.parse(volleyRequest.getUrl()));
							}
							catch (Exception exception)
							{
								// Fall back to the contact's thumbnail photo
								bitmap = BitmapUtils.decodeStream(ContactsContract.Contacts.openContactPhotoInputStream(PingerApplication.getInstance().getContentResolver(), Uri.parse(stripLastSegment(volleyRequest.getUrl()))), maxWidth, maxHeight, 0);
							}
						}
						else if (inputStream != null)
						{
							bitmap = BitmapUtils.decodeStream(inputStream, maxWidth, maxHeight, 0);
						}
						else
						{
							bitmap = BitmapUtils.decodeFile(path, maxWidth, maxHeight);
							try
							{
								// Passes the file path so the bitmap can be rotated; an
								// IOException there fails the request as a VolleyError.
								bitmap = BitmapUtils.rotateIfNeeded(TFApplication.getTFApplication().getApplicationContext(), null, path, bitmap);
							}
							catch (IOException ioException)
							{
								throw new VolleyError(ioException);
							}
						}
						if (bitmap == null)
						{
							throw new VolleyError("Invalid image, can't be decoded: " + uri.toString());
						}
						NetworkResponse networkResponse = new NetworkResponse(BitmapUtils.toPngBytes(bitmap));
						bitmap.recycle();
						return networkResponse;
					}
				}
				else
				{
					// Reached when a content URI gave no stream or a file URI gave an empty path.
					throw new VolleyError("Invalid uri: " + uri.toString());
				}
			}
		}
		return super.performRequest(volleyRequest);
	}
	
	
	private String stripLastSegment(String url)
	{
		return url.substring(0, url.lastIndexOf('/'));
	}
}
