/*
 * Copies rule lists looked up by source key from two pairs of maps into a schema. For the given
 * key, the first pair feeds fromRules and the schema's primary list writer, and the second pair
 * feeds toRules and the secondary list writer.
 */
package app.core;

import com.google.android.gms.internal.zzafw;

import java.util.List;
import java.util.Map;
import java.util.Set;

class MapSchemaMerger implements RuleSetBuilder.Merger {

    final RuleSetBuilder owner;
    /**
     * Raw maps keyed by source; each list map holds rule lists and its paired names map holds the
     * matching names lists.
     */
    final Map firstList;
    final Map firstNames;
    final Map secondList;
    final Map secondNames;

    MapSchemaMerger(RuleSetBuilder owner, Map firstList, Map firstNames, Map secondList, Map secondNames) {
        this.owner = owner;
        this.firstList = firstList;
        this.firstNames = firstNames;
        this.secondList = secondList;
        this.secondNames = secondNames;
    }

    @Override
    public void merge(zzafw.if_ from, Set<zzafw.iF> fromRules, Set<zzafw.iF> toRules, Schema to) {
        List list;
        List names;

        list = (List) firstList.get(from);
        names = (List) firstNames.get(from);

        // A key missing from a list map skips that half entirely, even if a names entry exists;
        // names may be null when passed to the writer.
        if (list != null) {
            fromRules.addAll(list);
            to.primaryListWriter().write(list, names);
        }
        list = (List) secondList.get(from);
        names = (List) secondNames.get(from);
        if (list != null) {
            toRules.addAll(list);
            to.secondaryListWriter().write(list, names);
        }
    }
}
