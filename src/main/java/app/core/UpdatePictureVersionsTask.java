package app.core;

import android.util.Pair;

import java.util.List;

/**
 * Stores the device picture version of each native contact id in the list.
 */
final class UpdatePictureVersionsTask implements Task<Void> {
    final List<Pair<Long, Integer>> versions;

    UpdatePictureVersionsTask(List<Pair<Long, Integer>> versions) {
        this.versions = versions;
    }

    @Override
    public Void execute() {
        final MessagingDatabase db = MessagingDatabase.getInstance();
        for (Pair<Long, Integer> version : versions) {
            db.updateNativePictureVersion(version.first, version.second);
        }
        return null;
    }
}
