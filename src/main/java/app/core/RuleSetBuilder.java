package app.core;

import com.google.android.gms.internal.zzafw;

import java.util.Set;

/**
 * Builds a schema's rule sets; a Merger copies one container's rules and names into it.
 */
public class RuleSetBuilder {

    public interface Merger {
        void merge(zzafw.if_ from, Set<zzafw.iF> fromRules, Set<zzafw.iF> toRules, Schema to);
    }
}
