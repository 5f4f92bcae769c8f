/*
 * Database task that writes an organization name for each native contact id, pairing the two lists
 * by index.
 */
package app.core;

import java.util.List;

/**
 * Stores the organization name of each native contact id; the two lists are index-aligned.
 */
final class UpdateOrganizationNamesTask implements Task<Void> {
    final List<Long> nativeContactIds;
    final List<String> organizationNames;

    UpdateOrganizationNamesTask(List<Long> nativeContactIds, List<String> organizationNames) {
        this.nativeContactIds = nativeContactIds;
        this.organizationNames = organizationNames;
    }

    @Override
    public Void execute() {
        final MessagingDatabase db = MessagingDatabase.getInstance();
        // The loop follows nativeContactIds, so organizationNames must have at least as many
        // entries or get throws. For example, ids [7, 9] with names ["A", "B"] give 7 the name A
        // and 9 the name B.
        for (int i = 0; i < nativeContactIds.size(); i++) {
            db.updateOrganizationName(nativeContactIds.get(i), organizationNames.get(i));
        }
        return null;
    }
}
