/*
 * Groovy bean holding a code, a string map of dimension values and a list of Price entries.
 */
package com.brisatix.nextgen.model

class SKU {
    String code
    Map<String, String> dimensionValues
    List<Price> prices

}
