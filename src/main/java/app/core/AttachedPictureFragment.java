/*
 * Shows a thumbnail preview of one attached picture or video in a message composer and lets the
 * user remove it. The composer drives it through onMessageAction: ATTACH_PICTURE turns the data
 * path into a URI, displays it and keeps the responder, while REMOVE_PICTURE or a tap on the
 * remove button clears the view and sends PICTURE_REMOVED back. The remove button stays hidden
 * while an image loads, and the load listener shows it with a widened touch area. Views are bound
 * in onCreateView, so the other methods expect that to have run first.
 */
package app.core;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.newrelic.agent.android.tracing.Trace;
import com.galvidex.ppa.R;
import com.galvidex.textfree.call.volley.PingerNetworkImageView;

import java.io.File;

public class AttachedPictureFragment extends BaseFragment implements MessageComposer.ComposerListener {
    private ImageView removeButton;
    private PingerNetworkImageView pictureView;
    private View contentView;
    private AttachmentResponder responder;
    private RelativeLayout overlayBackground;
    private ImageView videoIcon;

    @Override
    @Trace
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RelativeLayout v = (RelativeLayout) inflater.inflate(R.layout.attached_picture_layout, container, false);
        bindViews(v);
        setListeners();
        return v;
    }

    private void bindViews(View v) {
        removeButton = (ImageView) v.findViewById(R.id.remove_button);
        pictureView = (PingerNetworkImageView) v.findViewById(R.id.attached_picture);
        // Caps the preview at 100 dp square and also hands the view fractional limits of 0.5 and
        // 0.375.
        pictureView.setMaxSize(AppConfig.ViewHelpers.dpToPx(100), AppConfig.ViewHelpers.dpToPx(100));
        pictureView.setMaxSizePercentage(0.5f, 0.375f);
        pictureView.setProgressBar((ProgressBar) v.findViewById(R.id.pb_loading));
        contentView = v.findViewById(R.id.attach_picture_content);
        videoIcon = (ImageView) v.findViewById(R.id.video_icon);
        overlayBackground = (RelativeLayout) v.findViewById(R.id.overlay_background);
    }

    private void setListeners() {
        pictureView.setOnImageLoadListener(new ImageLoadListener());
        removeButton.setOnClickListener(new RemoveClickListener());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the load listener so a load that finishes after the view is gone does not touch
        // the released button.
        pictureView.setOnImageLoadListener(null);
    }

    private void clearPicture() {
        pictureView.setImageUrl(null);
        contentView.setVisibility(View.GONE);
        removeButton.setVisibility(View.GONE);
    }

    private void showPicture(String uri) {
        contentView.setVisibility(View.VISIBLE);
        // The remove button stays hidden until ImageLoadListener reports that loading finished.
        removeButton.setVisibility(View.GONE);
        pictureView.setImageUrl(uri);
        // Video attachments show the overlay background and video icon; any other URI hides both.
        overlayBackground.setVisibility(AppConfig.FileUtils.isVideo(uri) ? View.VISIBLE : View.GONE);
        videoIcon.setVisibility(AppConfig.FileUtils.isVideo(uri) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (!TextUtils.isEmpty(pictureView.getImageUrl())) {
            // Drops the in-flight request and loads the same URI again so the preview is redone
            // for the new configuration.
            pictureView.clearCurrentRequest();
            showPicture(pictureView.getImageUrl());
        }
    }

    @Override
    public void onMessageAction(AttachmentAction action, AttachmentResponder responder, Object data) {
        switch (action) {
            case ATTACH_PICTURE:
                Preconditions2.checkArgument(BuildFlags.DEBUG && data instanceof String,
                        "For this message only String is acceptable as data");
                String picturePath = (String) data;
                if (!AppConfig.UriUtils.isUrl(picturePath)) {
                    picturePath = Uri.fromFile(new File(picturePath)).toString();
                }
                showPicture(picturePath);
                // Kept so a later remove-button tap can report PICTURE_REMOVED to the same
                // responder.
                this.responder = responder;
                break;
            case REMOVE_PICTURE:
                clearPicture();
                // Replies through the responder passed with this message, leaving the stored one
                // in place.
                responder.send(AttachmentAction.PICTURE_REMOVED, null);
                break;
            default:
                Preconditions2.checkArgument(BuildFlags.DEBUG, "Unhandled message");
        }
    }

    private class RemoveClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.remove_button:
                    clearPicture();
                    responder.send(AttachmentAction.PICTURE_REMOVED, null);
                    // Cleared after replying, since the attachment it was stored for is gone.
                    responder = null;
                    break;
                default:
                    Preconditions2.checkArgument(BuildFlags.DEBUG, "Unhandled click");
            }
        }
    }

    private class ImageLoadListener implements PingerNetworkImageView.OnImageLoadListener {
        @Override
        public void onImageLoaded(boolean success, Bitmap bitmap) {
            // Shown whether or not the load succeeded, so a failed attachment can still be
            // removed.
            removeButton.setVisibility(View.VISIBLE);

            Rect r = new Rect();
            removeButton.getHitRect(r);
            // Grows the button's hit rectangle by this margin on every side; a 40x40 px rect with
            // a 4 px margin becomes 48x48.
            int margin = getResources().getDimensionPixelSize(R.dimen.padding_xsmall);
            r.top -= margin;
            r.bottom += margin;
            r.left -= margin;
            r.right += margin;
            // The delegate is set on the parent, which forwards touches inside the enlarged rect
            // to the button.
            TouchDelegate touch = new TouchDelegate(r, removeButton);
            ((View) removeButton.getParent()).setTouchDelegate(touch);
        }

        @Override
        public void onLoadStarted() {
            // Hides removal while a new image is loading.
            removeButton.setVisibility(View.GONE);
        }
    }
}
