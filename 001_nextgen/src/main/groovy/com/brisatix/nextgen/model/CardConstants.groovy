/*
 * String constants for card types (CT_ prefix) and card statuses (CS_ prefix), each value equal to
 * its constant name without the prefix, typed with def and so held as Object.
 */
package com.brisatix.nextgen.model

class CardConstants {
  public static final def CT_BALANCE_CARD = 'BALANCE_CARD'
  public static final def CT_STAMP_CARD = 'STAMP_CARD'
  public static final def CT_PERIOD_CARD = 'PERIOD_CARD'
  public static final def CT_DISCOUNT_CARD = 'DISCOUNT_CARD'

  public static final def CS_INACTIVE = 'INACTIVE'
  public static final def CS_ACTIVE = 'ACTIVE'
  public static final def CS_FROZEN = 'FROZEN'

  public static final def CS_EXPIRED = 'EXPIRED'
  public static final def CS_RETIRED = 'RETIRED'
}
