/*
 * A Payment subtype that adds only a memberId to the inherited fields.
 */
package com.brisatix.nextgen.model

class BalanceAccountPayment extends Payment {

    String memberId
}
