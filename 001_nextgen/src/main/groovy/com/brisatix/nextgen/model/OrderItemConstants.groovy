/*
 * String codes for order item types: commodity, service or ad hoc.
 */
package com.brisatix.nextgen.model

abstract class OrderItemConstants {
    public static final OIT_COMMODITY = 'COMMODITY'
    public static final OIT_SERVICE = 'SERVICE'
    public static final OIT_AD_HOC = 'AD_HOC'
}
