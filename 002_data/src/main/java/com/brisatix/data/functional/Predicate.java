/*
 * Declares a boolean test on one value, used by Idioms and Predicates.
 */
package com.brisatix.data.functional;

public interface Predicate<T> {

    boolean apply(T input);
}
