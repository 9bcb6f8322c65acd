/*
 * Order holding a sellable's id and name plus a CardPayment.
 */
package com.brisatix.nextgen.model

class RedeemOrder extends Order {

    String sellableId

    String sellableName

    CardPayment payment
}
