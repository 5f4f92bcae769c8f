package app.core;

/**
 * Component handed to every binding when it is created; the bindings of this app take no
 * adapters from it.
 */
public interface BindingComponent {
}
