/*
 * Keeps objects of type T in an insertion-ordered map keyed by their "id" property and serves the
 * Dao operations from memory. save and get pass objects through BeanUtil.makeCopy, while
 * softDelete, updatePart and findAndModify work on the stored object itself. Both filter methods
 * walk the live map values, and findAndModify chains filter, fetchOne and updatePart.
 */
package com.brisatix.data.dao.common;

import com.brisatix.data.bean.BeanUtil;
import com.brisatix.data.dao.Criteria;
import com.brisatix.data.dao.Dao;
import com.brisatix.data.dao.DaoException;
import com.brisatix.data.dao.DaoManager;
import com.brisatix.data.dao.DaoUtil;
import com.brisatix.data.dao.Filter;
import com.brisatix.data.util.StringUtil;
import com.brisatix.data.util.ValueUtil;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class InMemDaoBase<T> implements Dao<T>{

    /**
     * LinkedHashMap keeps insertion order, so filters see objects in first-save order; saving an
     * existing id replaces the value but keeps its slot.
     */
    private Map<String, T> data = new LinkedHashMap<String, T>();

    /**
     * Registers with DaoManager only when StringUtil.empty returns false for the name; the no-arg
     * constructor never registers.
     */
    public InMemDaoBase(String name) {
        if (!StringUtil.empty(name)) {
            DaoManager.getInstance().registerBase(name, this);
        }
    }

    public InMemDaoBase () {
    }

    @Override
    public void save(T model) {
        // A null id aborts the save with DaoException; an id that is not a String fails the cast
        // with ClassCastException.
        String id = (String) BeanUtil.getProperty(model, "id");
        if (id == null) {
            throw new DaoException("object id cannot be null in the save method.");
        }
        data.put(id, (T) BeanUtil.makeCopy(model));
    }

    @Override
    public void delete(String key) {
        data.remove(key);
    }

    @Override
    public void softDelete(String key) {
        // An unknown key is ignored, and a known one keeps its entry in the map with only the flag
        // set.
        T model = data.get(key);
        if (model != null) {
            BeanUtil.setProperty(model, "deleted", true);
        }
    }

    @Override
    public T get(String key) {
        T o = data.get(key);
        if (o != null) {
            return (T) BeanUtil.makeCopy(o);
        }
        return null;
    }

    @Override
    public Filter<T> filter(Criteria criteria) {
        return new FullIteratorFilter<T>(data.values().iterator(), DaoUtil.ignoreDeleted(criteria));
    }

    @Override
    public void updatePart(Map<String, Object> update) {
        String id = (String) update.get("id");
        // A missing id or an unknown id leaves the store untouched, so this never creates an
        // entry.
        if (id == null) {
            return;
        }
        T existing = data.get(id);
        if (existing == null) {
            return;
        }
        BeanUtil.updatePart(existing, update);
    }

    @Override
    public Map<String, Object> getPart(String key, Collection<String> projection) {
        T existing = data.get(key);
        if (existing == null) {
            return null;
        }
        Map<String, Object> part = BeanUtil.getPart(existing, projection);
        // The id is added after projection, so the result carries it even when the projection
        // omits "id".
        part.put("id", key);
        return part;
    }

    @Override
    public Filter<Map<String, Object>> filter(Criteria criteria, Collection<String> projection) {
        return new PartialIteratorFilter<T>(this.getData().values().iterator(), DaoUtil.ignoreDeleted(criteria), projection);
    }

    public void clear() {
        data.clear();
    }

    public Set<String> idSet() {
        // Both accessors expose the live map and its key-set view, so removing a key through idSet
        // removes the entry.
        return data.keySet();
    }

    public Map<String, T> getData() {
        return data;
    }

    @Override
    public Map<String, Object> findAndModify(Criteria criteria,
            Map<String, Object> update) {
        return findAndModify(criteria, update, null);
    }

    @Override
    public Map<String, Object> findAndModify(Criteria criteria,
            Map<String, Object> update, Map<String, Number> inc) {
        Filter<T> filter = filter(criteria);
        T match = filter.fetchOne();
        if (match != null) {
            // m is built before updatePart runs and is what the caller gets back.
            Map<String, Object> m = (Map<String, Object>) BeanUtil.toGenericData(match);
            String id = (String) m.get("id");
            Map<String, Object> part = new HashMap<String, Object>();
            part.put("id", id);
            if (update != null) {
                part.putAll(update);
            }
            if (inc != null) {
                // Keys whose current value is missing or not a Number are skipped; e.g. inc
                // {count: 2} on a record whose count is "x" leaves count as given by update, if
                // any. An increment replaces an update value for the same key.
                for (String key: inc.keySet()) {
                    Object currentValue = m.get(key);
                    if (currentValue instanceof Number) {
                        part.put(key, ValueUtil.increment((Number) currentValue, inc.get(key)));
                    }
                }
            }
            updatePart(part);
            return m;
        }
        return null;
    }
}
