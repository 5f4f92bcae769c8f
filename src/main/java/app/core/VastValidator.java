package app.core;

import android.text.TextUtils;
import android.util.Pair;

import java.util.List;

import org.w3c.dom.Node;

public class VastValidator {

    /**
     * Validates the given VAST tag for correctness.
     *
     * @param tag The VAST tag.
     * @param selector The media file selector.
     * @return An error in case of failed validation, otherwise {@link VastError#ERROR_NONE} is
     * returned.
     */
    public static VastError validate(VastAdTag tag, MediaFileSelector selector) {
        // Structural checks run first. The selector is consulted only when the tag has ad
        // contents, impressions and media files.
        VastError result = validateAdTag(tag);
        if (result != VastError.ERROR_NONE) {
            return result;
        }

        Pair<VastError, MediaFile> mediaFileSelection;
        // Without a selector the structural result, ERROR_NONE, is returned and no media file URL
        // is picked.
        if(selector != null) {
            mediaFileSelection = selector.selectMediaFile(tag.getMediaFiles());
            result = mediaFileSelection.first;

            if (mediaFileSelection.second != null) {
                String url = mediaFileSelection.second.getValue();

                // An empty URL leaves the tag's picked URL unchanged, but the selector's status is
                // still returned.
                if(!TextUtils.isEmpty(url))
                    tag.setPickedMediaFileURL(url);
            }
        }

        return result;
    }

    /**
     * Validates aspects of the given {@link VastAdTag} (e.g. elements presence).
     *
     * @param tag The VAST ad model instance.
     * @return An error for failed validation, otherwise {@link VastError#ERROR_NONE} is
     * returned.
     */
    private static VastError validateAdTag(VastAdTag tag) {
        VastError result = VastError.ERROR_NONE;

        // Null or empty Ad tags
        List<Node> adTagContents = tag.getAdTagContents();
        if (adTagContents == null || adTagContents.size() == 0) {
            return VastError.ERROR_MISSING_AD_TAGS;
        }

        // No impressions
        List<String> impressions = tag.getImpressions();
        if (impressions == null || impressions.size() == 0) {
            return VastError.ERROR_MISSING_IMPRESSIONS_URL;
        }

        // Missing media files
        List<MediaFile> mediaFiles = tag.getMediaFiles();
        if (mediaFiles == null || mediaFiles.size() == 0) {
            return VastError.ERROR_MISSING_MEDIA_FILES_MODEL_VALIDATION;
        }

        return result;
    }
}
