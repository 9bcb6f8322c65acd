/*
 * Card holding discount ratios keyed by product, category and type, marked as a discount card when
 * constructed.
 */
package com.brisatix.nextgen.model

class DiscountCard extends Card {

    Map<String, Double> productDiscountRatios
    Map<String, Double> categoryDiscountRatios
    Map<String, Double> typeDiscountRatios

    DiscountCard() {
        this.cardType = CardConstants.CT_DISCOUNT_CARD
    }
}
