/*
 * Field names shared by every stored record; SYSTEM_FIELDS holds deleted, ctime, mtime and version
 * but not id.
 */
package com.brisatix.data.dao;

import com.brisatix.data.util.CollectionUtil;

import java.util.Set;

public final class DaoConstants {

	/**
	 * Entity的唯一标识
	 */
	public static final String ID = "id";
	/**
	 * 是否被删除
	 */
	public static final String DELETED = "deleted";
	/** 创建时间 */
	public static final String CTIME = "ctime";
	/** 修改时间 */
	public static final String MTIME = "mtime";
	/** 版本 */
	public static final String VERSION = "version";
	
	public static final Set<String> SYSTEM_FIELDS = CollectionUtil.hashSet(DELETED, CTIME, MTIME, VERSION);
	
}
