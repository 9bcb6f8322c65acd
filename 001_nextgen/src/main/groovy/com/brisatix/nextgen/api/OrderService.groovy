/*
 * Declares the order and card operations a service must provide, keyed by string order IDs and
 * card numbers and always called with a ServiceContext. An order is created by placeOrder or
 * recharge, then priced and given payment items, which are added or removed by list index, before
 * pay and finish settle it, or revoke cancels it.
 */
package com.brisatix.nextgen.api

/**
 * 订单服务
 */
interface OrderService {

    /**
     * 下单，根据当前的购物车生成并持久化一张订单，返回订单ID。订单默认为非定价状态。
     */
    String placeOrder(ServiceContext ctx, ShoppingCart cart)

    /**
     * 订单定价
     */
    void fixPrice(ServiceContext ctx, String orderId)

    /**
     * 开卡，返回卡ID，即cardNo。
     */
    String issueCard(ServiceContext ctx, String memberId)

    /**
     * Money arguments here and in the payment methods are long values, not decimals.
     */
    String rechargeCard(ServiceContext ctx, String cardNo, long amount, long gift)

    /**
     * timeout and delay are bare long values; this interface fixes no unit for them.
     */
    String renewCard(ServiceContext ctx, String cardNo, long timeout, long delay)

    String freezeCard(ServiceContext ctx, String cardNo)

    String retireCard(ServiceContext ctx, String cardNo, long time)

    /**
     * 充值订单，创建订单为非定价状态，需要继续加支付项目，最终需要由finish处理后才会进入PAID状态。
     */
    String recharge(ServiceContext ctx, String cardNo)

    /**
     * 现金支付
     */
    void addPayment(ServiceContext ctx, String orderId, String method, long total)

    /**
     * 卡支付
     */
    void addCardPayment(ServiceContext ctx, String orderId, String method, String cardNo, long amount)

    /**
     * 移除支付项目
     */
    void removePayment(ServiceContext ctx, String orderId, int paymentIndex)

    /**
     * 订单支付完成
     */
    void pay(ServiceContext ctx, String orderId)

    /**
     * 订单完结，正常的订单需要确保调用此服务，否则订单不生效
     */
    void finish(ServiceContext ctx, String orderId)

    /**
     * 撤销订单
     */
    void revoke(ServiceContext ctx, String orderId)
}
