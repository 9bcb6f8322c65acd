/*
 * Card order that sets its type to the recharge-card constant on construction and adds a charge
 * amount.
 */
package com.brisatix.nextgen.model

class RechargeCardOrder extends CardOrder {
    long charge

    RechargeCardOrder() {
        type = OrderConstants.OT_RECHARGE_CARD
    }
}
