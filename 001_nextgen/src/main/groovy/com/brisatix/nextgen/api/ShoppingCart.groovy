/*
 * Plain Groovy bean pairing an item list with a remark; the list starts null.
 */
package com.brisatix.nextgen.api

class ShoppingCart {
    List<ShoppingCartItem> items
    String remark
}
