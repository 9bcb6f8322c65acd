/*
 * Wraps another map-based Dao and stamps millisecond timestamps on writes: "ctime" once at first
 * save, and "mtime" on each save, partial update and soft delete. Reads, hard deletes, filters and
 * findAndModify go to the delegate unchanged.
 */
package com.brisatix.data.dao.common;

import com.brisatix.data.dao.Criteria;
import com.brisatix.data.dao.Dao;
import com.brisatix.data.dao.Filter;
import com.brisatix.data.util.CollectionUtil;

import java.util.Collection;
import java.util.Map;

public class TimedDaoBase implements Dao<Map<String, Object>> {
    
    private Dao<Map<String, Object>> delegate;

    public TimedDaoBase(Dao<Map<String, Object>> delegate) {
        this.delegate = delegate;
    }

    @Override
    public void save(Map<String, Object> model) {
        if (model == null) {
            return;
        }
        long now = System.currentTimeMillis();
        // The caller's map is modified in place, and a ctime that is not a Long fails the cast. An
        // existing ctime is kept, so resaving does not reset the creation time.
        Long ctime = (Long) model.get("ctime");
        if (ctime == null) {
            model.put("ctime", now);
        }
        model.put("mtime", now);
        delegate.save(model);
    }

    @Override
    public void delete(String key) {
        delegate.delete(key);
    }

    @Override
    public void softDelete(String key) {
        long now = System.currentTimeMillis();
        // Soft delete is expressed as a partial update through the delegate rather than through
        // its softDelete, so the flag and mtime land in one call.
        delegate.updatePart(CollectionUtil.hashMap("id", key, "deleted", true, "mtime", now));
    }

    @Override
    public Map<String, Object> get(String key) {
        return delegate.get(key);
    }

    @Override
    public Filter<Map<String, Object>> filter(Criteria criteria) {
        return delegate.filter(criteria);
    }
    
    @Override
    public void updatePart(Map<String, Object> update) {
        if (update == null) {
            return;
        }
        long now = System.currentTimeMillis();
        // A null update is ignored; otherwise the caller's map gains mtime before delegation.
        update.put("mtime", now);
        delegate.updatePart(update);
    }

    @Override
    public Map<String, Object> getPart(String key, Collection<String> projection) {
        return delegate.getPart(key, projection);
    }

    @Override
    public Filter<Map<String, Object>> filter(Criteria criteria,
            Collection<String> projection) {
        return delegate.filter(criteria, projection);
    }

    @Override
    public Map<String, Object> findAndModify(Criteria criteria,
            Map<String, Object> update) {
        return delegate.findAndModify(criteria, update);
    }

    @Override
    public Map<String, Object> findAndModify(Criteria criteria,
            Map<String, Object> update, Map<String, Number> inc) {
        return delegate.findAndModify(criteria, update, inc);
    }

}
