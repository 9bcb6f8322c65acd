/*
 * Card definition that sets its type to the period-card constant on construction and adds a
 * product id.
 */
package com.brisatix.nextgen.model

class PeriodCardDef extends CardDef {
    String productId

    PeriodCardDef() {
        cardType = CardConstants.CT_PERIOD_CARD
    }

}
