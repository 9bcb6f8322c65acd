/*
 * Abstract base for card-voucher orders: which card was bought, its type, the categories it
 * covers, its list price and its usage count.
 */
package com.brisatix.nextgen.model

abstract class CardOrder extends  Order {
    //卡券id
    String cardId
    //卡劵名称
    String cardName
    //卡券类型:普通卡券/计次卡券
    String cardType
    //适用品类id:适用的每个品类id，空代表全品类适用
    List<String> categoryIds
    //适用品类名称:适用的每个品类名称，空代表全品类适用
    List<String> categoryNames
    //支付金额（划线价）
    long dealPrice
    //使用次数
    int count
}
