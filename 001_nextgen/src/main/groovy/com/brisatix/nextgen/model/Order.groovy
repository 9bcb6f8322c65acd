/*
 * Groovy bean holding an order's type, status, parties, currency, payments and change amount.
 */
package com.brisatix.nextgen.model

class Order extends Base {
    String type
    String orderCode
    String memberId
    String status
    String operatorId
    String remark
    String currency
    List<Payment> payments

    /**
     * 找零金额.
     */
    long change

}
