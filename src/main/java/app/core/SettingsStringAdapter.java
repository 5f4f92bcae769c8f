/*
 * Adapts a ValueHolder to StringProvider: each getString call returns the holder's current value.
 */
package app.core;

class SettingsStringAdapter extends AdEventDispatcher.StringProvider {
    final AdEventDispatcher.ValueHolder source;

    SettingsStringAdapter(AdEventDispatcher.ValueHolder source) {
        this.source = source;
    }

    @Override
    protected String getString() {
        return this.source.getValue();
    }
}
