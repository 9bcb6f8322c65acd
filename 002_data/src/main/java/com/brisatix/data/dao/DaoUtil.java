/*
 * Helpers for system fields and for hiding soft-deleted records in queries.
 */
package com.brisatix.data.dao;

public final class DaoUtil {

	/**
	 * 是否为系统字段，主要是 deleted, ctime, mtime, version 这四个
	 */
	public static boolean isSystemField(String fieldName) {
		return DaoConstants.SYSTEM_FIELDS.contains(fieldName);
	}
	
	/**
	 * With no criteria a new one "deleted != true" is returned. Otherwise the condition is added
	 * only when no link in the chain already has key "deleted"; the returned link may be a new
	 * one, but it shares the chain, so it carries every condition.
	 */
	public static Criteria ignoreDeleted(Criteria criteria) {
		if (criteria == null) {
			return Criteria.where(DaoConstants.DELETED).ne(true);
		}
		boolean explicit = false;
		for (Criteria c : criteria.chain()) {
			if (DaoConstants.DELETED.equals(c.key())) {
				// 如果显示的指定了对deleted的条件，则不默认加条件
				explicit = true;
			}
		}
		if (!explicit) {
			criteria = criteria.with(DaoConstants.DELETED).ne(true);
		}
		return criteria;
	}

}
