/*
 * Merges two iterators into one stream, taking the smaller head by the comparator at each step,
 * with ties going to the first source. Elements of the first source whose "id" property is in
 * skipSet are dropped, while the second source passes through unfiltered. The output is in
 * comparator order only when both sources already are.
 */
package com.brisatix.data.dao.common;

import com.brisatix.data.bean.BeanUtil;

import java.util.Comparator;
import java.util.Iterator;
import java.util.Set;

public class MergeIterator<T> implements Iterator<T> {
    
    private Iterator<T> it1;
    
    private Iterator<T> it2;
    
    private Set<?> skipSet;
    
    /**
     * h1 and h2 hold the next element of each source; null means that source is exhausted, so a
     * null element from it2 ends that stream.
     */
    private T h1;
    
    private T h2;
    
    private Comparator<T> comparator;
    
    public MergeIterator(Iterator<T> it1, Set<?> skipSet, Iterator<T> it2, Comparator<T> comparator) {
        this.it1 = it1;
        this.it2 = it2;
        this.skipSet = skipSet;
        nextH1();
        nextH2();
        this.comparator = comparator;
    }
    
    private void nextH1(){
        while(it1.hasNext()) {
            h1 = it1.next();
            if (skipSet.contains(BeanUtil.getProperty(h1, "id"))) {
                continue;
            } else {
                return;
            }
        }
        h1 = null;
    }
    
    private void nextH2(){
        if (it2.hasNext()) {
            h2 = it2.next();
        } else {
            h2 = null;
        }
    }

    @Override
    public boolean hasNext() {
        return h1 != null || h2 != null;
    }

    @Override
    public T next() {
        if (h1 != null && h2 != null) {
            // With no comparator cmp is -1, so all of it1 is returned before any of it2.
            int cmp = comparator == null ? -1 : comparator.compare(h1, h2);
            if (cmp <= 0) {
                T n = h1;
                nextH1();
                return n;
            } else {
                T n = h2;
                nextH2();
                return n;
            }
        } else if (h1 == null) {
            T n = h2;
            nextH2();
            return n;
        } else {
            T n = h1;
            nextH1();
            return n;
        }
    }

    @Override
    public void remove() {
    }
}
