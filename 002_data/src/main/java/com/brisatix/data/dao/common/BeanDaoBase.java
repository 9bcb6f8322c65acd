/*
 * Typed facade over a map-based dao: beans are turned into maps by BeanUtil.toGenericData on save
 * and back by fromGenericData on get and filter. The constructor registers the facade in
 * DaoManager under the given name, or under the class name when the name is empty. Partial reads,
 * partial updates and findAndModify pass maps straight through.
 */
package com.brisatix.data.dao.common;

import com.brisatix.data.bean.BeanUtil;
import com.brisatix.data.dao.Criteria;
import com.brisatix.data.dao.Dao;
import com.brisatix.data.dao.DaoManager;
import com.brisatix.data.dao.Filter;
import com.brisatix.data.util.StringUtil;

import java.util.Collection;
import java.util.Map;

public class BeanDaoBase<T> implements Dao<T> {
	
	private Dao<Map<String, Object>> dao;
	private Class<T> clazz;
	
	public BeanDaoBase(Dao<Map<String, Object>> dao, Class<T> clazz, String name) {
		this.dao = dao;
		this.clazz = clazz;
		if (StringUtil.empty(name)) {
			DaoManager.getInstance().registerBase(clazz, this);
		} else {
			DaoManager.getInstance().registerBase(name, this);			
		}
	}

	public BeanDaoBase(Dao<Map<String, Object>> dao, Class<T> clazz) {
		this(dao, clazz, null);
	}

	public void save(T model) {
		dao.save((Map<String, Object>) BeanUtil.toGenericData(model));
	}

	public void delete(String key) {
		dao.delete(key);
	}

	public void softDelete(String key) {
		dao.softDelete(key);
	}

	public T get(String key) {
		Map<String, Object> record = dao.get(key);
		return (T) BeanUtil.fromGenericData(record, clazz);
	}
	
	/**
	 * Paging and sorting set on the returned filter go to the map filter; only results are
	 * converted.
	 */
	public Filter<T> filter(Criteria criteria) {
		return new DelegateFilter<T>(dao.filter(criteria), clazz);
	}

	public void updatePart(Map<String, Object> update) {
		dao.updatePart(update);
	}

	public Map<String, Object> getPart(String key, Collection<String> projection) {
		return dao.getPart(key, projection);
	}

	/**
	 * Projected results stay maps, since a partial record may not fill a bean.
	 */
	public Filter<Map<String, Object>> filter(Criteria criteria, Collection<String> projection) {
		return dao.filter(criteria, projection);
	}

	@Override
	public Map<String, Object> findAndModify(Criteria criteria, Map<String, Object> update) {
		return dao.findAndModify(criteria, update);
	}

	@Override
	public Map<String, Object> findAndModify(Criteria criteria, Map<String, Object> update,
			Map<String, Number> inc) {
		return dao.findAndModify(criteria, update, inc);
	}

}
