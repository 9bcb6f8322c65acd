/*
 * Adds map-based operations by String id to the typed store: partial updates, projected reads and
 * filters, and find-and-modify with optional numeric increments.
 */
package com.brisatix.data.dao;

import java.util.Collection;
import java.util.Map;

public interface Dao<T> extends IData<String, T> {
	
	void updatePart(Map<String, Object> update);
	
	Map<String, Object> getPart(String key, Collection<String> projection);
	
	Filter<Map<String, Object>> filter(Criteria criteria, Collection<String> projection);
	
	Map<String, Object> findAndModify(Criteria criteria, Map<String, Object> update);

	Map<String, Object> findAndModify(Criteria criteria, Map<String, Object> update, Map<String, Number> inc);

}
