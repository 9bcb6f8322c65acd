/*
 * Orders and cards kept in the Order and Card daos of DaoManager. Orders move CREATED -> PAID ->
 * FINISHED, or to REVOKED; a card order changes its card only when it is finished.
 */
package com.brisatix.nextgen.api

import com.brisatix.data.dao.Dao
import com.brisatix.data.dao.DaoManager
import com.brisatix.data.dao.common.InMemDaoBase
import com.brisatix.nextgen.model.*

import static com.brisatix.nextgen.model.OrderConstants.*
import static com.brisatix.nextgen.model.PaymentConstants.*

class OrderServiceImpl implements OrderService {

    ProductService productService

    // The two daos built here are not kept; the static getters below look them up in DaoManager by
    // class, so an instance has to be constructed before any order or card call.
    OrderServiceImpl(ProductService productService) {
        this.productService = productService
        new InMemDaoBase<Order>(Order.name)
        new InMemDaoBase<Card>(Card.name)
    }

    private static Dao<Order> getOrderDao() {
        DaoManager.getBaseDao(Order)
    }

    private static Dao<Card> getCardDao() {
        DaoManager.getBaseDao(Card)
    }

    // Both order ids and card ids are random UUID strings, so a card number is the card's id.
    private static String newId() {
        UUID.randomUUID().toString()
    }

    // A null status skips the status check. An unknown id raises IllegalArgumentException and a
    // wrong status raises IllegalStateException, and the tests tell the two cases apart by type.
    private static Order getOrder(String orderId, String status) {
        Order order = orderDao.get(orderId)
        if (order == null) {
            throw new IllegalArgumentException("order ${orderId} not found")
        }
        if (status != null && order.status != status) {
            throw new IllegalStateException("order ${orderId} is ${order.status}, not ${status}")
        }
        order
    }

    // Card lookups raise IllegalArgumentException when nothing is found. Each caller passes either
    // a card number or a stored cardId, and these are the same value.
    private static Card getCard(String cardNo) {
        Card card = cardDao.get(cardNo)
        if (card == null) {
            throw new IllegalArgumentException("card ${cardNo} not found")
        }
        card
    }

    // Overwrites id, status, operator, currency, payments and ctime, so values the caller set
    // there are lost. memberId is kept when the caller set it, as issueCard does, and otherwise
    // comes from ctx. Returns the new order id.
    private static String create(ServiceContext ctx, Order order) {
        order.id = newId()
        order.status = OS_CREATED
        order.memberId = order.memberId ?: ctx.memberId
        order.operatorId = ctx.principalId
        order.currency = CURRENCY_DEFAULT
        order.payments = []
        order.ctime = new Date()
        orderDao.save(order)
        order.id
    }

    @Override
    String placeOrder(ServiceContext ctx, ShoppingCart cart) {
        // An unknown sellable keeps the cart line's own name and leaves the category ids and names
        // null. Each category id is resolved to its name through a separate productService call.
        def items = cart.items.collect { ShoppingCartItem line ->
            def sellable = productService.getSellable(ctx, line.sellableId)
            new OrderItem(type: line.type, count: line.count, sellableId: line.sellableId,
                    sellableName: sellable?.name ?: line.sellableName, categoryIds: sellable?.categoryIds,
                    categoryNames: sellable?.categoryIds?.collect { productService.getCategoryName(ctx, it) },
                    dealPrice: line.dealPrice, remark: line.remark, salesTeam: line.salesTeam, serviceTeam: line.serviceTeam)
        }
        create(ctx, new StandardOrder(type: OT_STANDARD, remark: cart.remark, items: items))
    }

    @Override
    void fixPrice(ServiceContext ctx, String orderId) {
        // Only CREATED orders can be priced. The original price is the first price productService
        // returns, which for a commodity is the first price of its first SKU, and it is 0 when
        // there are none. A deal price already set is kept. For example, s1 priced [5000] gives an
        // original price of 5000 and a deal price of 5000.
        StandardOrder order = getOrder(orderId, OS_CREATED)
        order.items.each { OrderItem item ->
            def prices = productService.getSellablePrices(ctx, item.sellableId)
            item.originalPrice = prices ? prices[0].value : 0
            item.dealPrice = item.dealPrice ?: item.originalPrice
        }
        orderDao.save(order)
    }

    @Override
    String issueCard(ServiceContext ctx, String memberId) {
        // Issuing has nothing to pay, so the card is active at once and its order is finished.
        Card card = new BalanceCard(id: newId(), active: true, validSince: System.currentTimeMillis())
        // The card is saved first so that the order can carry its id and type.
        cardDao.save(card)
        def order = new IssueCardOrder(cardId: card.id, cardType: card.cardType, memberId: memberId)
        create(ctx, order)
        // Only id and status are written, so the order goes straight from CREATED to FINISHED
        // without a PAID step.
        orderDao.updatePart([id: order.id, status: OS_FINISHED])
        card.id
    }

    // Only the card's id, name and type are copied onto the order. The card itself stays untouched
    // until finish.
    private static String cardOrder(ServiceContext ctx, String cardNo, CardOrder order) {
        Card card = getCard(cardNo)
        order.cardId = card.id
        order.cardName = card.name
        order.cardType = card.cardType
        create(ctx, order)
    }

    @Override
    String rechargeCard(ServiceContext ctx, String cardNo, long amount, long gift) {
        // dealPrice is what pay requires and charge is what finish credits. For example, amount
        // 10000 with gift 2000 means 10000 is due and 12000 is credited.
        cardOrder(ctx, cardNo, new RechargeCardOrder(dealPrice: amount, charge: amount + gift))
    }

    @Override
    String renewCard(ServiceContext ctx, String cardNo, long timeout, long delay) {
        // The sum becomes the card's validThrough at finish, for example 1000 + 500 = 1500.
        cardOrder(ctx, cardNo, new RenewCardOrder(newExpirationDate: timeout + delay))
    }

    @Override
    String freezeCard(ServiceContext ctx, String cardNo) {
        // The tests pay freeze and renew orders with no payments at all, and pay accepts them.
        cardOrder(ctx, cardNo, new FreezeCardOrder())
    }

    @Override
    String retireCard(ServiceContext ctx, String cardNo, long time) {
        // RetireCardOrder has no time field: the card's validity ends when the order is finished.
        cardOrder(ctx, cardNo, new RetireCardOrder())
    }

    @Override
    String recharge(ServiceContext ctx, String cardNo) {
        // RechargeOrder has no card field: the card number is kept as its order code.
        create(ctx, new RechargeOrder(orderCode: getCard(cardNo).id))
    }

    @Override
    void addPayment(ServiceContext ctx, String orderId, String method, long total) {
        Order order = getOrder(orderId, OS_CREATED)
        // Payments can only be added while the order is CREATED. They start PENDING, and nothing
        // is checked against the amount due until pay.
        order.payments << new Payment(type: method, status: PS_PENDING, amount: total, currency: CURRENCY_DEFAULT)
        orderDao.save(order)
    }

    @Override
    void addCardPayment(ServiceContext ctx, String orderId, String method, String cardNo, long amount) {
        Order order = getOrder(orderId, OS_CREATED)
        // The card must exist now, but its balance and active flag are only checked in pay.
        order.payments << new CardPayment(type: method, cardId: getCard(cardNo).id, status: PS_PENDING,
                amount: amount, currency: CURRENCY_DEFAULT)
        orderDao.save(order)
    }

    @Override
    void removePayment(ServiceContext ctx, String orderId, int paymentIndex) {
        Order order = getOrder(orderId, OS_CREATED)
        // This removes by list index, so later payments shift down one place. Removing index 0
        // from [bank 1, cash 10500] leaves only the cash payment.
        order.payments.remove(paymentIndex)
        orderDao.save(order)
    }

    // A StandardOrder owes the rounded dealPrice × count of each item, for example 2 × 5000 =
    // 10000. Other orders owe their dealPrice when their class has one, and 0 otherwise.
    private static long due(Order order) {
        if (order instanceof StandardOrder) {
            return order.items.sum(0L) { (long) Math.round(it.dealPrice * it.count) }
        }
        order.hasProperty('dealPrice') ? order.dealPrice : 0L
    }

    @Override
    void pay(ServiceContext ctx, String orderId) {
        Order order = getOrder(orderId, OS_CREATED)
        // Every payment counts, whatever its status.
        long paid = order.payments.sum(0L) { it.amount }
        // A top-up order owes exactly what was paid, so any amount passes the check below. For
        // example, a 3000 cash payment sets dealPrice to 3000.
        if (order instanceof RechargeOrder) {
            order.dealPrice = paid
        }
        // A short payment throws before anything is saved, and the order stays CREATED.
        if (paid < due(order)) {
            throw new IllegalStateException("order ${orderId} is paid ${paid} of ${due(order)}")
        }
        order.payments.findAll { it instanceof CardPayment }.each { CardPayment p ->
            BalanceCard card = getCard(p.cardId)
            // Each card paid from must be active and hold at least the payment amount. Its balance
            // is lowered and saved at this step, before the order is saved.
            if (!card.active || card.balance < p.amount) {
                throw new IllegalStateException("card ${card.id} cannot pay ${p.amount}")
            }
            card.balance -= p.amount
            cardDao.save(card)
        }
        order.payments.each { it.status = PS_PAID }
        // Overpayment is kept as change. For example, 10500 paid against 10000 due gives a change
        // of 500.
        order.change = paid - due(order)
        order.status = OS_PAID
        orderDao.save(order)
    }

    @Override
    void finish(ServiceContext ctx, String orderId) {
        Order order = getOrder(orderId, OS_PAID)
        if (order instanceof RechargeOrder) {
            // A recharge order stays PAID when finished: its charge, set here, marks it as credited.
            if (order.charge) {
                throw new IllegalStateException("order ${orderId} is already finished")
            }
            // For a top-up order, orderCode holds the card id set by recharge.
            BalanceCard card = getCard(order.orderCode)
            card.balance += (order.charge = order.dealPrice)
            cardDao.save(card)
            orderDao.save(order)
            return
        }
        // Card orders apply their effect to the card now. Standard orders, and any other kind, are
        // only marked FINISHED below.
        if (order instanceof CardOrder) {
            Card card = getCard(order.cardId)
            if (order instanceof RechargeCardOrder) {
                card.balance += order.charge
            } else if (order instanceof RenewCardOrder) {
                card.validThrough = order.newExpirationDate
                card.active = true
            } else if (order instanceof FreezeCardOrder) {
                card.active = false
            } else if (order instanceof RetireCardOrder) {
                card.validThrough = System.currentTimeMillis()
                card.active = false
            }
            cardDao.save(card)
        }
        orderDao.updatePart([id: orderId, status: OS_FINISHED])
    }

    @Override
    void revoke(ServiceContext ctx, String orderId) {
        // The order is loaded in any status, and then only CREATED or PAID orders may be revoked.
        Order order = getOrder(orderId, null)
        if (!(order.status in [OS_CREATED, OS_PAID])) {
            throw new IllegalStateException("order ${orderId} is ${order.status} and cannot be revoked")
        }
        // A finished top-up order is still PAID, so its charge is what stops it from being revoked
        // after the card was credited.
        if (order instanceof RechargeOrder && order.charge) {
            throw new IllegalStateException("order ${orderId} is already finished and cannot be revoked")
        }
        // Only PAID payments are refunded, and card payments go back to their card. A CREATED
        // order's payments are still PENDING and stay as they are.
        order.payments.findAll { it.status == PS_PAID }.each { Payment p ->
            if (p instanceof CardPayment) {
                BalanceCard card = getCard(p.cardId)
                card.balance += p.amount
                cardDao.save(card)
            }
            p.status = PS_REFUNDED
        }
        order.status = OS_REVOKED
        orderDao.save(order)
    }
}
