/*
 * Abstract class holding four public string constants for product types; each value is its name
 * without the ST_ prefix.
 */
package com.brisatix.nextgen.model

abstract class ProductConstants {
    public final static def ST_COMMODITY = 'COMMODITY'
    public final static def ST_COMMODITY_SKU = 'COMMODITY_SKU'
    public final static def ST_SERVICE = 'SERVICE'
    public final static def ST_CARD = 'CARD'

}
