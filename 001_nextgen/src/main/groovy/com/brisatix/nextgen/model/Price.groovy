/*
 * Groovy bean pairing a whole-number price value with its currency.
 */
package com.brisatix.nextgen.model

class Price {
    long value
    String currency
}
