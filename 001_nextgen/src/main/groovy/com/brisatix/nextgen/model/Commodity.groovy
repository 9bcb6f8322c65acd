/*
 * Commodity holding its SKU list; the constructor sets its type to commodity.
 */
package com.brisatix.nextgen.model

class Commodity extends  SellableEntity {
    //组成当前商品SKU的规格维度
    List<String> dimensions

    List<SKU> skus

    Commodity() {
        this.type = ProductConstants.ST_COMMODITY
    }
}
