package app.core;

/**
 * A load an image source has started (see AsyncImageView.ImageSource.startLoad).
 */
public interface LoadRequest {
}
