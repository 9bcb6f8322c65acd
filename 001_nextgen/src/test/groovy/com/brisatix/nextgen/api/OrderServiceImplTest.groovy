/*
 * Drives OrderServiceImpl through each order type's lifecycle against the real catalog and
 * in-memory daos. It reads stored orders and cards back through DaoManager to check statuses,
 * prices, change and card balances, including the failures for wrong status, unknown ids and short
 * payments.
 */
package com.brisatix.nextgen.api

import com.brisatix.data.dao.DaoManager
import com.brisatix.nextgen.model.*
import org.junit.Before
import org.junit.Test

import static com.brisatix.nextgen.model.OrderConstants.*
import static com.brisatix.nextgen.model.PaymentConstants.*
import static org.junit.Assert.*

class OrderServiceImplTest {

    OrderService service
    ServiceContext ctx = new ServiceContext(principalId: 'op1', memberId: 'mem1')

    @Before
    void setUp() {
        // The daos are cleared before the services are built, so each test starts with only the
        // catalog and no orders or cards.
        DaoManager.instance.clear()
        service = new OrderServiceImpl(new ProductServiceImpl())
    }

    private static Order order(String id) {
        DaoManager.getBaseDao(Order).get(id)
    }

    private static BalanceCard card(String id) {
        DaoManager.getBaseDao(Card).get(id)
    }

    // Two of s1 at 5000 each makes 10000 due once fixPrice has run.
    private String placeCut() {
        service.placeOrder(ctx, new ShoppingCart(items: [new ShoppingCartItem(type: 'SERVICE', sellableId: 's1', count: 2)]))
    }

    @Test
    void standardOrderThroughPayAndFinish() {
        String id = placeCut()
        StandardOrder placed = order(id)
        assertEquals([OT_STANDARD, OS_CREATED, 'mem1', 'op1', CURRENCY_DEFAULT],
                [placed.type, placed.status, placed.memberId, placed.operatorId, placed.currency])
        assertEquals(['Haircut', ['Hair']], [placed.items[0].sellableName, placed.items[0].categoryNames])
        service.fixPrice(ctx, id)
        assertEquals([5000L, 5000L], [order(id).items[0].originalPrice, order(id).items[0].dealPrice])
        service.addPayment(ctx, id, PT_BANK, 1)
        service.addPayment(ctx, id, PT_CASH, 10500)
        // Dropping the bank payment of 1 leaves 10500 cash, so pay sets a change of 500.
        service.removePayment(ctx, id, 0)
        service.pay(ctx, id)
        Order paid = order(id)
        assertEquals([OS_PAID, 500L, [PT_CASH], [PS_PAID]], [paid.status, paid.change, paid.payments*.type, paid.payments*.status])
        service.finish(ctx, id)
        assertEquals(OS_FINISHED, order(id).status)
    }

    @Test
    void revokeRefundsPaidPayments() {
        String id = placeCut()
        service.fixPrice(ctx, id)
        service.addPayment(ctx, id, PT_CASH, 10000)
        service.pay(ctx, id)
        service.revoke(ctx, id)
        assertEquals([OS_REVOKED, [PS_REFUNDED]], [order(id).status, order(id).payments*.status])
    }

    @Test
    void issueRechargeAndPayWithCard() {
        String cardNo = service.issueCard(ctx, 'mem1')
        String recharge = service.rechargeCard(ctx, cardNo, 10000, 2000)
        // Nothing is credited until the recharge order is finished.
        assertEquals(0L, card(cardNo).balance)
        assertEquals([CardConstants.CT_BALANCE_CARD] * 2, [card(cardNo).cardType, order(recharge).cardType])
        service.addPayment(ctx, recharge, PT_CASH, 10000)
        service.pay(ctx, recharge)
        service.finish(ctx, recharge)
        // The 10000 paid plus the 2000 gift.
        assertEquals(12000L, card(cardNo).balance)

        String topUp = service.recharge(ctx, cardNo)
        service.addPayment(ctx, topUp, PT_CASH, 3000)
        service.pay(ctx, topUp)
        service.finish(ctx, topUp)
        // A finished top-up stays PAID, and its 3000 brings the balance to 15000.
        assertEquals(OS_PAID, order(topUp).status)
        assertEquals(15000L, card(cardNo).balance)

        String id = placeCut()
        service.fixPrice(ctx, id)
        service.addCardPayment(ctx, id, PT_BALANCE_CARD, cardNo, 10000)
        service.pay(ctx, id)
        // 15000 minus the 10000 card payment. Revoking then credits the full amount back.
        assertEquals(5000L, card(cardNo).balance)
        service.revoke(ctx, id)
        assertEquals(15000L, card(cardNo).balance)
    }

    @Test
    void cardOrdersChangeTheCardWhenFinished() {
        String cardNo = service.issueCard(ctx, 'mem1')
        String renew = service.renewCard(ctx, cardNo, 1000, 500)
        String freeze = service.freezeCard(ctx, cardNo)
        [renew, freeze].each { service.pay(ctx, it); service.finish(ctx, it) }
        assertEquals([1500L, false], [card(cardNo).validThrough, card(cardNo).active])
        String retire = service.retireCard(ctx, cardNo, 0)
        service.pay(ctx, retire)
        // Retiring changes nothing until the order is finished.
        assertEquals(1500L, card(cardNo).validThrough)
        service.finish(ctx, retire)
        assertTrue(card(cardNo).validThrough > 1500L)
    }

    @Test
    void wrongStatusUnknownIdsAndShortPayments() {
        String id = placeCut()
        service.fixPrice(ctx, id)
        // Finishing a CREATED order fails, and so does paying 0 of 10000.
        shouldFail(IllegalStateException) { service.finish(ctx, id) }
        shouldFail(IllegalStateException) { service.pay(ctx, id) }
        service.addPayment(ctx, id, PT_CASH, 10000)
        service.pay(ctx, id)
        shouldFail(IllegalStateException) { service.addPayment(ctx, id, PT_CASH, 1) }
        service.finish(ctx, id)
        shouldFail(IllegalStateException) { service.revoke(ctx, id) }
        shouldFail(IllegalArgumentException) { service.pay(ctx, 'none') }
        shouldFail(IllegalArgumentException) { service.rechargeCard(ctx, 'none', 1, 0) }
        String other = placeCut()
        service.fixPrice(ctx, other)
        String cardNo = service.issueCard(ctx, 'mem1')
        service.addCardPayment(ctx, other, PT_BALANCE_CARD, cardNo, 10000)
        // A freshly issued card has balance 0, so the card payment is refused.
        shouldFail(IllegalStateException) { service.pay(ctx, other) }
        String topUp = service.recharge(ctx, cardNo)
        service.addPayment(ctx, topUp, PT_CASH, 3000)
        service.pay(ctx, topUp)
        service.finish(ctx, topUp)
        shouldFail(IllegalStateException) { service.finish(ctx, topUp) }
        shouldFail(IllegalStateException) { service.revoke(ctx, topUp) }
        assertEquals(3000L, card(cardNo).balance)
    }

    // fail() throws an AssertionError. The catch then rejects it because it is not the expected
    // type, so the test still fails.
    private static void shouldFail(Class<? extends Throwable> type, Closure call) {
        try {
            call()
            fail("expected ${type.simpleName}")
        } catch (Throwable e) {
            assertTrue(e.toString(), type.isInstance(e))
        }
    }
}
