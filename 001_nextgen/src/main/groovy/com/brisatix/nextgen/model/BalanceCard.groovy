/*
 * Extends DiscountCard with a long balance and sets the inherited cardType on construction.
 */
package com.brisatix.nextgen.model

/**
 * 有余额预存功能的卡。
 */
class BalanceCard extends DiscountCard {

    long balance

    BalanceCard() {
        cardType = CardConstants.CT_BALANCE_CARD
    }
}
