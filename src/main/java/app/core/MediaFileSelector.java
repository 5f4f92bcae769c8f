/*
 * Picks one media file from a list and reports an error status.
 */
package app.core;

import android.util.Pair;

import java.util.List;

public interface MediaFileSelector {

    Pair<VastError, MediaFile> selectMediaFile(List<MediaFile> tags);

}
