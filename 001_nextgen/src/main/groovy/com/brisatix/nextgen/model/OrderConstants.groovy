/*
 * Defines string codes for order types and order statuses; declared without a type, so Groovy
 * gives these static fields the type Object.
 */
package com.brisatix.nextgen.model

/**
 * Abstract, so it cannot be instantiated directly; callers read the constants statically.
 */
abstract class OrderConstants {
    //标准订单
    public static final OT_STANDARD = 'STANDARD'
    //发行卡片
    public static final OT_ISSUE_CARD = 'ISSUE_CARD'
    //充值卡片
    public static final OT_RECHARGE_CARD = 'RECHARGE_CARD'
    //续期卡片
    public static final OT_RENEW_CARD = 'RENEW_CARD'
    //冻结卡片
    public static final OT_FREEZE_CARD = 'FREEZE_CARD'
    //注销卡片
    public static final OT_RETIRE_CARD = 'RETIRE_CARD'
    //充值
    public static final OT_RECHARGE = 'RECHARGE'
    //兑换
    public static final OT_REDEEM = 'REDEEM'

    /**
     * Status codes are plain strings, so matches are case-sensitive: 'PAID' is not 'paid'.
     */
    public static final OS_CREATED = 'CREATED'
    public static final OS_FINISHED = 'FINISHED'
    public static final OS_PAID = 'PAID'
    public static final OS_REVOKED = 'REVOKED'
}
