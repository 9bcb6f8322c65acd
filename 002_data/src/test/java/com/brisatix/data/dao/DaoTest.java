/*
 * Exercises the in-memory, composite, bean, timed and transactional daos over one Map-backed
 * store, along with Criteria matching and the functional helpers. Each test starts from four
 * items, i1 to i4, whose qty equals their number. The wrapper daos are built over that same store,
 * so tests check both what a wrapper returns and what reached the store beneath it.
 */
package com.brisatix.data.dao;

import static org.junit.Assert.*;

import com.brisatix.data.dao.common.BeanDaoBase;
import com.brisatix.data.dao.common.CompositeDaoBase;
import com.brisatix.data.dao.common.InMemDaoBase;
import com.brisatix.data.dao.common.TimedDaoBase;
import com.brisatix.data.functional.Idioms;
import com.brisatix.data.functional.Predicates;
import com.brisatix.data.tx.TransactionManager;
import com.brisatix.data.tx.TxDaoBase;
import com.brisatix.data.util.CollectionUtil;
import com.brisatix.data.util.PredicateUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

public class DaoTest {

    /**
     * Bean for the BeanDaoBase test; deleted has an is getter and tags is a generic List property.
     */
    public static class Item {
        private String id;
        private int qty;
        private boolean deleted;
        private List<String> tags;
        public String getId() { return id; }
        public void setId(String id) { this.id = id; }
        public int getQty() { return qty; }
        public void setQty(int qty) { this.qty = qty; }
        public boolean isDeleted() { return deleted; }
        public void setDeleted(boolean deleted) { this.deleted = deleted; }
        public List<String> getTags() { return tags; }
        public void setTags(List<String> tags) { this.tags = tags; }
    }

    private InMemDaoBase<Map<String, Object>> dao;

    @Before
    public void setUp() {
        // Building a dao registers it, as the getBaseDao assertions show, so the manager is
        // cleared to keep registrations from leaking between tests.
        DaoManager.getInstance().clear();
        dao = new InMemDaoBase<Map<String, Object>>("items");
        for (int i = 1; i <= 4; i++) {
            // i % 2 gives tags [t1], [t0], [t1], [t0] for i1 to i4.
            dao.save(CollectionUtil.hashMap("id", "i" + i, "qty", i, "tags", Arrays.asList("t" + (i % 2))));
        }
    }

    private static List<Object> ids(Iterator<? extends Object> it) {
        List<Object> ids = new ArrayList<Object>();
        while (it.hasNext()) {
            ids.add(((Map<?, ?>) it.next()).get("id"));
        }
        return ids;
    }

    @Test
    public void criteriaMatchesOperatorsAndGroups() {
        Map<String, Object> m = CollectionUtil.hashMap("a", 3, "tags", Arrays.asList("x", "y"), "name", "abc");
        // With a = 3, gt(1).lt(5) holds but gt(1).lt(3) fails since 3 < 3 is false; is on a list
        // matches any element, nin fails once an excluded value is present, and a dot in like is
        // not a wildcard.
        assertTrue(PredicateUtil.makePredicate(Criteria.where("a").gt(1).lt(5)).apply(m));
        assertFalse(PredicateUtil.makePredicate(Criteria.where("a").gt(1).lt(3)).apply(m));
        assertTrue(PredicateUtil.makePredicate(Criteria.where("tags").is("y")).apply(m));
        assertFalse(PredicateUtil.makePredicate(Criteria.where("tags").nin("y", "z")).apply(m));
        assertTrue(PredicateUtil.makePredicate(Criteria.or(Criteria.where("a").is(9), Criteria.where("name").like("a%"))).apply(m));
        assertFalse(PredicateUtil.makePredicate(Criteria.where("name").like("a.c")).apply(m));
        assertTrue(PredicateUtil.makePredicate(new Criteria().with("a").is(3).with("name").ne("x")).apply(m));
    }

    @Test
    public void inMemSaveGetDeleteAndSoftDelete() {
        assertSame(dao, DaoManager.getBaseDao("items"));
        // get hands out a copy, so changing qty on it keeps the stored 1; filter(null) then leaves
        // out the deleted i1 and the soft-deleted i2.
        Map<String, Object> got = dao.get("i1");
        got.put("qty", 99);
        assertEquals(1, dao.get("i1").get("qty"));
        dao.delete("i1");
        assertNull(dao.get("i1"));
        dao.softDelete("i2");
        assertEquals(Arrays.<Object>asList("i3", "i4"), ids(dao.filter(null).fetchAll()));
    }

    @Test(expected = DaoException.class)
    public void inMemSaveRefusesNullId() {
        dao.save(CollectionUtil.hashMap("qty", 1));
    }

    @Test
    public void inMemFilterOrdersPagesAndProjects() {
        // qty >= 2 matches i2 to i4; descending order gives i4, i3, i2, and offset 1 with limit 2
        // leaves i3, i2.
        Filter<Map<String, Object>> f = dao.filter(Criteria.where("qty").ge(2));
        f.orderBy("qty", Filter.DESC);
        f.offset(1);
        f.limit(2);
        assertEquals(Arrays.<Object>asList("i3", "i2"), ids(f.fetchAll()));
        Filter<Map<String, Object>> rest = dao.filter(Criteria.where("qty").ge(2));
        rest.offset(1);
        // count honours the offset, 3 - 1 = 2, and without orderBy results come in insertion
        // order.
        assertEquals(2, rest.count());
        assertEquals(Arrays.<Object>asList("i3", "i4"), ids(rest.fetchAll()));
        Map<String, Object> part = dao.filter(Criteria.where("id").is("i2"), Arrays.asList("qty")).fetchOne();
        // A projection of qty still carries the id.
        assertEquals(CollectionUtil.hashMap("id", "i2", "qty", 2), part);
        assertEquals(CollectionUtil.hashMap("id", "i3", "qty", 3), dao.getPart("i3", Arrays.asList("qty")));
    }

    @Test
    public void inMemUpdatePartAndFindAndModify() {
        dao.updatePart(CollectionUtil.hashMap("id", "i1", "qty", 10));
        assertEquals(10, dao.get("i1").get("qty"));
        // The returned map is the state before the change (qty 2); name is set and qty raised by 5
        // to 7. No match gives null.
        Map<String, Object> before = dao.findAndModify(Criteria.where("id").is("i2"), CollectionUtil.hashMap("name", "n"),
                java.util.Collections.<String, Number>singletonMap("qty", 5));
        assertEquals(2, before.get("qty"));
        assertEquals(7, dao.get("i2").get("qty"));
        assertEquals("n", dao.get("i2").get("name"));
        assertNull(dao.findAndModify(Criteria.where("id").is("none"), CollectionUtil.hashMap("qty", 1)));
    }

    @Test
    public void compositeStagesWritesOverBackingDao() {
        CompositeDaoBase<Map<String, Object>> composite = new CompositeDaoBase<Map<String, Object>>(dao, "composite");
        composite.save(CollectionUtil.hashMap("id", "i5", "qty", 5));
        composite.updatePart(CollectionUtil.hashMap("id", "i1", "qty", 0));
        composite.delete("i4");
        // Composite writes are staged: the backing dao still lacks i5 and keeps qty 1 on i1.
        assertNull(dao.get("i5"));
        assertEquals(1, dao.get("i1").get("qty"));
        Filter<Map<String, Object>> f = composite.filter(null);
        f.orderBy("qty", Filter.ASC);
        // The merged view orders i1 (qty 0), i2, i3, i5 with i4 gone; offset 1 and limit 2 leave
        // i2, i3, and count gives 2.
        assertEquals(Arrays.<Object>asList("i1", "i2", "i3", "i5"), ids(f.fetchAll()));
        f.offset(1);
        f.limit(2);
        assertEquals(Arrays.<Object>asList("i2", "i3"), ids(f.fetchAll()));
        assertEquals(2, f.count());
        Filter<Map<String, Object>> pf = composite.filter(Criteria.where("qty").gt(4), Arrays.asList("qty"));
        assertEquals(Arrays.<Object>asList("i5"), ids(pf.fetchAll()));
        assertNull(composite.get("i4"));
    }

    @Test
    public void beanDaoConvertsBeansOverMapDao() {
        BeanDaoBase<Item> beans = new BeanDaoBase<Item>(dao, Item.class);
        // The bean dao registers under its class and stores each bean as a Map in the backing dao.
        assertSame(beans, DaoManager.getBaseDao(Item.class));
        Item item = new Item();
        item.setId("b1");
        item.setQty(3);
        item.setTags(Arrays.asList("x"));
        beans.save(item);
        assertEquals(3, dao.get("b1").get("qty"));
        Item got = beans.filter(Criteria.where("tags").is("x")).fetchOne();
        assertEquals("b1", got.getId());
        assertEquals(Arrays.asList("x"), got.getTags());
        beans.softDelete("b1");
        // get still returns a soft-deleted item, with deleted true.
        assertTrue(beans.get("b1").isDeleted());
    }

    @Test
    public void timedDaoStampsWrites() {
        TimedDaoBase timed = new TimedDaoBase(dao);
        timed.save(CollectionUtil.hashMap("id", "t1"));
        Map<String, Object> saved = dao.get("t1");
        // The timed dao stamps ctime and mtime with one value on save, and softDelete writes
        // deleted = true to the store.
        assertNotNull(saved.get("ctime"));
        assertEquals(saved.get("ctime"), saved.get("mtime"));
        timed.softDelete("t1");
        assertEquals(true, dao.get("t1").get("deleted"));
    }

    @Test
    public void txDaoCommitsAndRollsBack() {
        TxDaoBase<Map<String, Object>> tx = new TxDaoBase<Map<String, Object>>(dao, "tx");
        List<TxDaoBase<?>> daos = new ArrayList<TxDaoBase<?>>();
        daos.add(tx);
        TransactionManager manager = new TransactionManager(daos);
        tx.save(CollectionUtil.hashMap("id", "x1", "qty", 1));
        // rollback drops the pending save; a later save stays out of the backing dao until commit.
        manager.getContext().rollback();
        assertNull(tx.get("x1"));
        tx.save(CollectionUtil.hashMap("id", "x2", "qty", 2));
        assertNull(dao.get("x2"));
        manager.getContext().commit();
        assertEquals(2, dao.get("x2").get("qty"));
    }

    @Test
    public void idiomsAndPredicates() {
        // filter keeps 5 and 7 from 1, 5, 2, 7; find over 1, 2 with ge(2) and not equal(2) matches
        // nothing and returns null.
        Iterator<Integer> it = Idioms.filter(Arrays.asList(1, 5, 2, 7).iterator(), Predicates.gt(2));
        assertEquals(Integer.valueOf(5), it.next());
        assertEquals(Integer.valueOf(7), it.next());
        assertFalse(it.hasNext());
        assertNull(Idioms.find(Arrays.asList(1, 2).iterator(), Predicates.and(Predicates.ge(2), Predicates.not(Predicates.equal(2)))));
    }
}
