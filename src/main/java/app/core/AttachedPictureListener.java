/*
 * Single-method callback used to update an attached picture's position.
 */
package app.core;

public interface AttachedPictureListener
{
    void updateAttachedPicturePosition();
}
