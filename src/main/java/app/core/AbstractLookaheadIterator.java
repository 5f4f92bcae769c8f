/*
 * Lets a subclass hand out elements one at a time through the Iterator interface. The subclass
 * implements computeNext, which returns the next value or calls endOfData when there are no more.
 * hasNext calls computeNext at most once per element and keeps the value until next returns it. A
 * four-state machine records whether a value is held, still to be fetched, used up, or lost
 * because computeNext threw. remove always throws.
 */
package app.core;

import java.util.Iterator;
import java.util.NoSuchElementException;

abstract class AbstractLookaheadIterator<T> implements Iterator<T> {

    private enum State {
        READY,
        NOT_READY,
        DONE,
        FAILED
    }

    /**
     * Called only from tryToComputeNext; must return the next element or the result of
     * endOfData().
     */
    protected abstract T computeNext();

    private T nextValue;

    protected AbstractLookaheadIterator() {
    }

    public final void remove() {
        throw new UnsupportedOperationException();
    }

    private State state = State.NOT_READY;

    /**
     * A subclass returns this from computeNext; the null it returns is stored but never handed
     * out, because DONE makes hasNext false.
     */
    protected final T endOfData() {
        this.state = State.DONE;
        return null;
    }

    public final boolean hasNext() {
        // checkState receives false once computeNext has thrown, so a broken iterator is not
        // retried.
        StateChecks.checkState(this.state != State.FAILED);
        switch (this.state) {
            case DONE:
                return false;
            case READY:
                return true;
            default:
                return tryToComputeNext();
        }
    }

    private boolean tryToComputeNext() {
        // FAILED is set before the call so that an exception from computeNext leaves it; endOfData
        // overwrites it with DONE, and a normal return sets READY.
        this.state = State.FAILED;
        this.nextValue = computeNext();
        if (this.state == State.DONE) {
            return false;
        }
        this.state = State.READY;
        return true;
    }

    public final T next() {
        if (hasNext()) {
            // NOT_READY forces the following hasNext to fetch a fresh value, and clearing
            // nextValue stops the iterator holding a reference to an element it has already
            // returned.
            this.state = State.NOT_READY;
            T t = this.nextValue;
            this.nextValue = null;
            return t;
        }
        throw new NoSuchElementException();
    }
}
