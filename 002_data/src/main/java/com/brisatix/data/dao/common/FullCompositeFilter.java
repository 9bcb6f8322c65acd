/*
 * Composite filter that queries both the backing dao and the overlay for whole entities with the
 * same criteria.
 */
package com.brisatix.data.dao.common;

import com.brisatix.data.dao.Criteria;
import com.brisatix.data.dao.Dao;
import com.brisatix.data.dao.Filter;

import java.util.Set;

public class FullCompositeFilter<T> extends AbstractCompositeFilter<T, T> {
	
	public FullCompositeFilter(Dao<T> dao, InMemDaoBase<T> inMemDao, Set<String> deleteSet, Criteria criteria) {
		super(dao, inMemDao, deleteSet, criteria);
	}

	@Override
	protected Filter<T> getDaoFilter() {
		return dao.filter(criteria);
	}

	@Override
	protected Filter<T> getInMemDaoFilter() {
		return inMemDao.filter(criteria);
	}
	
}
