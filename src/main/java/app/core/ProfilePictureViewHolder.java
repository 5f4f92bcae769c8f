/*
 * Base for message holders that show a profile picture. The constructor finds the picture view and
 * sizes it in pixels from the profile_picture_size dimension.
 */
package app.core;

import android.view.View;

import com.galvidex.ppa.R;
import com.galvidex.textfree.call.ui.ProfilePictureView;

public abstract class ProfilePictureViewHolder extends MessageMediaViewHolder {

	protected ProfilePictureView pictureView;

	public ProfilePictureViewHolder(View itemView) {
		super(itemView);

		pictureView = (ProfilePictureView) itemView.findViewById(R.id.profile_picture);
		pictureView.setPictureSize(context.getResources().getDimensionPixelSize(R.dimen.profile_picture_size));
	}

}
