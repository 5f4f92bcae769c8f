package app.core;

/**
 * A named float property of an object.
 */
abstract class FloatValueProperty {

    private final String name;

    FloatValueProperty(String name) {
        this.name = name;
    }

    public abstract Object getValue(Object object);

    public abstract void setValue(Object object, float value);
}
