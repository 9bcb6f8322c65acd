/*
 * Offset, limit and sort order shared by the filters: a limit or offset of 0 is treated as "no
 * paging" by the subclasses shown. orderBy(String, int) appends to the sort list, creating it on
 * first use, while orderBy(List) replaces it with the caller's list itself, so later appends
 * change that list.
 */
package com.brisatix.data.dao;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractFilter<T>  implements Filter<T> {

	protected int offset;
	protected int limit;
	protected List<OrderByField> orderBy;
	
	@Override
	public void offset(int offset) {
		this.offset = offset;
	}
	
	@Override
	public int offset() {
		return offset;
	}

	@Override
	public void limit(int limit) {
		this.limit = limit;
	}
	
	@Override
	public int limit() {
		return limit;
	}

	@Override
	public void orderBy(String fieldName, int dir) {
		if (orderBy == null) {
			orderBy = new ArrayList<OrderByField>();
		}
		orderBy.add(new OrderByField(fieldName, dir));
	}
	
	@Override
	public void orderBy(List<OrderByField> fields) {
		this.orderBy = fields;
	}

}
