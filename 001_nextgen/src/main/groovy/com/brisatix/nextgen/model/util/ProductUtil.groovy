/*
 * Declares a product helper method taking an untyped commodity and an integer SKU index.
 */
package com.brisatix.nextgen.model.util

import com.brisatix.nextgen.model.CommoditySKU

class ProductUtil {
    def getCommoditySKU(def commodity, int skuIndex){
        return new CommoditySKU(id: commodity.id, code: commodity.code, name: commodity.name,
                disabled: commodity.disabled, categoryIds: commodity.categoryIds, sku: commodity.skus[skuIndex])
    }
}
