/*
 * Sellable card definition; the constructor presets its type to card.
 */
package com.brisatix.nextgen.model

class CardDef extends SellableEntity{
  String cardType

  List<Price> prices

  long validThrough

  long validSince

  int validDays

  CardDef(){
    this.type = ProductConstants.ST_CARD
  }
}
