package com.brisatix.nextgen.model

/**
 * 第三方支付：微信、支付宝等
 */
class ExternalPayment extends Payment {

    /**
     * 支付方式的类型名字
     */
    String externalPaymentType

    /**
     * 交易流水号
     */
    String transactionId

    /**
     * 批次号
     */
    String batchNumber

    /**
     * 用户账号，付款时提供的付款码或支付宝码
     */
    String account

    /**
     * 交易被记账的时间，而非Order或Payment创建的时间
     */
    long timestamp
}
