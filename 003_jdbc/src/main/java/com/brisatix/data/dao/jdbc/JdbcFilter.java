/*
 * Turns a Criteria tree into a SQL WHERE fragment with "?" placeholders and a matching argument
 * list, once in the constructor, and reuses it for fetchAll, fetchOne and count through
 * JdbcOperations. Field operators are combined under "and" with the column placed before each one,
 * "$and" and "$or" nest groups, and conditions with no SQL form (regular expressions,
 * "$elemMatch") come back as null and are dropped as buildJointClause describes. Ordering, limit
 * and offset come from AbstractFilter and are read each time a query is built, so they can be set
 * after construction.
 */
package com.brisatix.data.dao.jdbc;

import com.brisatix.data.dao.AbstractFilter;
import com.brisatix.data.dao.Criteria;
import com.brisatix.data.dao.Filter;
import com.brisatix.data.util.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.springframework.jdbc.core.JdbcOperations;

public class JdbcFilter extends AbstractFilter<Map<String, Object>> {
	
	private JdbcOperations jdbcOperations;
	
	private String tableName;
	
	private Collection<String> projection;
	
	private Criteria criteria;
	
	/**
	 * null means no WHERE clause, so every row matches.
	 */
	private WhereClause whereClause;
	
	private boolean camelCase;
	
	public JdbcFilter(JdbcOperations jdbcOperations,
					String tableName, 
					Criteria criteria, 
					Collection<String> projection,
					boolean camelCase) {
		this.tableName = tableName;
		this.jdbcOperations = jdbcOperations;
		this.projection = projection;
		this.criteria = criteria;
		this.camelCase = camelCase;
		this.whereClause = buildWhereClause(criteria);
	}
	
	/**
	 * A null subclause means the condition cannot be expressed. Under "or" it can make the whole
	 * group match, so the group is dropped; under "and" only that term is dropped. The column, if
	 * any, goes in front of each term, for the operators of one field.
	 */
	private WhereClause buildJointClause(String op, List<Criteria> criteria, String column) {
		StringBuilder sb = new StringBuilder();
		List<Object> args = new ArrayList<Object>();
		for (Criteria c : criteria) {
			WhereClause subClause = buildWhereClauseForKeyValue(c.key(), c.value());
			if (subClause == null) {
				if ("or".equals(op)) return null;
				else continue;
			}
			if (sb.length() > 0) {
				sb.append(" ").append(op).append(" ");
			}
			// Args are appended in clause order, which keeps each "?" aligned with its value, and
			// the parentheses keep a term such as "is null or true" from mixing with the
			// surrounding operator. A chain of $gte 18 and $lt 65 on age gives "(`age` >= ? ) and
			// (`age` < ? )" with args [18, 65].
			sb.append("(").append(column).append(subClause.getClause()).append(")");
			args.addAll(subClause.getArgs());
		}
		// If every term is dropped the group is dropped too, as a term that cannot be expressed is.
		return sb.length() == 0 ? null : new WhereClause(sb.toString(), args);
	}
	
	private WhereClause buildWhereClauseForKeyValue(String key, Object value) {
		if ("$and".equals(key)) {
			// The column is empty here, since each nested criteria names its own field.
			return buildJointClause("and", (List<Criteria>)value, "");
		} else if ("$or".equals(key)) {
			return buildJointClause("or", (List<Criteria>)value, "");
		} else if ("$gt".equals(key)) {
			return new WhereClause(" > ? ", 
					Collections.singletonList(value));
		} else if ("$gte".equals(key)) {
			return new WhereClause(" >= ? ",
					Collections.singletonList(value));
		} else if ("$lt".equals(key)) {
			return new WhereClause(" < ? ",
					Collections.singletonList(value));
		} else if ("$lte".equals(key)) {
			return new WhereClause(" <= ? ",
					Collections.singletonList(value));
		} else if ("$elemMatch".equals(key)) {
			return null;
		} else if ("$like".equals(key)) {
			return new WhereClause(" like ? ", Collections.singletonList(value));
		} else if ("$in".equals(key)) {
			List<Object> args = new ArrayList<Object>();
			// Elements are copied in iteration order, one argument per placeholder.
			for (Object e : (Collection<Object>)value) {
				args.add(e);
			}
			// One "?" per element; an empty collection matches no row, as in memory.
			if (args.isEmpty()) return new WhereClause(" is null and false ", args);
			// For three elements repeat gives "?,?,?", matching the three args.
			return new WhereClause(new StringBuilder(" in (")
				.append(repeat(",", "?", ((Collection<Object>)value).size()))
				.append(")").toString(), args);
		} else if ("$nin".equals(key)) {
			List<Object> args = new ArrayList<Object>();
			for (Object e : (Collection<Object>)value) {
				args.add(e);
			}
			// An empty collection matches every row, as in memory.
			if (args.isEmpty()) return new WhereClause(" is null or true ", args);
			return new WhereClause(new StringBuilder(" not in (")
				.append(repeat(",", "?", ((Collection<Object>)value).size()))
				.append(")").toString(), args);
		} else if ("$ne".equals(key)) {
			// A comparison with NULL through "<>" is never true in SQL, so a null value becomes
			// "is not null" with no argument.
			if (value == null)
				return new WhereClause(" is not null ", Collections.emptyList());
			else
				return new WhereClause(" <> ? ", Collections.singletonList(value));
		} else if (value instanceof Pattern) {
			/* regular expressions are not supported */
			return null;
		} else if (value instanceof Criteria) {
			Criteria c = (Criteria)value;
			// Each operator in the chain applies to the column, joined by "and".
			return buildJointClause("and", c.chain(), getColumn(key));
		} else {
			// Likewise "= NULL" never matches, so a null value is written as "is null".
			if (value == null)
				return new WhereClause(new StringBuilder(getColumn(key)).append(" is null ").toString(),
						Collections.emptyList());
			else
				return new WhereClause(new StringBuilder(getColumn(key)).append(" = ?").toString(),
						Collections.singletonList(value));
		}
	}
	
	/**
	 * Same mapping as JdbcDaoBase.getColumn; the two must stay in step so filters read the columns
	 * that save writes.
	 */
	private String getColumn(String key) {
		String col = key;
		if (camelCase) {
			col = StringUtil.camelCaseToUnderbar(key);
		}
		return String.format("`%s`", col.replace("`", "``"));
	}
	
	private String getProperty(String col) {
		if (camelCase) {
			return StringUtil.underbarToCamelCase(col.toLowerCase());
		} else {
			return col.toLowerCase();
		}
	}
	
	/**
	 * repeat(",", "?", 3) gives "?,?,?"; a count of 0 gives an empty string.
	 */
	private static String repeat(String sep, String symbol, int count) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0;i < count; ++i) {
			if (sb.length() > 0) {
				sb.append(sep);
			}
			sb.append(symbol);
		}
		return sb.toString();
	}
	
	/**
	 * Several chained criteria are joined with "and"; a null criteria, an empty chain or a single
	 * criterion with a null key all yield null, meaning no WHERE clause.
	 */
	private WhereClause buildWhereClause(Criteria criteria) {
		if (criteria == null) return null;
		int sz = criteria.chain().size();
		if (sz > 1) {
			/* join */
			return buildJointClause("and", criteria.chain(), "");
		} else if (sz == 1) {
			/* single key */
			if (criteria.key() == null) {
				/* condition should be met */
				return null;
			} else {
				return buildWhereClauseForKeyValue(criteria.key(), criteria.value());
			}
		}
		return null;
	}
	
	/**
	 * Holds one SQL fragment and its positional arguments in placeholder order; fragments for
	 * field operators start without the column, which buildJointClause supplies.
	 */
	private static class WhereClause {
		
		private String clause;
		
		List<Object> args;
		
		WhereClause(String clause, List<Object> args) {
			this.clause = clause;
			this.args = args;
		}

		public String getClause() {
			return clause;
		}

		public void setClause(String clause) {
			this.clause = clause;
		}

		public List<Object> getArgs() {
			return args;
		}

		public void setArgs(List<Object> args) {
			this.args = args;
		}
		
	}
	
	/**
	 * Uses the same WHERE clause but ignores ordering, limit and offset.
	 */
	private String buildCountQuery() {
		StringBuilder sb = new StringBuilder();
		sb.append("select count(id) ")
		.append("from `").append(tableName).append("`");
		if (whereClause != null) {
			sb.append(" where ").append(whereClause.getClause());
		}
		return sb.toString();
	}
	
	private String buildQuery(boolean fetchOne) {
		StringBuilder sb = new StringBuilder();
		sb.append("select ");
		
		// Projected columns are quoted, and id and version are not added; a null projection
		// selects all columns.
		if (projection != null) {
			String[] cols = new String[projection.size()];
			int c = 0;
			for (String prop : projection) {
				cols[c] = getColumn(prop);
				++c;
			}
			sb.append(StringUtil.join(", ", cols));
		} else {
			sb.append(" * ");
		}
		
		sb.append(" from `").append(tableName).append("`");
		if (whereClause != null) {
			sb.append(" where ").append(whereClause.getClause());
		} 
		if (orderBy != null && !orderBy.isEmpty()) {
			sb.append(" order by ");
			boolean firstField = true;
			for (Filter.OrderByField obf : orderBy) {
				if (firstField) {
					firstField = false;
				} else {
					sb.append(", ");
				}
				sb.append(getColumn(obf.name()));
				sb.append(" ");
				// Any dir other than ASC sorts descending.
				sb.append(obf.dir() == Filter.ASC ? "asc" : "desc");
			}
		}
		
		// fetchOne forces a limit of 1 but keeps the offset. A limit of zero or less adds no
		// LIMIT, and the offset is then ignored too; offset 20 with limit 10 gives " limit 20,
		// 10", offset before count.
		int limit = limit();
		if (fetchOne)
			limit = 1;
		
		if (limit > 0) {
			if (offset() > 0) {
				sb.append(" limit ")
					.append(offset()).append(", ").append(limit);
			} else { 
				sb.append(" limit ").append(limit);
			}
		}
		
		return sb.toString();
	}

	public Iterator<Map<String, Object>> fetchAll() {
		String sql = buildQuery(false);
		// With no WHERE clause the SQL has no placeholders, so the argument array is null.
		List<Map<String, Object>> resultList = jdbcOperations.query(sql, 
				whereClause == null ? null:whereClause.getArgs().toArray(),
				new PropertyMapRowMapper(camelCase));
		return resultList.iterator();
	}
	
	@Override
	public Map<String, Object> fetchOne() {
		String sql = buildQuery(true);
		List<Map<String, Object>> resultList = jdbcOperations.query(sql, 
				whereClause == null ? null:whereClause.getArgs().toArray(),
				new PropertyMapRowMapper(camelCase));
		// The LIMIT 1 from buildQuery leaves at most one row here.
		if (resultList.isEmpty()) return null;
		return resultList.get(0);
	}

	public long count() {
		String sql = buildCountQuery();
		// The int result is widened to long.
		return jdbcOperations.queryForInt(sql, 
				whereClause == null ? null : whereClause.getArgs().toArray());
	}
}
