/*
 * CardOrder whose constructor sets the renew-card type; adds a new expiration date.
 */
package com.brisatix.nextgen.model

class RenewCardOrder extends CardOrder {

    RenewCardOrder() {
        type = OrderConstants.OT_RENEW_CARD
    }

    // 续期日期
    long newExpirationDate
}
