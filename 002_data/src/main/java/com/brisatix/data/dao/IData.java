/*
 * Basic store contract by key K: save, hard or soft delete, get, filter.
 */
package com.brisatix.data.dao;

public interface IData<K, T> {

	
	void save(T model);
	
	void delete(K key);
	
	void softDelete(K key);
	
	T get(K key);
	
	Filter<T> filter(Criteria criteria);
	
}
