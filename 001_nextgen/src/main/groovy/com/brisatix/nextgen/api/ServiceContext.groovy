/*
 * Plain Groovy bean holding four string identifiers, each null until assigned.
 */
package com.brisatix.nextgen.api

class ServiceContext {
    String principalId
    String merchantId
    String storeId
    String memberId
}
