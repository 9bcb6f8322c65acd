/*
 * Builds query conditions as linked Criteria objects that all share one chain list: each link is a
 * key and a value, and a value may itself be a Criteria holding operator keys such as $gt or $in.
 * Callers start with where, and or or, then alternate with(field) and a condition method, since
 * each condition writes the value of the link it is called on. Readers walk chain() and read key()
 * and value() of each link.
 */
package com.brisatix.data.dao;

import com.brisatix.data.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * 
 * 对mongo里面的：/，$gt,$gte,$lt,$lte这些条件的简要包装，方便使用
 *
 */
public class Criteria implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * One list shared by every link of a condition; each constructor adds the new link to it, so
	 * the head and any later link see the same conditions.
	 */
	private List<Criteria> chain;
	private String key;
	private Object value;
	
	public Criteria() {
		this(new ArrayList<Criteria>(), null);
	}

	public Criteria(String key) {
		this(new ArrayList<Criteria>(), key);
	}

	public Criteria(String key, Object value) {
		this(key);
		this.value = value;
	}
	
	/**
	 * Every public constructor ends here, so a new Criteria is always the first entry of its own
	 * fresh chain unless with() passes an existing one.
	 */
	private Criteria(List<Criteria> chain, String key) {
		this.chain = chain;
		this.chain.add(this);
		this.key = key;
	}
	
	public static Criteria where(String key) {
		return new Criteria(key);
	}
	
	/**
	 * The result is a standalone link keyed "$and" whose value is the list of sub-conditions; each
	 * sub-condition keeps its own chain.
	 */
	public static Criteria and(Criteria... criteria) {
		return new Criteria("$and", Arrays.asList(criteria));
	}

	public static Criteria and(Collection<Criteria> criteria) {
		return new Criteria("$and", criteria);
	}

	public static Criteria or(Criteria... criteria) {
		return new Criteria("$or", Arrays.asList(criteria));
	}

	public static Criteria or(Collection<Criteria> criteria) {
		return new Criteria("$or", criteria);
	}

	public Criteria is(Object value) {
		this.value = value;
		return this;
	}
	
	/**
	 * A second range operator is added next to the first: where("age").gt(1).lt(5) gives age the
	 * value {$gt:1,$lt:5,} because lt adds a $lt link to the inner chain. A value set earlier by
	 * is() is not a Criteria and is replaced.
	 */
	public Criteria gt(Object value) {
		if (this.value instanceof Criteria) {
			((Criteria) this.value).with("$gt").is(value);
		} else {
			this.value = new Criteria("$gt", value);
		}
		return this;
	}

	public Criteria ge(Object value) {
		if (this.value instanceof Criteria) {
			((Criteria) this.value).with("$gte").is(value);
		} else {
			this.value = new Criteria("$gte", value);
		}
		return this;
	}
	
	public Criteria lt(Object value) {
		if (this.value instanceof Criteria) {
			((Criteria) this.value).with("$lt").is(value);
		} else {
			this.value = new Criteria("$lt", value);
		}
		return this;
	}

	public Criteria le(Object value) {
		if (this.value instanceof Criteria) {
			((Criteria) this.value).with("$lte").is(value);
		} else {
			this.value = new Criteria("$lte", value);
		}
		return this;
	}

	public Criteria ne(Object value) {
		if (this.value instanceof Criteria) {
			((Criteria) this.value).with("$ne").is(value);
		} else {
			this.value = new Criteria("$ne", value);
		}
		return this;
	}

	/**
	 * Unlike gt, lt, ge, le and ne, this and like, in and nin always replace the value, so any
	 * operator set before is dropped.
	 */
	public Criteria elemMatch(Object value) {
		this.value = new Criteria("$elemMatch", value);
		return this;
	}

	public Criteria like(Object value) {
		this.value = new Criteria("$like", value);
		return this;
	}

	public Criteria in(Object... values) {
		this.value = new Criteria("$in", Arrays.asList(values));
		return this;
	}

	public Criteria in(Collection<?> values) {
		this.value = new Criteria("$in", values);
		return this;
	}

	public Criteria nin(Object... values) {
		this.value = new Criteria("$nin", Arrays.asList(values));
		return this;
	}

	public Criteria nin(Collection<?> values) {
		this.value = new Criteria("$nin", values);
		return this;
	}
	
	/**
	 * Fills in the key of a keyless link (as made by new Criteria()) and returns it; otherwise
	 * returns a new link on the same chain, so the next condition call applies to that field.
	 */
	public Criteria with(String field) {
		assert !StringUtil.empty(field);
		if (key == null) {
			key = field;
			return this;
		} else {
			return new Criteria(chain, field);
		}
	}
	
	/**
	 * The $and group is appended to this chain but this link is returned, so later conditions
	 * still write to this link's value.
	 */
	public Criteria withAnd(Criteria... criteria) {
		chain.add(new Criteria("$and", Arrays.asList(criteria)));
		return this;
	}

	public Criteria withAnd(Collection<Criteria> criteria) {
		chain.add(new Criteria("$and", criteria));
		return this;
	}

	public Criteria withOr(Criteria... criteria) {
		chain.add(new Criteria("$or", Arrays.asList(criteria)));
		return this;
	}

	public Criteria withOr(Collection<Criteria> criteria) {
		chain.add(new Criteria("$or", criteria));
		return this;
	}
	
	public List<Criteria> chain() {
		return chain;
	}
	
	public String key() {
		return key;
	}
	
	public Object value() {
		return value;
	}

	/**
	 * Moves every link of the given criteria into this chain and returns the argument, so building
	 * continues on it with both sets of links shared.
	 */
	public Criteria join(Criteria criteria) {
		for (Criteria c : criteria.chain) {
			c.chain = this.chain;
			this.chain.add(c);
		}
		return criteria;
	}
	
	/**
	 * Renders each link as key:value with a trailing comma, e.g. {age:{$gt:1,$lt:5,},}; nested
	 * values print through the same method.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		for (Criteria c : chain()) {
			sb.append(c.key()).append(":").append(c.value()).append(",");
		}
		sb.append("}");
		return sb.toString();
	}
}
