/*
 * Converts each result row into a LinkedHashMap from property name to column value, used by
 * JdbcDaoBase and JdbcFilter for every read. Keys are lowercased column names, further converted
 * with StringUtil.underbarToCamelCase when camelCase is set.
 */
package com.brisatix.data.dao.jdbc;

import com.brisatix.data.util.StringUtil;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.jdbc.core.RowMapper;

class PropertyMapRowMapper implements RowMapper<Map<String, Object>> {
	
	private boolean camelCase;
	
	public PropertyMapRowMapper(boolean camelCase) {
		this.camelCase = camelCase;
	}

	@Override
	public Map<String, Object> mapRow(ResultSet rs, int rowNum)
			throws SQLException {
		ResultSetMetaData rsmd = rs.getMetaData();
		Map<String, Object> record = new LinkedHashMap<String, Object>();
		// JDBC columns are numbered from 1, hence c + 1; the map keeps result column order, and a
		// repeated column name keeps its last value.
		for (int c = 0; c < rsmd.getColumnCount(); ++c) {
			String columnName = rsmd.getColumnName(c + 1);
			Object value = rs.getObject(c + 1);
			record.put(getProperty(columnName), value);
		}
		return record;
	}
	
	public String getProperty(String col) {
		if (camelCase) {
			return StringUtil.underbarToCamelCase(col.toLowerCase());
		} else {
			return col.toLowerCase();
		}
	}

}
