/*
 * Defines a discount card: an overall ratio plus per-product, per-category and per-type ratio
 * maps.
 */
package com.brisatix.nextgen.model

class DiscountCardDef extends CardDef {
    double discountRatio

    Map<String, Double> productDiscountRatios

    Map<String, Double> categoryDiscountRatios

    Map<String, Double> typeDiscountRatios

    DiscountCardDef() {
        cardType = CardConstants.CT_DISCOUNT_CARD
    }

}
