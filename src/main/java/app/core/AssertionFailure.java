/*
 * An AssertionError subtype that carries only a message and has a fixed serialization id.
 */
package app.core;

class AssertionFailure extends AssertionError {

    private static final long serialVersionUID = 3081746292064746416L;

    public AssertionFailure(String message) {
        super(message);
    }

}
