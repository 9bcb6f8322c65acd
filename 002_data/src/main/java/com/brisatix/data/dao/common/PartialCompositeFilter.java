/*
 * Supplies AbstractCompositeFilter with projected filters over a backing dao and an in-memory dao.
 * Both filters are built from the same criteria and projection, so their map results share one
 * shape. deleteSet is only passed on to the superclass.
 */
package com.brisatix.data.dao.common;

import com.brisatix.data.dao.Criteria;
import com.brisatix.data.dao.Dao;
import com.brisatix.data.dao.Filter;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

public class PartialCompositeFilter<S> extends AbstractCompositeFilter<S, Map<String, Object>> {

    private Collection<String> projection;

    public PartialCompositeFilter(Dao<S> dao, InMemDaoBase<S> inMemDao,
            Set<String> deleteSet, Criteria criteria,
            Collection<String> projection) {
        super(dao, inMemDao, deleteSet, criteria);
        this.projection = projection;
    }

    @Override
    protected Filter<Map<String, Object>> getDaoFilter() {
        return dao.filter(criteria, projection);
    }

    @Override
    protected Filter<Map<String, Object>> getInMemDaoFilter() {
        return inMemDao.filter(criteria, projection);
    }
}
