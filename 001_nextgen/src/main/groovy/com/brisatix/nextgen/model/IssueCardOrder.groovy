/*
 * Card order that issues a card, tagged as issue-card type.
 */
package com.brisatix.nextgen.model

class IssueCardOrder extends CardOrder {
    String cardDefId

    IssueCardOrder() {
        type = OrderConstants.OT_ISSUE_CARD
    }

}
