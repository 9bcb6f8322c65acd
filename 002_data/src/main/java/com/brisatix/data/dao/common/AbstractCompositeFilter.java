/*
 * Answers a query over a backing dao overlaid by an in-memory dao and a set of deleted ids. Each
 * fetch queries both sides with the same sort order, hands the two iterators, the skip set
 * (overlay ids plus deleted ids) and a comparator to MergeIterator, then pages the merged stream
 * itself. Subclasses choose which filter each side gives.
 */
package com.brisatix.data.dao.common;

import com.brisatix.data.dao.AbstractFilter;
import com.brisatix.data.dao.Criteria;
import com.brisatix.data.dao.Dao;
import com.brisatix.data.dao.Filter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public abstract class AbstractCompositeFilter<S, T>  extends AbstractFilter<T> {

	protected Dao<S> dao;
	protected InMemDaoBase<S> inMemDao;
	private Set<String> deleteSet;
	protected Criteria criteria;
	
	public AbstractCompositeFilter(Dao<S> dao, InMemDaoBase<S> inMemDao, Set<String> deleteSet, Criteria criteria) {
		this.dao = dao;
		this.inMemDao = inMemDao;
		this.deleteSet = deleteSet;
		this.criteria = criteria;
	}
	
	@Override
	public Iterator<T> fetchAll() {
		final Filter<T> daoFilter = getDaoFilter(); 
        Set<String> skipSet = new HashSet<String>();
        skipSet.addAll(inMemDao.idSet());
        skipSet.addAll(deleteSet);
		// Paging applies to the merged result below. The backing dao gives as many rows as can reach
		// the page: shadowed rows drop out of the merge, at most one for each id in skipSet.
		if (this.limit() > 0) {
			// Example: offset 10, limit 5 and 3 ids to skip ask the backing dao for its first 18
			// rows; its own offset stays 0 because offset is applied after merging.
			daoFilter.limit(this.offset() + this.limit() + skipSet.size());
		}
		daoFilter.orderBy(this.orderBy);
		Iterator<T> it1 = daoFilter.fetchAll();
		Filter<T> inMemFilter = getInMemDaoFilter();
		inMemFilter.orderBy(this.orderBy);
		Iterator<T> it2 = inMemFilter.fetchAll();
		// The comparator is built only when a sort order is set; with none, null is passed.
		Iterator<T> merged = new MergeIterator<T>(it1, skipSet, it2, (this.orderBy == null ? null : new OrderByComparator<T>(this.orderBy)));
		List<T> page = new ArrayList<T>();
		// i counts merged rows: the first offset rows are read and dropped, and reading stops once
		// limit rows are kept, or runs to the end when limit is 0.
		for (int i = 0; merged.hasNext() && (this.limit() <= 0 || page.size() < this.limit()); i++) {
			T r = merged.next();
			if (i >= this.offset()) {
				page.add(r);
			}
		}
		return page.iterator();
	}

	@Override
	public T fetchOne() {
		Iterator<T> it = fetchAll();
		if (it.hasNext()) {
			return it.next();
		}
		return null;
	}
	
	/**
	 * Counts the paged result, so with a limit set the count is at most that limit.
	 */
	@Override
	public long count() {
		Iterator<T> it = fetchAll();
		int n = 0;
		while (it.hasNext()) {
			it.next();
			n ++;
		}
		return n;
	}

	protected abstract Filter<T> getDaoFilter();
	
	protected abstract Filter<T> getInMemDaoFilter();
}
