/*
 * Turns a Criteria into an in-memory predicate over objects. Each key/value pair becomes one
 * predicate: keys such as $gt or $in pick an operator, and any other key names a nested property
 * of the input. makePredicate and-s one predicate per link of a criteria chain, toPredicateArray
 * maps a list of criteria, and $and, $or, $elemMatch and Criteria values recurse back into these
 * methods. Equality and % matching go through ValueUtil.
 */
package com.brisatix.data.util;

import com.brisatix.data.bean.BeanUtil;
import com.brisatix.data.dao.Criteria;
import com.brisatix.data.functional.Predicate;
import com.brisatix.data.functional.Predicates;

import java.util.Collection;
import java.util.List;
import java.util.regex.Pattern;

public class PredicateUtil {

    /**
     * Operator keys are checked before property keys. value is cast to what each operator expects:
     * a List of Criteria for $and and $or when built, a Criteria for $elemMatch when built, and a
     * Collection for $in and $nin when applied; another type throws ClassCastException.
     */
    public static Predicate<Object> makePredicateForKeyValue(final String key, final Object value) {
        if ("$and".equals(key)) {
            return Predicates.<Object>and(toPredicateArray((List<Criteria>) value));
        } else if ("$or".equals(key)) {
            return Predicates.<Object>or(toPredicateArray((List<Criteria>) value));
        } else if ("$gt".equals(key)) {
            return new Predicate<Object>() {
                @Override
                public boolean apply(Object input) {
                    // Input 5 with $gt 3 gives 5.compareTo(3) = 1, so it passes. Non-Comparable
                    // input, including null, fails instead of throwing; value goes to compareTo
                    // unconverted, so an Integer field against a Long value throws
                    // ClassCastException.
                    if (input instanceof Comparable) {
                        return ((Comparable) input).compareTo(value) > 0;
                    } else {
                        return false;
                    }
                }
            };
        } else if ("$gte".equals(key)) {
            return new Predicate<Object>() {
                @Override
                public boolean apply(Object input) {
                    if (input instanceof Comparable) {
                        return ((Comparable) input).compareTo(value) >= 0;
                    } else {
                        return false;
                    }
                }
            };
        } else if ("$lt".equals(key)) {
            return new Predicate<Object>() {
                @Override
                public boolean apply(Object input) {
                    if (input instanceof Comparable) {
                        return ((Comparable) input).compareTo(value) < 0;
                    } else {
                        return false;
                    }
                }
            };
        } else if ("$lte".equals(key)) {
            return new Predicate<Object>() {
                @Override
                public boolean apply(Object input) {
                    if (input instanceof Comparable) {
                        return ((Comparable) input).compareTo(value) <= 0;
                    } else {
                        return false;
                    }
                }
            };
        } else if ("$ne".equals(key)) {
            return new Predicate<Object>() {
                @Override
                public boolean apply(Object input) {
                    // For a collection field the value must equal no element: [1,2] with $ne 3
                    // passes, [1,3] fails, and an empty collection passes.
                    if (input instanceof Collection) {
                        for (Object e : ((Collection<Object>) input)) {
                            if (ValueUtil.isEqual(e, value)) return false; //fail
                        }
                        return true;
                    } else {
                        if (ValueUtil.isEqual(input, value)) return false; //fail
                        return true;
                    }
                }
            };
        } else if ("$elemMatch".equals(key)) {
            return new Predicate<Object>() {
                // nested is built once when this predicate is made, not on each apply, and is
                // tested against each element; non-collection input, including null, never
                // matches.
                Predicate<Object> nested = makePredicate((Criteria) value);
                @Override
                public boolean apply(Object input) {
                    if (input instanceof Collection) {
                        for (Object e : ((Collection<Object>) input)) {
                            if (nested.apply(e)) return true;
                        }
                    }
                    return false;
                }
            };
        } else if ("$like".equals(key)) {
            return new Predicate<Object>() {
                @Override
                public boolean apply(Object input) {
                    // Only String input and String pattern can match; % becomes .* and the rest is
                    // matched as it is written, so "a.c" does not match "abc".
                    return ValueUtil.like(input, value);
                }
            };
        } else if ("$in".equals(key)) {
            return new Predicate<Object>() {
                @Override
                public boolean apply(Object input) {
                    // For a collection field one shared element is enough: [1,5] with $in [5,9]
                    // passes at 5; an empty field or empty value list fails.
                    if (input instanceof Collection) {
                        for (Object i : ((Collection<Object>) input)) {
                            if (in(i, ((Collection<Object>) value))) return true;
                        }
                        return false;
                    } else {
                        Collection<Object> values = (Collection<Object>) value;
                        return in(input, values);
                    }
                }
                private boolean in(Object input, Collection<Object> values) {
                    for (Object e : values) {
                        if (ValueUtil.isEqual(input, e)) return true;
                    }
                    return false;
                }
            };
        } else if ("$nin".equals(key)) {
            return new Predicate<Object>() {
                @Override
                public boolean apply(Object input) {
                    if (input instanceof Collection) {
                        // every element must be outside the given values
                        for (Object i : ((Collection<Object>) input)) {
                            // [1,5] with $nin [5,9] fails at 5, [1,2] passes, and an empty field
                            // passes.
                            if (!nin(i, ((Collection<Object>) value))) return false;
                        }
                        return true;
                    } else {
                        Collection<Object> values = (Collection<Object>) value;
                        return nin(input, values);
                    }
                }
                private boolean nin(Object input, Collection<Object> values) {
                    for (Object e : values) {
                        if (ValueUtil.isEqual(input, e)) return false;
                    }
                    return true;
                }
            };
        } else {
            // A Criteria value reads the property named by key and applies the nested criteria to
            // that property's value, which lets conditions reach into sub-objects.
            if (value instanceof Criteria) {
                return new Predicate<Object>() {
                    Predicate<Object> nested = makePredicate((Criteria) value);
                    @Override
                    public boolean apply(Object input) {
                        Object propValue = BeanUtil.getNestedProperty(input, key);
                        return nested.apply(propValue);
                    }
                };
            } else {
                return new Predicate<Object>() {
                    @Override
                    public boolean apply(Object input) {
                        Object propValue = BeanUtil.getNestedProperty(input, key);
                        // A collection property passes if any element equals value; a second pass
                        // lets a Pattern value fully match any text element, so tags
                        // ["red","blue"] with pattern bl.* pass on "blue".
                        if (propValue instanceof Collection) {
                            for (Object e : ((Collection<Object>) propValue)) {
                                if (ValueUtil.isEqual(e, value))
                                    return true;
                            }
                            for (Object e : ((Collection<Object>) propValue)) {
                                if (e instanceof CharSequence && value instanceof Pattern && ((Pattern) value).matcher((CharSequence) e).matches())
                                    return true;
                            }
                            return false;
                        } else {
                            // A scalar property passes on equality or, when value is a Pattern and
                            // the property is text, on a full match: pattern b matches "b" but not
                            // "ab".
                            if (ValueUtil.isEqual(propValue, value))
                                return true;
                            if (propValue instanceof CharSequence && value instanceof Pattern && ((Pattern) value).matcher((CharSequence) propValue).matches())
                                return true;
                            return false;
                        }
                    }
                };
            }
        }
    }

    public static Predicate<Object> makePredicate(Criteria criteria) {
        // A one-link chain yields that link's predicate directly, longer chains are and-ed, and an
        // empty chain throws IllegalStateException.
        int sz = criteria.chain().size();
        if (sz > 1) {
            Predicate<Object> predicates[] = toPredicateArray(criteria.chain());
            return Predicates.and(predicates);
        } else if (sz == 1) {
            return makePredicateForKeyValue(criteria.key(), criteria.value());
        } else {
            throw new IllegalStateException();
        }
    }

    public static Predicate<Object>[] toPredicateArray(List<Criteria> list) {
        @SuppressWarnings("unchecked")
        Predicate<Object> predicates[] = new Predicate[list.size()];
        // Each list entry becomes one predicate from its key and value alone, unlike
        // makePredicate, which expands a chain; array order follows list order.
        for (int i = 0; i < list.size(); i++) {
            predicates[i] = makePredicateForKeyValue(list.get(i).key(), list.get(i).value());
        }
        return predicates;
    }
}
