/*
 * Builds Predicate instances for equality, ordering and boolean combination; each one captures its
 * arguments and evaluates them only when apply is called.
 */
package com.brisatix.data.functional;

public class Predicates {

    public static <T> Predicate<T> equal(final T expected) {
        return new Predicate<T>() {
            @Override
            public boolean apply(T input) {
                // expected must be non-null or apply throws NullPointerException; a null input
                // compares unequal under the equals contract.
                return expected.equals(input);
            }
        };
    }

    public static <T> Predicate<T> notEqual(final T expected) {
        return new Predicate<T>() {
            @Override
            public boolean apply(T input) {
                return !expected.equals(input);
            }
        };
    }
    
    public static <T extends Comparable<T>> Predicate<T> gt(final T criterion) {
        return new Predicate<T>() {
            @Override
            public boolean apply(T input) {
                // The ordering predicates call compareTo on the input, so a null input throws
                // NullPointerException; e.g. gt(5) accepts 6 and rejects 5.
                return input.compareTo(criterion) > 0;
            }
        };
    }
    
    public static <T extends Comparable<T>> Predicate<T> ge(final T criterion) {
        return new Predicate<T>() {
            @Override
            public boolean apply(T input) {
                // ge and le also accept values that compare as 0, e.g. ge(5) accepts 5.
                return input.compareTo(criterion) >= 0;
            }
        };
    }
    
    public static <T extends Comparable<T>> Predicate<T> lt(final T criterion) {
        return new Predicate<T>() {
            @Override
            public boolean apply(T input) {
                return input.compareTo(criterion) < 0;
            }
        };
    }
    
    public static <T extends Comparable<T>> Predicate<T> le(final T criterion) {
        return new Predicate<T>() {
            @Override
            public boolean apply(T input) {
                return input.compareTo(criterion) <= 0;
            }
        };
    }
    
    public static <T> Predicate<T> not(final Predicate<T> original) {
        return new Predicate<T>() {

            @Override
            public boolean apply(T input) {
                return !original.apply(input);
            }
        };
    }
    
    public static <T> Predicate<T> and(final Predicate<T> ... predicates) {
        return new Predicate<T>() {

            @Override
            public boolean apply(T input) {
                // Stops at the first failing predicate, so later ones are not evaluated; with no
                // predicates the result is true.
                for(Predicate<T> p : predicates) {
                    if (!p.apply(input)) {
                        return false;
                    }
                }
                return true;
            }
        };
    }
    
    public static <T> Predicate<T> or(final Predicate<T> ...predicates) {
        return new Predicate<T>() {

            @Override
            public boolean apply(T input) {
                // Stops at the first passing predicate; with no predicates the result is false.
                for (Predicate<T> p : predicates) {
                    if (p.apply(input)) {
                        return true;
                    }
                }
                return false;
            }
        };
    }
}
