/*
 * Immutable pair of a value and a boolean flag, both fixed at construction and exposed through
 * getters.
 */
package app.core;

class TaggedValue<T> {

    private final T value;
    private final boolean flag;

    TaggedValue(T value, boolean flag) {
        this.value = value;
        this.flag = flag;
    }

    public boolean isFlag() {
        return flag;
    }

    public T getValue() {
        return value;
    }
}
