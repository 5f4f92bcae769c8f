package app.core;

/**
 * Marker BaseViewBinding keeps for one kind of observed field.
 */
class DefaultListenerCreator implements BaseViewBinding.BindingMarker {
}
