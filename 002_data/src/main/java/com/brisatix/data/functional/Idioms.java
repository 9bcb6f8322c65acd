/*
 * Lazy iterator helpers built on Function and Predicate: transform maps each element on demand,
 * filter yields only matching elements, and find scans for the first match.
 */
package com.brisatix.data.functional;

import java.util.Iterator;

public class Idioms {
    
    public static <F, T> Iterator<T> transform(final Iterator<F> src, final Function<F, T> function) {
        return new Iterator<T>() {

            @Override
            public boolean hasNext() {
                return src.hasNext();
            }

            @Override
            public T next() {
                return function.apply(src.next());
            }

            // remove is a no-op, so the source cannot be modified through the transformed
            // iterator.
            @Override
            public void remove() {
                // ignore
            }
        };
    }
    
    public static <T> Iterator<T> filter(final Iterator<T> src, final Predicate<? super T> predicate) {
        return new AbstractIterator<T>() {

            @Override
            protected T computeNext() {
                while(src.hasNext()) {
                    T e = src.next();
                    if (predicate.apply(e)) {
                        return e;
                    }
                }
                // When the source runs out, endOfData signals the end to AbstractIterator.
                return endOfData();
            }
        };
    }
    
    public static <T> T find(Iterator<T> src, Predicate<? super T> predicate) {
        while(src.hasNext()) {
            T e = src.next();
            if (predicate.apply(e)) {
                return e;
            }
        }
        // Returns null when nothing matches, which cannot be told apart from a matching null
        // element; the iterator is left just past any match.
        return null;
    }
}
