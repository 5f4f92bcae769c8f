/*
 * Receives a list of rules together with a list of index strings.
 */
package app.core;

import com.google.android.gms.internal.zzafw;

import java.util.List;

interface RuleWriter {

    void write(List<zzafw.iF> rules, List<String> indices);
}
