/*
 * Declares a product helper method taking an untyped commodity and an integer SKU index.
 */
package com.brisatix.nextgen.model.util

class ProductUtil {
    def getCommotifySKU(def commodity, int skuIndex){
        return null
    }
}
