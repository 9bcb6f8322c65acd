/*
 * A sellable entity whose constructor tags it as a service and that carries its own prices.
 */
package com.brisatix.nextgen.model

class Service extends SellableEntity{

    List<Price> prices

    Service(){
        type = ProductConstants.ST_SERVICE
    }
}
