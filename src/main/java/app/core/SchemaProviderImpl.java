/*
 * Provider that returns a new SchemaImpl on every call and ignores the keys passed to
 * registerKeys.
 */
package app.core;

import com.google.android.gms.internal.zzafw;

import java.util.Set;

class SchemaProviderImpl implements SchemaProvider {

    @Override
    public Schema newSchema() {
        return new SchemaImpl();
    }

    @Override
    public void registerKeys(Set<zzafw.iF> keys) {

    }
}
