/*
 * Runs JdbcDaoBase against a real SQL table, recreated before each test and seeded with rows i1 to
 * i4, checking the mapping between camelCase map keys and snake_case columns, version checks on
 * save and updatePart, projections, filtering with each Criteria form, and findAndModify with and
 * without increments.
 */
package com.brisatix.data.dao.jdbc;

import static org.junit.Assert.*;

import com.brisatix.data.dao.Criteria;
import com.brisatix.data.dao.DaoException;
import com.brisatix.data.dao.DaoVersionMismatchException;
import com.brisatix.data.dao.Filter;
import com.brisatix.data.util.CollectionUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

/**
 * Runs against the MariaDB on this machine; JDBC_URL, JDBC_USER and JDBC_PASSWORD override the
 * defaults that .ci/run sets up.
 */
public class JdbcDaoBaseTest {

    private JdbcDaoBase dao;

    private static String setting(String name, String fallback) {
        String value = System.getenv(name);
        return value == null ? fallback : value;
    }

    @Before
    public void setUp() {
        DriverManagerDataSource ds = new DriverManagerDataSource(
                setting("JDBC_URL", "jdbc:mariadb://localhost:3306/backend_test"),
                setting("JDBC_USER", "backend"), setting("JDBC_PASSWORD", "backend"));
        JdbcTemplate jdbc = new JdbcTemplate(ds);
        // Dropping and recreating the table gives every test the same four rows, whatever an
        // earlier test changed.
        jdbc.execute("drop table if exists item");
        jdbc.execute("create table item (id varchar(32) primary key, version bigint, ctime bigint, mtime bigint,"
                + " deleted tinyint default 0, name varchar(64), unit_price int, qty int, amount decimal(10,2))");
        dao = new JdbcDaoBase("item", true, jdbc);
        for (int i = 1; i <= 4; i++) {
            // unitPrice is stored in the unit_price column and read back under the camelCase key;
            // each insert starts at version 1.
            dao.save(CollectionUtil.hashMap("id", "i" + i, "name", "n" + i, "unitPrice", i * 10, "qty", i, "amount", new BigDecimal(i)));
        }
    }

    private static List<Object> ids(Iterator<Map<String, Object>> it) {
        List<Object> ids = new ArrayList<Object>();
        while (it.hasNext()) {
            ids.add(it.next().get("id"));
        }
        return ids;
    }

    @Test
    public void saveInsertsThenUpdatesWithVersion() {
        Map<String, Object> row = dao.get("i1");
        assertEquals(10, ((Number) row.get("unitPrice")).intValue());
        assertEquals(1L, ((Number) row.get("version")).longValue());
        row.put("name", "renamed");
        // Saving with the matching version 1 moves the row to 2 and writes the new version back
        // into the passed map, so the next save of row succeeds and leaves it at 3.
        row.put("version", 1L);
        dao.save(row);
        Map<String, Object> saved = dao.get("i1");
        assertEquals("renamed", saved.get("name"));
        assertEquals(2L, ((Number) saved.get("version")).longValue());
        row.put("name", "again");
        dao.save(row);
        assertEquals(Arrays.<Object>asList("again", 3L), Arrays.asList(dao.get("i1").get("name"), row.get("version")));
        saved.put("name", "stale");
        try {
            // saved still holds version 2, so this save is refused and the row keeps the name
            // again.
            dao.save(saved);
            fail();
        } catch (DaoVersionMismatchException e) {
            assertEquals("again", dao.get("i1").get("name"));
        }
        assertNull(dao.get("none"));
    }

    @Test
    public void deleteAndSoftDelete() {
        dao.delete("i1");
        assertNull(dao.get("i1"));
        dao.softDelete("i2");
        assertEquals(1, ((Number) dao.get("i2").get("deleted")).intValue());
    }

    @Test
    public void updatePartChecksVersionAndId() {
        // updatePart checks the version too: the first call with 1 succeeds and raises it, so the
        // identical second call is refused and qty stays 9.
        dao.updatePart(CollectionUtil.hashMap("id", "i1", "version", 1L, "qty", 9));
        assertEquals(9, ((Number) dao.get("i1").get("qty")).intValue());
        try {
            dao.updatePart(CollectionUtil.hashMap("id", "i1", "version", 1L, "qty", 8));
            fail();
        } catch (DaoVersionMismatchException e) {
            assertEquals(9, ((Number) dao.get("i1").get("qty")).intValue());
        }
        try {
            // Without a version, an unknown id surfaces as a DaoException with this message; the
            // first catch makes sure it is not reported as a version mismatch.
            dao.updatePart(CollectionUtil.hashMap("id", "none", "qty", 8));
            fail();
        } catch (DaoVersionMismatchException e) {
            fail();
        } catch (DaoException e) {
            assertEquals("object id not exists.", e.getMessage());
        }
    }

    @Test
    public void getPartAndFilter() {
        Map<String, Object> part = dao.getPart("i2", Arrays.asList("unitPrice"));
        // The part starts with id and version, followed by the projected keys.
        assertEquals(Arrays.asList("id", "version", "unitPrice"), new ArrayList<String>(part.keySet()));
        Filter<Map<String, Object>> f = dao.filter(Criteria.where("qty").ge(2).with("name").ne("n4"), Arrays.asList("id", "unitPrice"));
        f.orderBy("unitPrice", Filter.DESC);
        f.offset(1);
        f.limit(5);
        // qty >= 2 and name != n4 matches i2 and i3; descending unitPrice gives i3, i2, and offset
        // 1 leaves i2.
        assertEquals(Arrays.<Object>asList("i2"), ids(f.fetchAll()));
        assertEquals(2, dao.filter(Criteria.where("qty").ge(2).with("name").ne("n4")).count());
        assertEquals(Arrays.<Object>asList("i1", "i4"),
                ids(dao.filter(Criteria.or(Criteria.where("qty").is(1), Criteria.where("name").in("n4"))).fetchAll()));
        assertEquals(Arrays.<Object>asList("i2", "i3"), ids(dao.filter(Criteria.where("qty").gt(1).lt(4)).fetchAll()));
        // An empty in list matches nothing, an empty nin list excludes nothing, and elemMatch on
        // the scalar name column does not narrow the four rows.
        assertEquals(Arrays.<Object>asList(), ids(dao.filter(Criteria.where("qty").in(Collections.emptyList())).fetchAll()));
        assertEquals(4, dao.filter(Criteria.where("qty").nin(Collections.emptyList())).count());
        assertEquals(4, dao.filter(Criteria.where("name").elemMatch(Criteria.where("x").is(1))).count());
        // A Pattern given to is matches as a regular expression, here joined by withAnd to qty =
        // 1.
        assertEquals(Arrays.<Object>asList("i1"), ids(dao.filter(Criteria.where("qty").is(1).withAnd(Criteria.where("name").is(Pattern.compile("n.*")))).fetchAll()));
    }

    @Test
    public void findAndModifyWithAndWithoutInc() {
        Map<String, Object> before = dao.findAndModify(Criteria.where("name").is("n3"), CollectionUtil.hashMap("name", "m3"),
                Collections.<String, Number>singletonMap("qty", 2));
        assertEquals(3, ((Number) before.get("qty")).intValue());
        Map<String, Object> after = dao.get("i3");
        assertEquals("m3", after.get("name"));
        assertEquals(5, ((Number) after.get("qty")).intValue());
        dao.findAndModify(Criteria.where("id").is("i3"), Collections.<String, Object>emptyMap(),
                Collections.<String, Number>singletonMap("amount", new BigDecimal("0.5")));
        // Incrementing the decimal(10,2) amount 3.00 by 0.5 reads back as 3.50 with scale 2.
        assertEquals(new BigDecimal("3.50"), dao.get("i3").get("amount"));
        dao.findAndModify(Criteria.where("id").is("i4"), CollectionUtil.hashMap("qty", 0));
        assertEquals(0, ((Number) dao.get("i4").get("qty")).intValue());
        assertNull(dao.findAndModify(Criteria.where("id").is("none"), CollectionUtil.hashMap("qty", 0)));
    }
}
