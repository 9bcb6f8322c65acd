/*
 * Shared fields for sellable items; subclasses like Service set type in their constructors.
 */
package com.brisatix.nextgen.model

class SellableEntity  extends Base {

    String type
    String code
    String name
    boolean disabled
    List<String> categoryIds
}
