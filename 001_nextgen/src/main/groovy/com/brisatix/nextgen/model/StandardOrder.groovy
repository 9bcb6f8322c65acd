/*
 * Order variant that carries its contents as a list of items.
 */
package com.brisatix.nextgen.model

/**
 * 标准订单
 */
class StandardOrder extends Order {
    List<OrderItem> items
}
