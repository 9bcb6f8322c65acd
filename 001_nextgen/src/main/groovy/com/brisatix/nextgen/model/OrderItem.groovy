/*
 * Groovy bean describing one order line: sold item, categories, prices, teams.
 */
package com.brisatix.nextgen.model

class OrderItem {
    String type
    /**
     * Double, so fractional quantities such as 1.5 fit.
     */
    double count
    String sellableName
    String sellableId
    List<String> categoryNames
    List<String> categoryIds

    /**
     * 原标准售价.
     */
    long originalPrice

    /**
     * 当前成交单价.
     */
    long dealPrice

    String remark
    List<String> salesTeam
    List<String> serviceTeam
}
