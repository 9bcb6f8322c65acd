/*
 * Card that sets its type to period card on construction.
 */
package com.brisatix.nextgen.model

class PeriodCard extends Card {

    PeriodCard() {
        cardType = CardConstants.CT_PERIOD_CARD
    }
}
