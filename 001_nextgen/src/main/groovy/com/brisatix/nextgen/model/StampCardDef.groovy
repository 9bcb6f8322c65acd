/*
 * Period card definition that also holds a stamp count.
 */
package com.brisatix.nextgen.model

/**
 * 集点次卡
 */
class StampCardDef extends PeriodCardDef {
    /** 集点数 */
    int stamps
    
    StampCardDef() {
        // Fixes the card type when the card is constructed.
        this.cardType = CardConstants.CT_STAMP_CARD
    }
}
