package com.brisatix.data.dao;

import java.util.Iterator;
import java.util.List;

/**
 * Query handle returned by daos: set offset, limit and sort fields first, then read with fetchAll,
 * fetchOne or count.
 */
public interface Filter<T> {
	
	public static final int ASC = 1;
	public static final int DESC = -1;
	
	Iterator<T> fetchAll();
    
	T fetchOne();
    
    long count();
    
    void offset(int offset);

    int offset();

    void limit(int limit);

    int limit();

    /**
     * 添加一个排序字段
     * @param dir 排序方向，在 {@link Filter#ASC} 和 {@link Filter#DESC} 二者中取一个
     */
    void orderBy(String fieldName, int dir);
    
    void orderBy(List<OrderByField> fields);
    
    /**
     * One sort key: the field name and a direction, ASC (1) or DESC (-1); toString prints
     * name:dir.
     */
    static class OrderByField {
    	private String name;
    	private int dir;
    	
    	public OrderByField(String name, int dir) {
    		this.name = name;
    		this.dir = dir;
    	}
    	
    	public String name() {
    		return name;
    	}
    	
    	public int dir() {
    		return dir;
    	}
    	
    	public String toString() {
    		return name+":"+dir;
    	}
	}

}
