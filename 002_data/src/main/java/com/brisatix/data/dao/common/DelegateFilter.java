/*
 * Presents a map-based filter as a typed one: paging and sort settings are forwarded to the
 * delegate, and rows are converted to beans of clazz with BeanUtil.fromGenericData as they are
 * read.
 */
package com.brisatix.data.dao.common;

import com.brisatix.data.bean.BeanUtil;
import com.brisatix.data.dao.Filter;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DelegateFilter<T> implements Filter<T> {
	
	private Filter<Map<String, Object>> delegate;
	private Class<T> clazz;
	
	public DelegateFilter(Filter<Map<String, Object>> delegate, Class<T> clazz) {
		this.delegate = delegate;
		this.clazz = clazz;
	}

	public Iterator<T> fetchAll() {
		// Rows are converted through MapToBeanConverterIterator wrapping the delegate's iterator.
		return new MapToBeanConverterIterator<T>(delegate.fetchAll(), clazz);
	}

	public T fetchOne() {
		Map<String, Object> record = delegate.fetchOne();
		if (record != null) {
			return (T) BeanUtil.fromGenericData(record, clazz);
		}
		return null;
	}

	/**
	 * Counting needs no conversion, so it goes straight to the delegate.
	 */
	public long count() {
		return delegate.count();
	}

    public void offset(int offset) {
        delegate.offset(offset);
    }

    public int offset() {
        return delegate.offset();
    }

    public void limit(int limit) {
        delegate.limit(limit);
    }

    public int limit() {
        return delegate.limit();
    }

    public void orderBy(String fieldName, int dir) {
        delegate.orderBy(fieldName, dir);
    }

    public void orderBy(List<OrderByField> fields) {
        delegate.orderBy(fields);
    }
	
}
