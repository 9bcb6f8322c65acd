/*
 * Value checks used by in-memory predicates: null-aware equality, a numeric comparison that counts
 * null as zero, % matching on strings, and adding one number to another while keeping the first
 * one's boxed type.
 */
package com.brisatix.data.util;

import java.math.BigDecimal;
import java.util.regex.Pattern;

public class ValueUtil {

    public static boolean isEqual(Object a, Object b) {
        // Two nulls are equal, null never equals a non-null, and otherwise equals decides, so
        // Integer 1 and Long 1 differ.
        if (a == null) return b == null;
        return a.equals(b);
    }

    public static boolean isEquivalent(Object a, Object b) {
        if (a == null) a = 0;
        if (b == null) b = 0;
        // Compares by longValue, so 2.9 and 2 count as equal and null equals 0; a non-number on
        // either side gives false.
        return (a instanceof Number) && (b instanceof Number) && (((Number) a).longValue() == ((Number) b).longValue());
    }

    public static boolean like(Object a, Object b) {
        if ((a instanceof String) && (b instanceof String)) {
            // The text around each % is quoted, so a dot or bracket matches only itself.
            String pattern = Pattern.quote((String) b).replace("%", "\\E.*\\Q");
            Pattern regex = Pattern.compile(pattern);
            return regex.matcher((String) a).matches();
        }
        return false;
    }

    public static Number increment(Number value, Number by) {
        // The result takes value's type and by is narrowed to it, so increment(1, 2.7) gives 3,
        // and short or int sums wrap on overflow.
        if (value instanceof Short) {
            return (short) (value.shortValue() + by.shortValue());
        } else if (value instanceof Integer) {
            return value.intValue() + by.intValue();
        } else if (value instanceof Long) {
            return value.longValue() + by.longValue();
        } else if (value instanceof Float) {
            return value.floatValue() + by.floatValue();
        } else if (value instanceof Double) {
            return value.doubleValue() + by.doubleValue();
        } else if (value instanceof BigDecimal) {
            return ((BigDecimal) value).add(new BigDecimal(by.toString()));
        }
        // Other Number types, such as BigInteger, give null.
        return null;
    }
}
