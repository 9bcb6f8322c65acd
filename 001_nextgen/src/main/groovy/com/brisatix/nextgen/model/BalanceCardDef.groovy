/*
 * Balance card definition with a face value; the constructor presets its card type.
 */
package com.brisatix.nextgen.model

/**
 * 余额卡
 * 1.该卡有面值
 * 2.该卡可设置是否可充值
 */
class BalanceCardDef extends DiscountCardDef {
    long faceValue
    boolean rechargeable

    BalanceCardDef() {
        this.cardType = CardConstants.CT_BALANCE_CARD
    }
}
