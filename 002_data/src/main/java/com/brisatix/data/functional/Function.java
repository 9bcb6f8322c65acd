/*
 * Declares a one-argument transformation from F to T, used by Idioms.transform.
 */
package com.brisatix.data.functional;

public interface Function<F, T> {

    T apply(F input);

}
