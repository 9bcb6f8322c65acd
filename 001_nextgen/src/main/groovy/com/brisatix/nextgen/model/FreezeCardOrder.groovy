/*
 * Card order whose constructor presets the order type to the freeze-card constant.
 */
package com.brisatix.nextgen.model

/**
 * 冻结储值卡
 */
class FreezeCardOrder extends CardOrder {

    FreezeCardOrder() {
        type = OrderConstants.OT_FREEZE_CARD
    }

}
