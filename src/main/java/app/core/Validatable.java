package app.core;

/**
 * Defines a generic interface for a class
 * which can verify whether or not it has
 * been correctly initialized.
 */
public interface Validatable<T> {

    /**
     * Indicates if this object is in the correct
     * state to continue operation.
     */
    boolean isValid();
}
