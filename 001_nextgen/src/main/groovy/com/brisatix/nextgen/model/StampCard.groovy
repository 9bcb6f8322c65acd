/*
 * A period card tracking a use allowance, tagged as a stamp card on construction.
 */
package com.brisatix.nextgen.model

class StampCard extends PeriodCard {
    //总共能够用的次数
    int totalCharge

    //剩余的能够用的次数
    int remaining

    StampCard() {
        cardType = CardConstants.CT_STAMP_CARD
    }
}
