/*
 * Orders objects by a list of nested properties, comparing field by field until one differs.
 */
package com.brisatix.data.dao.common;

import com.brisatix.data.bean.BeanUtil;
import com.brisatix.data.dao.Filter;
import com.brisatix.data.util.ValueUtil;

import java.util.Comparator;
import java.util.List;

/**
 * assuming objects implements the Comparable interface.
 * @param <T>
 */
public class OrderByComparator<T> implements Comparator<T> {
    
    private List<Filter.OrderByField> orderBy;
    
    public OrderByComparator(List<Filter.OrderByField> orderBy) {
        this.orderBy = orderBy;
    }
    
    @Override
    public int compare(T o1, T o2) {
        for(int i = 0; i < orderBy.size(); i++) {
            int res = compareByField(o1, o2, i);
            if (res != 0) {
                return res;
            }
        }
        return 0;
    }

    @SuppressWarnings("unchecked")
    public int compareByField(T o1, T o2, int pos) {
        Filter.OrderByField obf = orderBy.get(pos);
        Object v1 = BeanUtil.getNestedProperty(o1, obf.name());
        Object v2 = BeanUtil.getNestedProperty(o2, obf.name());
        if (ValueUtil.isEqual(v1, v2)) {
            return 0;
        }
        // With dir 1 nulls sort first and with dir -1 last, since a null v1 gives -1 * dir.
        if (v1 == null) {
            return -1 * obf.dir();
        }
        if (v2 == null) {
            return obf.dir();
        }
        // The values must be mutually Comparable, or the cast or compareTo throws
        // ClassCastException; multiplying by dir -1 reverses the order.
        return ((Comparable<Object>) v1).compareTo(v2) * obf.dir();
    }

}
