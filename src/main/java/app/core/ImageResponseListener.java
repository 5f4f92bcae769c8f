/*
 * Applies an image load result to the view by showing the bitmap, or possibly the default image,
 * and updating the pending flag. Errors show the error image and clear the request state.
 */
package app.core;

import com.android.volley.VolleyError;
import com.galvidex.textfree.call.volley.PingerNetworkImageView;

public class ImageResponseListener
		implements ImageLoader.ImageListener
{

	final PingerNetworkImageView view;
	final boolean isImmediate;

	public ImageResponseListener(PingerNetworkImageView pnetworkimageview, boolean flag)
	{
		super();
		view = pnetworkimageview;
		isImmediate = flag;
	}

	@Override
	public void onErrorResponse(VolleyError volleyerror)
	{
		view.setErrorImageOrNull();
		PingerNetworkImageView.clearRequestState(view);
		PingerNetworkImageView.setRequestPending(view, false);
	}

	@Override
	public void onResponse(ImageLoader.ImageContainer imagecontainer, boolean flag)
	{
		// An immediate result on an immediate listener is reposted through view.post and replayed
		// later as a non-immediate result.
		if (flag && isImmediate)
		{
			view.post(new ImageResponseRunnable(this, imagecontainer));
			return;
		}
		boolean stillPending = false;
		if (!flag)
		{
			if (PingerNetworkImageView.getCurrentRequest(view) != null)
			{
				// For a non-immediate result, pending follows whether the view's current request
				// handle is canceled; an immediate result without a bitmap stays pending.
				stillPending = PingerNetworkImageView.getCurrentRequestHandle(view).isCanceled();
			}
		} else
		if (imagecontainer.getBitmap() == null)
		{
			stillPending = true;
		}
		if (imagecontainer.getBitmap() != null)
		{
			view.setImageBitmap(imagecontainer.getBitmap());
			view.setEmptyViewVisibility(false);
			PingerNetworkImageView.notifyImageLoaded(view, false, imagecontainer.getBitmap());
		} else
		if (PingerNetworkImageView.getDefaultImageResId(view) != 0 && (!stillPending || !view.isPreserveOldPictureWhileLoading()))
		{
			view.showDefaultImage();
		}
		PingerNetworkImageView.setRequestPending(view, stillPending);
	}
}
