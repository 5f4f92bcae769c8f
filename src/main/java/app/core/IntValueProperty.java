package app.core;

/**
 * A named int property of an object.
 */
abstract class IntValueProperty {

    private final String name;

    IntValueProperty(String name) {
        this.name = name;
    }

    public abstract Object getValue(Object object);

    public abstract void setValue(Object object, int value);
}
