/*
 * Order that sets its type to the recharge constant on construction and carries a deal price and a
 * charge.
 */
package com.brisatix.nextgen.model

class RechargeOrder extends Order {
    long dealPrice
    long charge

    RechargeOrder() {
        type = OrderConstants.OT_RECHARGE
    }
}
