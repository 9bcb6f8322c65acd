/*
 * Maps rows of one named table to and from Map<String, Object> records through named-parameter SQL
 * built by string concatenation, with table and column names backtick-quoted and values bound as
 * ":pN" parameters. Construction registers the instance with DaoManager under the table name.
 * Writes use a numeric "version" column for optimistic locking: save and updatePart raise it by
 * one on every update and treat zero affected rows as a failure, and findAndModify reads a row
 * through JdbcFilter and then calls updatePart with that row's id and version. Reads return maps
 * built by PropertyMapRowMapper, whose key style follows camelCase.
 */
package com.brisatix.data.dao.jdbc;

import com.brisatix.data.dao.Criteria;
import com.brisatix.data.dao.Dao;
import com.brisatix.data.dao.DaoException;
import com.brisatix.data.dao.DaoManager;
import com.brisatix.data.dao.DaoVersionMismatchException;
import com.brisatix.data.dao.Filter;
import com.brisatix.data.util.CollectionUtil;
import com.brisatix.data.util.StringUtil;
import com.brisatix.data.util.ValueUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.IncorrectResultSizeDataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;

/**
 * 通用的JDBC DAO，用于访问任意表。
 */
public class JdbcDaoBase implements Dao<Map<String, Object>> {
	
	private JdbcTemplate jdbcTemplate;
	
	private String tableName;
	
	private NamedParameterJdbcTemplate npjt;
	
	/**
	 * When true, property names go through StringUtil.camelCaseToUnderbar before use as columns,
	 * and result columns are converted back by the row mapper.
	 */
	private boolean camelCase;
	
	public JdbcDaoBase(String tableName, boolean camelCase, JdbcTemplate jdbcTemplate) {
		this.tableName = tableName;
		this.jdbcTemplate = jdbcTemplate;
		this.npjt = new NamedParameterJdbcTemplate(this.jdbcTemplate);
		this.camelCase = camelCase;
		// Registration is inside the constructor, so every instance, including those built by the
		// two-argument constructor, is known to DaoManager.
		DaoManager.getInstance().registerBase(tableName, this);
	}
	
	@Autowired
	public JdbcDaoBase(String tableName, JdbcTemplate jdbcTemplate) {
		this(tableName, false, jdbcTemplate);
	}
	
	/**
	 * Affects later column mapping and later filters, but not JdbcFilter objects already created,
	 * which copied the flag.
	 */
	public void setCamelCase(boolean camelCase) {
		this.camelCase = camelCase;
	}

	/**
	 * 保存对象。如果对象包含存在key为"version"的key，
	 * 则采用乐观锁策略，即更新时要求版本必须相同，否则认为更新失败。
	 * 一旦更新成功，则版本值自增1。
	 * 
	 * @param model 对象实例。
	 */
	@Override
	public void save(Map<String, Object> model) {
		// The cast requires a Long; a missing key or a null value selects the insert branch.
		Long version = (Long)model.get("version");
		StringBuilder sb = new StringBuilder();
		Map<String, Object> bindings = new LinkedHashMap<String, Object>();
		if (version == null) { /* no version key present, insert*/
			
			// The caller's map is changed before the insert, so the row and the map both carry
			// version 1, and a later save of the same map takes the update branch.
			model.put("version", 1L);
			
			/* insert */
			sb.append("insert into `").append(tableName).append("` (");
			List<String> columns = new ArrayList<String>();
			List<String> params = new ArrayList<String>();
			// Columns and placeholders are collected in the same key order, so for a LinkedHashMap
			// {name} the statement becomes "insert into `t` (`name`,`version`) values (:p0,:p1)".
			for (String prop : model.keySet()) {
				columns.add(getColumn(prop));
				params.add(bindParam(bindings, model.get(prop)));
			}
			sb.append(StringUtil.join(",", columns.toArray())).append(")");
			sb.append(" values (");
			sb.append(StringUtil.join(",", params.toArray())).append(")");
		}
		else {
			/* update */
			
			sb.append("update `").append(tableName).append("` set ");
			// id and version are bound by name before any column, so bindParam, which names by map
			// size, starts at :p2 here.
			if (model.containsKey("id")) {
				bindings.put("id", model.get("id"));
			}
			bindings.put("version", version);
			boolean firstColumn = true;
			for (String prop : model.keySet()) {
				// The id only addresses the row in the WHERE clause and is never rewritten.
				if ("id".equals(prop))
					continue;
				
				if (!firstColumn) sb.append(", ");
				else firstColumn = false;
				
				String columnName = getColumn(prop);
				if ("version".equals(prop)) {
					// The stored version is raised in SQL rather than bound, so the row ends one
					// above the version that was checked.
					sb.append("version = version + 1");
				}
				else {
					sb.append(columnName).append(" = ").append(bindParam(bindings, model.get(prop)));
				}
			}
			// An update that matches no row, for a version mismatch or an unknown id, fails.
			sb.append(" where id = :id and version = :version");
		}
		
		String sql = sb.toString();
		// Zero affected rows is reported as a version mismatch in both branches.
		if (npjt.update(sql, bindings) == 0) {
			throw new DaoVersionMismatchException("incorrect version.");
		}
		// Only the update branch moves the map's version forward, keeping it equal to the row's
		// new value; after an insert the map already holds 1.
		if (version != null) {
			model.put("version", version + 1);
		}
	}
	
	/**
	 * Names a parameter after the number of bindings so far and binds the value under it; with id
	 * and version already present the first value becomes :p2.
	 */
	private static String bindParam(Map<String, Object> bindings, Object value) {
		String name = "p" + bindings.size();
		bindings.put(name, value);
		return ":" + name;
	}
	
	/**
	 * 根据主键删除对象。
	 * @param key 主键。
	 */
	@Override
	public void delete(String key) {
		String stmt = new StringBuilder("delete from `")
			.append(tableName)
			.append("` where id = :id").toString();
		// The affected count is not checked, so an unknown id changes nothing and raises nothing.
		npjt.update(stmt, CollectionUtil.hashMap("id", key));
	}
	
	/**
	 * 根据主键软删除实体对象。所谓软删除，并非将对象从数据库中删除，
	 * 而仅仅是将deleted字段的值设为1，表示已删除。
	 * 在查询的时候，需要注意根据deleted字段判断对象是否被删除。
	 * 如果模型没有该字段，则该操作无效。
	 * @param key 主键
	 */
	@Override
	public void softDelete(String key) {
		// Like delete, an unknown id raises nothing; the version column is not touched.
		String stmt = new StringBuilder("update `")
			.append(tableName)
			.append("` set ")
			.append("deleted")
			.append(" = 1 where id = :id").toString();
		npjt.update(stmt, CollectionUtil.hashMap("id", key));
	}
	
	/**
	 * 根据主键获取实体对象。
	 * @param key 主键
	 * @return 存储实体字段值的Map。
	 */
	@Override
	public Map<String, Object> get(String key) {
		String stmt = new StringBuilder("select * from `")
			.append(tableName)
			.append("` where id = :id").toString();
		try {
			// queryForObject throws IncorrectResultSizeDataAccessException when the id matches no
			// row or more than one, and both cases return null.
			return npjt.queryForObject(stmt, 
					CollectionUtil.hashMap("id", key),
					new PropertyMapRowMapper(camelCase));
		} catch (IncorrectResultSizeDataAccessException ex) {
			return null;
		}
	}
	
	/**
	 * 根据查询公式查询对象。
	 * @param criteria 查询公式。
	 * @return Filter对象。
	 */
	public Filter<Map<String, Object>> filter(Criteria criteria) {
		// No projection is passed, so the filter selects every column.
		return new JdbcFilter(npjt.getJdbcOperations(), tableName, criteria, null, camelCase);
	}
	
	/**
	 * Emits "`col` =  `col` + :pN" per entry, so the database adds the delta to the current value;
	 * entries are comma-separated among themselves, and the caller writes any separator before the
	 * first.
	 */
	private void appendIncModifier(StringBuilder sb, Map<String, Object> inc, Map<String, Object> bindings) {
		boolean firstColumn = true;
		for (String prop : inc.keySet()) {
			if (!firstColumn) sb.append(", ");
			else firstColumn = false;
			String columnName = getColumn(prop);
			sb.append(columnName).append(" =  ").append(columnName)
			.append(" + ").append(bindParam(bindings, inc.get(prop)));
		}
	}
	
	/**
	 * 部分更新 
	 * @param update 待更新的字段与值。
	 * 其中id字段作为主键，必填（用于唯一定位数据库的记录）；
	 * version字段作为版本控制（可选）。
	 */
	public void updatePart(Map<String, Object> update) {
		StringBuilder sb = new StringBuilder();
		Map<String,Object> bindings = new LinkedHashMap<String, Object>();
		sb.append("update `").append(tableName).append("` set ");
		boolean firstColumn = true;
		// id and version go to bindings only; "$inc" must hold a Map and becomes increment terms;
		// every other key becomes "`col` = :pN". For a LinkedHashMap {id: 5, name: "a", version:
		// 3} the SQL is "update `t` set `name` = :p1, version = version + 1 where id = :id and
		// version = :version", since name is bound when only id is in the map.
		for (String prop : update.keySet()) {
			Object value = update.get(prop);
			if ("id".equals(prop)) {
				bindings.put(prop,value);
				continue;
			}
			if ("version".equals(prop)) {
				bindings.put(prop, value);
				continue;
			}
			if (!firstColumn) sb.append(", ");
			else firstColumn = false;
			if ("$inc".equals(prop)) {
				appendIncModifier(sb, (Map<String, Object>)value, bindings);
				continue;
			}
			String columnName = getColumn(prop);
			sb.append(columnName).append(" = ").append(bindParam(bindings, value));
		}
		// The version is raised on every partial update, checked or not, so a save or
		// findAndModify still holding the old version then fails. When no other column was
		// written, firstColumn is still true and the SET list is only this increment.
		sb.append(firstColumn ? "version = version + 1" : ", version = version + 1");
		sb.append(" where id = :id");
		// Without a version key the update applies by id alone; the cast accepts any Number.
		Number version = (Number)update.get("version");
		if (version != null) {
			sb.append(" and version = :version");
		}
		
		String sql = sb.toString();
		int n = npjt.update(sql, bindings);
		// The exception type tells which condition matched no row: the version check when one was
		// given, otherwise the id.
		if (n == 0) {
			if (version != null)
				throw new DaoVersionMismatchException("incorrect version.");
			else 
				throw new DaoException("object id not exists.");
		}
	}
	
	/**
	 * 部分获取。通过选择特定的列。
	 * @param key 主键
	 * @param projection 投影，用于指定选择的列。
	 * @return 存储实体字段值的Map。
	 */
	public Map<String, Object> getPart(String key,  Collection<String> projection) {
		StringBuilder sb = new StringBuilder();
		// id and version are always selected, unquoted, ahead of the projected columns, so the
		// result holds what updatePart uses to find and lock the row; a null or empty projection
		// yields only these two.
		sb.append("select id, version");
		if (projection != null && !projection.isEmpty()) {
			for (String prop:projection) {
				sb.append(", ");
				sb.append(this.getColumn(prop));
			}
		}
		sb.append(" from `").append(tableName).append("` where id = :id");
		// As in get, zero or several matching rows give null.
		try {
			return npjt.queryForObject(sb.toString(),
					CollectionUtil.hashMap("id", key),
					new PropertyMapRowMapper(camelCase));
		} catch (IncorrectResultSizeDataAccessException ex) {
			return null;
		}
	}
	
	/**
	 * 根据查询公式查询对象。
	 * @param criteria 查询公式。
	 * @param projection 投影，用于指定选择的列。
	 * @return Filter对象。
	 */
	public Filter<Map<String, Object>> filter(Criteria criteria, Collection<String> projection) {
		// Unlike getPart, the projection is used as given, without id or version added.
		return new JdbcFilter(npjt.getJdbcOperations(), tableName, criteria,projection, camelCase);
	}
	
	/**
	 * 原子操作，查找并更新。更新的时候要求版本必须保持一致。
	 * @param criteria 查询公式。
	 * @param update 待更新的部分字段的值。
	 * @return 原始记录。如果查找不到记录，则返回null；如果更新的时候版本不一致，则抛出DaoVersionMismatchException
	 */
	public Map<String, Object> findAndModify(Criteria criteria, Map<String, Object> update) {
		// Read and update are separate statements; atomicity comes from updatePart checking the
		// version read here, so a row changed in between raises DaoVersionMismatchException
		// instead of being overwritten.
		Map<String, Object> o = filter(criteria).fetchOne();
		if (o != null) {
			// The copy leaves the caller's map unchanged, and the found id and version replace any
			// id or version keys in it.
			Map<String, Object> u = new LinkedHashMap<String, Object>(update);
			u.put("id", o.get("id"));
			u.put("version", o.get("version"));
			updatePart(u);
		}
		// The returned map is the row as read, before the update.
		return o;
	}
	
	/**
	 * 原子操作，查找并更新。更新的时候要求版本必须保持一致。
	 * @param criteria 查询公式。
	 * @param update 待更新的部分字段的值。
	 * @param inc 增量，需要更新的数字字段。
	 * @return 原始记录。如果查找不到记录，则返回null；如果更新的时候版本不一致，则抛出DaoVersionMismatchException
	 */
	public Map<String, Object> findAndModify(Criteria criteria, 
			Map<String, Object> update,
			Map<String, Number> inc) {
		Map<String, Object> o = filter(criteria).fetchOne();
		if (o != null) {
			Map<String, Object> u = new LinkedHashMap<String, Object>(update);
			u.put("id", o.get("id"));
			u.put("version", o.get("version"));
			// Increments are computed in Java from the value just read, and the version check in
			// updatePart ensures that value was still current. A key whose read value is not a
			// Number, including one absent from the row, is skipped; inc keys must match the row
			// mapper's key form.
			if (inc != null) {
				for (String key : inc.keySet()) {
					Object currentValue = o.get(key);
					if (currentValue instanceof Number) {
						u.put(key, ValueUtil.increment((Number)currentValue, inc.get(key)));
					}
				}
			}
			updatePart(u);
		}
		return o;
	}
	
	/**
	 * Converts camelCase when enabled, then quotes with backticks, doubling any backtick inside:
	 * a`b becomes `a``b`.
	 */
	private String getColumn(String prop) {
		String col = prop;
		if (camelCase) {
			col = StringUtil.camelCaseToUnderbar(prop);
		} 
		return String.format("`%s`", col.replace("`", "``"));
	}
}
