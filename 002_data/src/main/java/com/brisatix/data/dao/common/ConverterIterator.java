/*
 * Wraps a source iterator lazily, calling the subclass's convert once per next; hasNext and remove
 * delegate, so removal acts on the source.
 */
package com.brisatix.data.dao.common;

import java.util.Iterator;

/**
 * Converts each element of the source iterator as it is iterated.
 */
public abstract class ConverterIterator<S, T> implements Iterator<T> {

    private Iterator<S> source;

    public ConverterIterator(Iterator<S> source) {
        this.source = source;
    }

    @Override
    public boolean hasNext() {
        return source.hasNext();
    }

    @Override
    public T next() {
        return convert(source.next());
    }

    @Override
    public void remove() {
        source.remove();
    }

    protected abstract T convert(S input);
}
