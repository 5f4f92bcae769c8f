/*
 * Creates schemas and accepts a set of rule keys for registration.
 */
package app.core;

import com.google.android.gms.internal.zzafw;

import java.util.Set;

interface SchemaProvider {

    Schema newSchema();

    void registerKeys(Set<zzafw.iF> keys);
}
