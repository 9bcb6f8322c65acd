/*
 * Iterator filter whose rows keep their type; each row returned passes through BeanUtil.makeCopy.
 */
package com.brisatix.data.dao.common;

import com.brisatix.data.bean.BeanUtil;
import com.brisatix.data.dao.Criteria;

import java.util.Iterator;

public class FullIteratorFilter<T> extends AbstractIteratorFilter<T, T> {

	public FullIteratorFilter(Iterator<T> source, Criteria criteria) {
		super(source, criteria);
	}

	@Override
	protected T copy(T input) {
		return (T) BeanUtil.makeCopy(input);
	}

}
