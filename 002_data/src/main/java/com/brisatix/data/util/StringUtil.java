/*
 * String helpers for empty checks, joining, and converting between camelCase and underscore names.
 */
package com.brisatix.data.util;

public class StringUtil {

    public static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    public static String join(String separator, Object[] values) {
        StringBuilder sb = new StringBuilder();
        // Null elements print as "null"; an empty array gives the empty string.
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(values[i]);
        }
        return sb.toString();
    }

    /**
     * createTime becomes create_time.
     */
    public static String camelCaseToUnderbar(String s) {
        StringBuilder sb = new StringBuilder();
        for (char c : s.toCharArray()) {
            // Every capital gets its own underscore, so "unitPrice" gives "unit_price" but "Name"
            // gives "_name" and "URL" gives "_u_r_l".
            if (Character.isUpperCase(c)) {
                sb.append('_').append(Character.toLowerCase(c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * create_time becomes createTime.
     */
    public static String underbarToCamelCase(String s) {
        StringBuilder sb = new StringBuilder();
        boolean upper = false;
        for (char c : s.toCharArray()) {
            // An underscore only marks the next character for upper case, so "a__b" gives "aB" and
            // a trailing underscore is dropped.
            if (c == '_') {
                upper = true;
            } else {
                sb.append(upper ? Character.toUpperCase(c) : c);
                upper = false;
            }
        }
        return sb.toString();
    }
}
