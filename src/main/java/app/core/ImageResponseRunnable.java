/*
 * Replays a stored image container on its listener as a non-immediate result, used when delivery
 * is deferred through the view.
 */
package app.core;

class ImageResponseRunnable
		implements Runnable
{

	final ImageResponseListener listener;
	final ImageLoader.ImageContainer response;

	ImageResponseRunnable(ImageResponseListener imageresponselistener, ImageLoader.ImageContainer imagecontainer)
	{
		listener = imageresponselistener;
		response = imagecontainer;
	}

	@Override
	public void run()
	{
		listener.onResponse(response, false);
	}
}
