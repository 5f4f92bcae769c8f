/*
 * Decodes, crops, rotates, encodes and saves Android bitmaps sized to a target. Decoding goes
 * through decodeSampled in two passes: a bounds-only pass picks a power-of-two sample size, then
 * the full decode is scaled again if it is still too large. rotateIfNeeded checks EXIF first and
 * the media store second. cropBitmapWithConfig copies a source region onto a new bitmap of the
 * requested size. The other helpers produce PNG bytes, decode Base64 images, write bitmaps to
 * storage and compute a layout width.
 */
package app.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;

import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.galvidex.textfree.call.app.TFApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;

public class BitmapUtils {
	/**
	 * So that we can check for API level without firing fatal errors due to
	 * unknown methods on previous versions
	 */
	@SuppressLint("NewApi")
	public static final int byteCountOf(Bitmap bitmap) {
		// On API 12 and later this uses getByteCount; on older versions it multiplies the row
		// stride by the height.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1 ? bitmap.getByteCount()
				: bitmap.getRowBytes() * bitmap.getHeight();
	}


	/**
	 * Passes preserveAlpha as false, so the result is RGB_565 and any transparency is dropped.
	 */
	public static Bitmap cropBitmap(Bitmap original, int width, int height, int version) {
		return cropBitmapWithConfig(original, width, height, version, false);
	}

	public static Bitmap cropBitmapWithConfig(Bitmap original, int width, int height, int version, boolean preserveAlpha) {
		Bitmap scaledBitmap = Bitmap.createBitmap(width, height, preserveAlpha ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(scaledBitmap);
		Rect dstFromRect = new Rect();
		// Mode 2 stretches the whole source into the target. Mode 4 takes the centered region
		// whose aspect matches width:height, so the target is filled without distortion. Any other
		// mode throws.
		switch (version) {
		case 2:
			dstFromRect.left = 0;
			dstFromRect.top = 0;
			dstFromRect.right = original.getWidth() - 1;
			dstFromRect.bottom = original.getHeight() - 1;
			break;
		case 4:
			// Aspect ratios are compared by cross-multiplying. Example: a 400x200 source into
			// 100x100 gives 40000 > 20000, so xInset = (400 - 200*100/100)/2 = 100 and the source
			// rect spans columns 100 to 299, the centered 200x200 square.
			boolean fitHorizontal = original.getWidth() * height > original.getHeight()
					* width;
			int xInset;
			int yInset;
			if (fitHorizontal) {
				// fit horizontal, fill vertical
				xInset = (original.getWidth() - original
						.getHeight() * width / height) / 2;
				yInset = 0;
				dstFromRect.left = xInset;
				dstFromRect.top = yInset;
				dstFromRect.right = original.getWidth() - xInset - 1;
				dstFromRect.bottom = original.getHeight() - yInset - 1;

			} else {
				// fit vertical, fill horizontal
				xInset = 0;
				yInset = (original.getHeight() - original
						.getWidth() * height / width) / 2;
				dstFromRect.left = xInset;
				dstFromRect.top = yInset;
				dstFromRect.right = original.getWidth() - xInset - 1;
				dstFromRect.bottom = original.getHeight() - yInset - 1;
			}
			break;
		default:
			throw new IllegalArgumentException("Unsupported mode: " + version);
		}
		// The clip bounds cover the whole new bitmap, so the chosen source rect is scaled to fill
		// it.
		canvas.drawBitmap(original, dstFromRect, canvas.getClipBounds(), null);
		return scaledBitmap;
	}

	public static final Bitmap decodeFile(String path, int desiredWidth, int desiredHeight) {
		return decodeFileSampled(path, desiredWidth, desiredHeight, 0);
	}

	public static final Bitmap decodeStream(InputStream is, int desiredWidth, int desiredHeight, int version) {
		return decodeSampled(is, null, desiredWidth, desiredHeight, version);
	}

	public static final Bitmap decodeFileSampled(String path, int desiredWidth, int desiredHeight, int version) {

		return decodeSampled(null, path, desiredWidth, desiredHeight, version);
	}

	private static final Bitmap decodeSampled(InputStream is, String path, int desiredWidth, int desiredHeight, int version) {
		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// In this first pass the decoder only fills outWidth and outHeight and allocates no
		// pixels.
		options.inJustDecodeBounds = true;
		if (TextUtils.isEmpty(path)) {
			BitmapFactoryInstrumentation.decodeStream(is, null, options);
		} else {
			BitmapFactoryInstrumentation.decodeFile(path, options);
		}
		// The bounds pass has consumed the stream, so it is rewound before the real decode. If
		// reset fails, the error is only printed and the second decode reads from wherever the
		// stream now stands.
		if (is != null) {
			try {
				is.reset();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		final int origWidth = options.outWidth;
		final int origHeight = options.outHeight;
		// Calculate inSampleSize
		float inSampleSize;
		float widthRatio = (float) options.outWidth / (float) desiredWidth;
		float heightRatio = (float) options.outHeight / (float) desiredHeight;

		// mode 0 keeps the whole image inside the desired size
		if (version == 0) {
			// Example for a 4000x3000 image and a 1000x1000 target: the ratios are 4 and 3, so
			// mode 0 uses 4 and other modes use 3.
			inSampleSize = Math.max(widthRatio, heightRatio);
		}
		// other modes let the image cover the desired size
		else {
			inSampleSize = Math.min(widthRatio, heightRatio);
		}
		options.inJustDecodeBounds = false;

		// Round the sample size down to a power of two
		options.inSampleSize = (int) Math.pow(2, Math.floor((Math.log(inSampleSize) / Math.log(2))));
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		options.inTempStorage = new byte[16 * 1024];

		Bitmap b;
		if (TextUtils.isEmpty(path)) {
			b = BitmapFactoryInstrumentation.decodeStream(is, null, options);
		} else {
			b = BitmapFactoryInstrumentation.decodeFile(path, options);
		}

		// The power-of-two decode can still be too big. Continuing the example, a ratio of 3 with
		// sample 2 decodes 2000x1500, which is rescaled to 4000/3 by 3000/3, about 1333x1000. The
		// larger decode is then recycled.
		if (b != null && (b.getWidth() > desiredWidth || b.getHeight() > desiredHeight)) {
			Bitmap scaled = Bitmap.createScaledBitmap(b, (int) Math.floor(origWidth / inSampleSize), (int) Math.floor(origHeight / inSampleSize), true);
			b.recycle();
			b = scaled;
		}
		return b;
	}

	public static byte[] toPngBytes(Bitmap bitmap) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// A null bitmap yields an empty array instead of an exception.
		if (bitmap != null) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
		}
		byte[] rawData = bos.toByteArray();
		return rawData;
	}

	private static int readExifRotation(String path) throws IOException {
		ExifInterface exif = new ExifInterface(path);

		int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
		int rotate = 0;

		// Only the three plain rotations are mapped; mirrored and other orientation values give 0.
		if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
			rotate = 90;
		} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
			rotate = 180;
		} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
			rotate = 270;
		}

		return rotate;
	}

	private static int readMediaRotation(Context context, Uri uri) {
		String[] proj = { MediaStore.Images.ImageColumns.ORIENTATION };
		Cursor cursor = null;
		try {

			cursor = context.getContentResolver().query(uri, proj, null, null, null);
			if (cursor == null || !cursor.moveToFirst()) {
				return 0; // no rotation
			}

			return cursor.getInt(0);
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	/**
	 * Returns bm itself when no rotation is found, otherwise a new rotated bitmap; bm is not
	 * recycled here.
	 */
	public static Bitmap rotateIfNeeded(Context context, Uri uri, String imagePath, Bitmap bm) throws IOException {
		if (bm == null) {
			return null;
		}

		// EXIF takes precedence, and the media store is queried only when EXIF reports no
		// rotation. The explicit uri is tried first, then imagePath parsed as a Uri.
		int rotation = readExifRotation(imagePath);

		if (rotation == 0) {
			Uri imageUri = Uri.parse(imagePath);
			if (uri != null) {
				rotation = readMediaRotation(context, uri);
			} else {
				rotation = readMediaRotation(context, imageUri);
			}

			if (rotation == 0 && uri != null) {
				rotation = readMediaRotation(context, imageUri);
			}
		}

		if (rotation != 0) {

			Matrix matrix = new Matrix();
			matrix.preRotate(rotation);
			return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
		}

		return bm;
	}

	public static Bitmap decodeBase64(String base64) {
		try {
			// Malformed Base64 makes decode throw IllegalArgumentException, which becomes null
			// here. Undecodable image bytes also give null from the decoder.
			byte[] decoded = Base64.decode(base64, Base64.DEFAULT);
			return BitmapFactoryInstrumentation.decodeByteArray(decoded, 0, decoded.length);
		} catch (IllegalArgumentException e) {
			return null;
		}

	}

	public static String newTempImagePath(Context context) {
		String tempImagePath = Environment.getExternalStorageDirectory().getPath()
				+ String.format(context.getCacheDir() + "/tf%d.jpg",
						System.currentTimeMillis() );
		return tempImagePath;
	}

	public static void saveBitmap(Bitmap bitmap, String fullFilePath, Bitmap.CompressFormat format, int quality) {
		Preconditions.checkArgument(BuildFlags.DEBUG && bitmap != null, "bitmap cannot be null");
		boolean mExternalStorageAvailable = false;
		boolean mExternalStorageWriteable = false;

		String state = Environment.getExternalStorageState();
		// Nothing is written, and nothing is reported, unless external storage reports mounted.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// We can read and write the media
			mExternalStorageAvailable = mExternalStorageWriteable = true;
		}

		if (mExternalStorageAvailable && mExternalStorageWriteable) {
			FileOutputStream fos = null;
			try {
				// Splits at the last slash: "/a/b/c.png" gives directory "/a/b/" and file name
				// "c.png". Missing directories are created first.
				int slashPosition = fullFilePath.lastIndexOf("/");
				slashPosition = slashPosition < 0 ? 0 : slashPosition + 1;
				String fileName = fullFilePath.substring(slashPosition);
				File directory = new File(fullFilePath.substring(0, slashPosition));
				if (!directory.exists()) {
					directory.mkdirs();
				}

				File file = new File(directory, fileName);

				fos = new FileOutputStream(file);
				bitmap.compress(format, quality, fos);

			} catch (FileNotFoundException e) {
				AppLogger.getInstance().log(Level.SEVERE, "file not found exception: " + e);
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						AppLogger.getInstance().log(Level.SEVERE, "could not close stream: " + e);
					}
				}
			}

		}

	}

	public static int getAvailableWidth() {
		int minWidth = AppConfig.screenInfo.getScreenWidth();
		int maxString = TFApplication.getTFApplication().getResources().getDimensionPixelSize(com.galvidex.ppa.R.dimen.item_max_width);
		// Returns the screen width minus twice item_max_width, or twice item_max_width when the
		// screen is narrower than that. Example: a 1080 screen with a 300 maximum gives 480; a 500
		// screen gives 600.
		return minWidth < 2 * maxString ? 2 * maxString : minWidth
				- 2 * maxString;
	}

	public static float thumbnailRatio = 0.5f;
	public static float shrinkRatio = 0.375f;
}
