/*
 * Plain Groovy bean for one cart line; count is a double, so fractional quantities fit.
 */
package com.brisatix.nextgen.api

class ShoppingCartItem {
    String type
    String sellableId
    String sellableName
    double count
    long dealPrice
    String remark
    List<String> salesTeam
    List<String> serviceTeam
}
