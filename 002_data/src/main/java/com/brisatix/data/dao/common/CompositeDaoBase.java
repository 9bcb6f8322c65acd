/*
 * Buffers changes over a backing dao: save, updatePart and softDelete write only to an in-memory
 * overlay, and delete records the id in a delete set. Reads check the delete set first, then the
 * overlay, then the backing dao; filters merge both sides and skip deleted or overlaid ids. With
 * threadLocal each thread gets its own overlay and delete set, created on first access; otherwise
 * one pair is shared by all callers. findAndModify bypasses both and goes straight to the backing
 * dao.
 */
package com.brisatix.data.dao.common;

import com.brisatix.data.bean.BeanUtil;
import com.brisatix.data.dao.Criteria;
import com.brisatix.data.dao.Dao;
import com.brisatix.data.dao.DaoConstants;
import com.brisatix.data.dao.DaoException;
import com.brisatix.data.dao.DaoManager;
import com.brisatix.data.dao.Filter;
import com.brisatix.data.util.StringUtil;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class CompositeDaoBase<T> implements Dao<T> {
	
	private Dao<T> dao;
	private InMemDaoBase<T> inMemDao;
	private ThreadLocal<InMemDaoBase<T>> threadLocalInMemDao;
	/** 记录已经被删除的实体id，用于过滤查询时查询出已经被删除的数据 */
	private Set<String> deleteSet;
	private ThreadLocal<Set<String>> threadLocalDeleteSet;

	public CompositeDaoBase(Dao<T> dao, String name) {
		this(dao, name, false);
	}
	
	/**
	 * An empty name skips registration in DaoManager.
	 */
	public CompositeDaoBase(Dao<T> dao, String name, boolean threadLocal) {
		this.dao = dao;
		if (threadLocal) {
			threadLocalInMemDao = new ThreadLocal<InMemDaoBase<T>>() {
				@Override
				protected InMemDaoBase<T> initialValue() {
					return new InMemDaoBase<T>();
				}
			};
			threadLocalDeleteSet = new ThreadLocal<Set<String>>() {
				@Override
				protected Set<String> initialValue() {
					return new HashSet<String>();
				}
			};
		} else {
			this.inMemDao = new InMemDaoBase<T>();
			this.deleteSet = new HashSet<String>();
		}
		if (!StringUtil.empty(name)) {
			DaoManager.getInstance().registerBase(name, this);
		}
	}

	/**
	 * The id is read as a bean property, so models without a String id fail here; saving an id
	 * that was deleted revives it.
	 */
	public void save(T model) {
		String id = (String) BeanUtil.getProperty(model, "id");
		if (StringUtil.empty(id)) {
			throw new DaoException("id cannot be null");
		}
		if (getDeleteSet().contains(id)) {
			getDeleteSet().remove(id);
		}
		getInMemDao().save(model);
	}

	/**
	 * The id is hidden from reads and filters even when it exists only in the backing dao.
	 */
	public void delete(String key) {
		if (getInMemDao().get(key) != null) {
			getInMemDao().delete(key);
		}
		getDeleteSet().add(key);
	}

	/**
	 * A record not yet in the overlay is loaded from the backing dao, marked deleted and saved
	 * into the overlay; an unknown id does nothing.
	 */
	public void softDelete(String key) {
		if (getDeleteSet().contains(key)) {
			return;
		}
		if (getInMemDao().get(key) != null) {
			getInMemDao().softDelete(key);
		} else {
			T model = dao.get(key);
			if (model != null) {
				BeanUtil.setProperty(model, DaoConstants.DELETED, true);
				getInMemDao().save(model);
			}
		}
	}

	public T get(String key) {
		if (getDeleteSet().contains(key)) {
			return null;
		}
		T o = getInMemDao().get(key);
		if (o == null) {
			o = dao.get(key);
		}
		return o;
	}
	
	/**
	 * The overlay and delete set of the calling thread are captured when the filter is made.
	 */
	public Filter<T> filter(Criteria criteria) {
		return new FullCompositeFilter<T>(dao, getInMemDao(), getDeleteSet(), criteria);
	}

	/**
	 * A record found only in the backing dao is first saved into the overlay, then patched there;
	 * if the id exists nowhere the update is dropped, though the id still leaves the delete set.
	 */
	public void updatePart(Map<String, Object> update) {
		String id = (String) update.get(DaoConstants.ID);
		if (StringUtil.empty(id)) {
			throw new DaoException("id cannot be null");
		}
		if (getDeleteSet().contains(id)) {
			getDeleteSet().remove(id);
		}
		T o = getInMemDao().get(id); 
		if (o == null) {
			o = dao.get(id);
			if (o != null) {
				getInMemDao().save(o);
			}
		}
		if (o != null) {
			getInMemDao().updatePart(update);
		}
	}

	public Map<String, Object> getPart(String key, Collection<String> projection) {
		if (getDeleteSet().contains(key)) {
			return null;
		}
		Map<String, Object> part = getInMemDao().getPart(key, projection);
		if (part == null) {
			part = dao.getPart(key, projection);
		}
		return part;
	}

	public Filter<Map<String, Object>> filter(Criteria criteria, Collection<String> projection) {
		return new PartialCompositeFilter<T>(dao, getInMemDao(), getDeleteSet(), criteria, projection);
	}

	public Dao<T> getDao() {
		return dao;
	}
	
	/**
	 * Empties only the overlay; the delete set keeps its ids.
	 */
	public void clear() {
		getInMemDao().clear();
	}
	
	/**
	 * inMemDao is set only in shared mode, so a null field means thread-local mode.
	 */
	protected InMemDaoBase<T> getInMemDao() {
		if (inMemDao != null) {
			return inMemDao;
		}
		return threadLocalInMemDao.get();
	}
	
	protected Set<String> getDeleteSet() {
		if (deleteSet != null) {
			return deleteSet;
		}
		return threadLocalDeleteSet.get();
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
