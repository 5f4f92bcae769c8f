package app.core;

import android.text.TextUtils;
import android.util.Pair;

import java.math.BigInteger;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Implementation of a {@link app.core.MediaFileSelector} which drops invalid media files, sorts the rest
 * by how close their area is to the target area and picks the first compatible one.
 */
public class ClosestMediaFileSelector implements MediaFileSelector{

    private int targetWidth;
    private int targetHeight;
    private int targetArea;
    /**
     * matches() needs the whole type to match: video/ and then anything ending in flv or swf, with
     * the suffix compared case-insensitively. Types that match are treated as incompatible.
     */
    private String mimeTypePattern = "video/.*(?i)(flv|swf)";

    /**
     * Instantiates a new instance of {@link app.core.ClosestMediaFileSelector}.
     *
     * @param targetWidth
     *            The requested width.
     * @param targetHeight
     *            The requested height.
     */
    public ClosestMediaFileSelector(int targetWidth, int targetHeight) {
        setTargetSize(targetWidth, targetHeight);
    }


    @Override
    public Pair<VastError, MediaFile> selectMediaFile(List<MediaFile> mediaFiles) {
        VastError status;
        if (mediaFiles == null) {
            status = VastError.ERROR_MISSING_MEDIA_FILES;
            return new Pair<>(status, null);
        }

        // Validation removes invalid entries from the list passed in, and the sort below reorders
        // that same list.
        status = validateMediaFiles(mediaFiles);
        if (status != VastError.ERROR_NONE) {
            return new Pair<>(status, null);
        }

        Collections.sort(mediaFiles, new ResolutionComparator());

//      try to pick first compatible
        return pickCompatible(mediaFiles);
    }

    /**
     * Validates the array list of media files.
     *
     * @param mediaFiles
     *            The media files to be validated.
     * @return If an error occurs, the status contains the error otherwise
     *         {@link VastError#ERROR_NONE} is returned.
     */
    private VastError validateMediaFiles(List<MediaFile> mediaFiles) {
        VastError status = VastError.ERROR_NONE;

        Iterator<MediaFile> iterator = mediaFiles.iterator();
        MediaFile file;
        while (iterator.hasNext()) {
            file = iterator.next();
            if (TextUtils.isEmpty(file.getType())) {
                // status keeps the reason for the most recently removed file. It is returned only
                // when every file was removed.
                status = VastError.ERROR_MISSING_TYPE;
                iterator.remove();
                continue;
            }

            BigInteger height = file.getHeight();

            if (null == height) {
                status = VastError.ERROR_HEIGHT_NULL;
                iterator.remove();
                continue;
            } else if (height.intValue() <= 0) {
                status = VastError.ERROR_HEIGHT_SMALLER_THAN_OR_EQUAL_TO_ZERO;
                iterator.remove();
                continue;
            }

            BigInteger width = file.getWidth();

            if (null == width) {
                status = VastError.ERROR_WIDTH_NULL;
                iterator.remove();
                continue;
            } else if (width.intValue() <= 0) {
                status = VastError.ERROR_WIDTH_SMALLER_THAN_OR_EQUAL_TO_ZERO;
                iterator.remove();
                continue;
            }

            // A file's area must be under 1.2 times the target. For a 640x360 target (230400) the
            // cap is 276480, so a 1280x720 file (921600) is dropped.
            if (height != null && width != null && !(height.intValue() * width.intValue() < targetArea * 1.2)) {
                status = VastError.ERROR_RESOLUTION_CAPPING;
                iterator.remove();
                continue;
            }

            if (TextUtils.isEmpty(file.getValue())) {
                status = VastError.ERROR_MEDIA_FILE_URL_EMPTY_OR_NULL;
                iterator.remove();
            }
        }
        if (mediaFiles.isEmpty()) {
            return status;
        }

        return VastError.ERROR_NONE;
    }

    /**
     * Sets the target size.
     *
     * @param width
     *            The target width.
     * @param height
     *            The target height.
     */
    private void setTargetSize(int width, int height) {
        this.targetWidth = width;
        this.targetHeight = height;
        targetArea = targetWidth * targetHeight;
    }

    private boolean isCompatible(MediaFile file) {
        return !file.getType().matches(mimeTypePattern);
    }

    /**
     * Returns the closest file with a compatible type. If there is none, it returns
     * ERROR_MEDIA_FILE_INCOMPATIBLE with no file.
     */
    private Pair<VastError, MediaFile> pickCompatible(List<MediaFile> mediaFiles) {
        for (MediaFile mediaFile : mediaFiles)
            if (isCompatible(mediaFile))
                return new Pair<>(VastError.ERROR_NONE, mediaFile);

        return new Pair<>(VastError.ERROR_MEDIA_FILE_INCOMPATIBLE, null);
    }


    /**
     * Compares two media files by how close their area is to the target area.
     *
     */
    private class ResolutionComparator implements Comparator {

        @Override
        public int compare(Object lhs, Object rhs) {
            return compareByArea((MediaFile)lhs, (MediaFile)rhs);
        }

        public int compareByArea(MediaFile lhs, MediaFile rhs) {
            int lhsArea = lhs.getWidth().intValue() * lhs.getHeight().intValue();
            int rhsArea = rhs.getWidth().intValue() * rhs.getHeight().intValue();
            // Distance is absolute, so smaller and larger files rank alike. With target 230400, a
            // 480x360 file (172800) differs by 57600.
            int lhsAreaDiff = Math.abs(lhsArea - targetArea);
            int rhsAreaDiff = Math.abs(rhsArea - targetArea);
            if (lhsAreaDiff < rhsAreaDiff) {
                return -1;
            }
            else if (lhsAreaDiff > rhsAreaDiff) {
                return 1;
            }

            return 0;
        }
    }
}
