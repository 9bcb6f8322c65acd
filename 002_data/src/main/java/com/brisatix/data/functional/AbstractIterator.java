/*
 * Buffers one element ahead: hasNext calls computeNext only when nothing is buffered, and next
 * hands the buffer out and clears ready. Because the end is flagged by done rather than by null,
 * computeNext may yield null elements.
 */
package com.brisatix.data.functional;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterator whose subclasses compute each next element, and call endOfData when there is none.
 */
public abstract class AbstractIterator<T> implements Iterator<T> {

    private boolean ready;
    private boolean done;
    private T next;

    protected abstract T computeNext();

    protected final T endOfData() {
        done = true;
        return null;
    }

    @Override
    public boolean hasNext() {
        if (!ready && !done) {
            next = computeNext();
            ready = !done;
        }
        return ready;
    }

    @Override
    public T next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        ready = false;
        return next;
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException();
    }
}
