/*
 * Sellable entity holding an SKU, marked as a commodity SKU when constructed.
 */
package com.brisatix.nextgen.model

class CommoditySKU extends SellableEntity {

    /**
     * 为普通商品设计的SKU属性。
     */

    SKU sku

    CommoditySKU() {
        this.type = ProductConstants.ST_COMMODITY_SKU
    }
}
