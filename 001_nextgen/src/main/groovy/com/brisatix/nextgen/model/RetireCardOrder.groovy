/*
 * CardOrder with no fields of its own; construction sets the retire-card type.
 */
package com.brisatix.nextgen.model

class RetireCardOrder extends CardOrder {

    RetireCardOrder() {
        type = OrderConstants.OT_RETIRE_CARD
    }
}
