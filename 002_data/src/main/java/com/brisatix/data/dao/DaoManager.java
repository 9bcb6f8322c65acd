/*
 * Process-wide registry from names to daos, filled by BeanDaoBase and CompositeDaoBase
 * constructors.
 */
package com.brisatix.data.dao;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DaoManager {
	
	private static DaoManager instance;
	
	/**
	 * Keys are either a class's getName() or a free name; registering a name again overwrites the
	 * earlier dao.
	 */
	private Map<String, Dao<?>> baseDaoMap = new HashMap<String, Dao<?>>();
	
	private DaoManager() {
	}

	public void registerBase(Class<?> clazz, Dao<?> baseDao) {
		baseDaoMap.put(clazz.getName(), baseDao);
	}

	public void registerBase(String name, Dao<?> baseDao) {
		baseDaoMap.put(name, baseDao);
	}

	/**
	 * Unchecked cast on lookup; a name never registered gives null from the map.
	 */
	public <T> Dao<T> getBase(String name) {
		return (Dao<T>) baseDaoMap.get(name);
	}
	
	public static <T> Dao<T> getBaseDao(Class<T> clazz) {
		return getInstance().getBase(clazz.getName());
	}

	public static <T> Dao<T> getBaseDao(String name) {
		return getInstance().getBase(name);
	}
	
	/**
	 * The map's live key view, so later registrations or clear() show up in it.
	 */
	public Collection<String> getBaseDaoNames() {
		return baseDaoMap.keySet();
	}

	/**
	 * The singleton is created lazily on first call and reused afterwards.
	 */
	public static DaoManager getInstance() {
		if (instance == null) {
			instance = new DaoManager();
		}
		return instance;
	}
	
	public static DaoManager getInstance(List<Dao<?>> baseDaos) {
		return getInstance();
	}
	
	public void clear() {
		baseDaoMap.clear();
	}

}
