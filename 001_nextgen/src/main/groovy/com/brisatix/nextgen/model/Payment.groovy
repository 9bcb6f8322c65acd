/*
 * Plain Groovy bean holding one payment's type, status, whole-number amount and currency.
 */
package com.brisatix.nextgen.model

class Payment {
    String type
    String status
    long amount
    String currency
}
