/*
 * Merger that takes rules straight from the source object instead of from maps: its two rule
 * collections go into fromRules and toRules, and each is written with its matching names through
 * the schema's primary and secondary name writers.
 */
package app.core;

import com.google.android.gms.internal.zzafw;

import java.util.Set;

class SchemaMerger implements RuleSetBuilder.Merger {

    final RuleSetBuilder owner;

    SchemaMerger(RuleSetBuilder owner) {
        this.owner = owner;
    }

    @Override
    public void merge(zzafw.if_ from, Set<zzafw.iF> fromRules, Set<zzafw.iF> toRules, Schema to) {
        fromRules.addAll(from.ˋ());
        toRules.addAll(from.ˎ());
        to.primaryNameWriter().write(from.ˋ(), from.ˊॱ());
        to.secondaryNameWriter().write(from.ˎ(), from.ʽ());
    }
}
