/*
 * Schema whose accessors each return a new object on every call: each writer method a new
 * RuleWriterImpl and each router method a new RouterImpl. Its setConfig and the writers' write do
 * nothing with their arguments, so two calls never share state.
 */
package app.core;

import com.google.android.gms.internal.zzafw;

import java.util.List;

class SchemaImpl implements Schema {

    @Override
    public RuleWriter primaryListWriter() {
        return new RuleWriterImpl();
    }

    @Override
    public RuleWriter primaryNameWriter() {
        return new RuleWriterImpl();
    }

    @Override
    public void setConfig(ContainerModel.Config config) {

    }

    @Override
    public Router primaryRouter() {
        return new RouterImpl();
    }

    @Override
    public RuleWriter secondaryListWriter() {
        return new RuleWriterImpl();
    }

    @Override
    public Router secondaryRouter() {
        return new RouterImpl();
    }

    @Override
    public RuleWriter secondaryNameWriter() {
        return new RuleWriterImpl();
    }

    /**
     * Inner, non-static class, so each instance keeps a reference to the SchemaImpl that created
     * it; write accepts any lists and keeps none of them.
     */
    public class RuleWriterImpl implements RuleWriter {

        @Override
        public void write(List<zzafw.iF> keys, List<String> indices) {

        }
    }
}
