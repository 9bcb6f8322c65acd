/*
 * Holds the string codes for payment types, external channels, payment states and currencies,
 * grouped by prefix and compared as plain strings.
 */
package com.brisatix.nextgen.model

abstract class PaymentConstants {

    /**
     * Declared without a type, so each constant's static type is Object.
     */
    public static final PT_CASH = "CASH"
    public static final PT_BANK = "BANK"
    public static final PT_POINT = "POINT"
    public static final PT_HONGBAO = "HONGBAO"
    public static final PT_BALANCE_ACCOUNT = "BALANCE_ACCOUT"
    public static final PT_BALANCE_CARD = "BALANCE_CARD"
    public static final PT_STAMP_CARD = "STAMP_CARD"
    public static final PT_PERIOD_CARD = "PERIOD_CARD"
    public static final PT_EXTERNAL = "EXTERNAL"
    public static final PT_CUSTOM = "CUSTOM"

    public static final EX_UNIONPAY = "UNIONPAY"
    public static final EX_ALIPAY = "ALIPAY"
    public static final EX_WEIXIN = "WEIXIN"

    public static final PS_PENDING = "PENDING"
    public static final PS_REVERTED = "REVERTED"
    public static final PS_PAID = "PAID"
    /**
     * The stored code is REVOKED, so refunded payments match that string.
     */
    public static final PS_REFUNDED = "REVOKED"

    public static final CURRENCY_CNY = "CNY"
    public static final CURRENCY_USD = "USD"
    public static final CURRENCY_JPY = "JPY"
    public static final CURRENCY_POINT = "POINT"
    /**
     * Aliases CNY, so default amounts use that code.
     */
    public static final CURRENCY_DEFAULT = CURRENCY_CNY

}
