/*
 * Filters an in-memory row source with a predicate built from the criteria, copies each match to
 * the output type, then sorts and pages the copies. The source is read once into rows on first
 * use. fetchOne skips sorting and paging and returns the first matching row in source order.
 */
package com.brisatix.data.dao.common;

import com.brisatix.data.dao.AbstractFilter;
import com.brisatix.data.dao.Criteria;
import com.brisatix.data.functional.Idioms;
import com.brisatix.data.util.PredicateUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public abstract class AbstractIteratorFilter<S, T>  extends AbstractFilter<T> {

	Iterator<S> source;
	private List<S> rows;
	Criteria criteria;
	
	public AbstractIteratorFilter(Iterator<S> source, Criteria criteria) {
		this.source = source;
		this.criteria = criteria;
	}
	
	@Override
	public Iterator<T> fetchAll() {
		// A null criteria matches every row.
		Iterator<S> filtered = (criteria == null ? rows() : Idioms.filter(rows(), PredicateUtil.makePredicate(criteria)));
		List<T> sorted = new ArrayList<T>();
		while (filtered.hasNext()) {
			sorted.add(copy(filtered.next()));
		}
		if (sorted.isEmpty()) {
			return sorted.iterator();
		}
		if (orderBy != null) {
			Collections.sort(sorted, new OrderByComparator<T>(orderBy));
		}
		List<T> page = sorted;
		if (offset > 0 || limit > 0) {
			int from = offset;
			// Example: 7 rows, offset 5, limit 5 gives subList(5, 7), two rows; offset 8 gives
			// from >= to and an empty page.
			int to = limit > 0 ? Math.min(sorted.size(), offset+limit) : sorted.size();
			if (from >= to) {
				page = Collections.emptyList();
			} else {
				page = sorted.subList(from, to);
			}
		}
		return page.iterator();
	}
	
	@Override
	public T fetchOne() {
		if (criteria == null) {
			Iterator<S> all = rows();
			if (all.hasNext()) {
				return copy(all.next());
			}
			return null;
		}
		return copy(Idioms.find(rows(), PredicateUtil.makePredicate(criteria)));
	}

	/**
	 * Counts after paging, so offset and limit shrink the count.
	 */
	@Override
	public long count() {
		Iterator<T> it = fetchAll();
		int c = 0;
		while (it.hasNext()) {
			it.next();
			c ++;
		}
		return c;
	}

	/**
	 * The source can be walked once, so what it gives is kept for every later fetch and count.
	 */
	private Iterator<S> rows() {
		if (rows == null) {
			rows = new ArrayList<S>();
			while (source.hasNext()) {
				rows.add(source.next());
			}
		}
		return rows.iterator();
	}

	/**
	 * Turns one source row into what callers receive.
	 */
	protected abstract T copy(S input);

}
