/*
 * Payment with a free-form type string and an open key-value data map.
 */
package com.brisatix.nextgen.model

class CustomPayment extends Payment {
    String customPaymentType
    Map<String, Object> data
}
