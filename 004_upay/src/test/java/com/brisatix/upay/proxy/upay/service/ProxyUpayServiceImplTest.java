/*
 * Tests ProxyUpayServiceImpl against a UpayGatewayStub HTTP server that is started on a free local
 * port before each test and stopped after it, so orders and terminal keys don't carry over from
 * one test to the next. One test drives a single order through pay, query, two refunds and a
 * refused revoke. The other checks the failures for a call made before init and for an init with a
 * wrong secret.
 */
package com.brisatix.upay.proxy.upay.service;

import static org.junit.Assert.*;

import com.brisatix.upay.proxy.upay.exception.ProxyUpayException;
import com.brisatix.upay.stub.UpayGatewayStub;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ProxyUpayServiceImplTest {

    private UpayGatewayStub gateway;
    private ProxyUpayService proxy;

    @Before
    public void setUp() throws Exception {
        gateway = new UpayGatewayStub(Collections.singletonMap("T1", "secret1"));
        // start(0) binds any free port and returns it, and that port forms the proxy's base URL.
        proxy = new ProxyUpayServiceImpl("http://localhost:" + gateway.start(0));
    }

    @After
    public void tearDown() {
        gateway.stop();
    }

    /**
     * Pairs alternating key and value arguments; an odd count throws at the last key.
     */
    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new HashMap<String, Object>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }

    @Test
    public void payQueryAndRefund() throws Exception {
        proxy.init("T1", "secret1");
        assertEquals("PAID", proxy.pay(map("client_sn", "o1", "total_amount", 500, "subject", "cut")).get("order_status"));
        assertEquals(500, ((Number) proxy.query(map("client_sn", "o1")).get("total_amount")).intValue());
        // A refund of 200 out of 500 leaves 300 open, so the status is PARTIAL_REFUNDED; the next
        // 300 brings the total to exactly 500, so the status becomes REFUNDED.
        assertEquals("PARTIAL_REFUNDED", proxy.refund(map("client_sn", "o1", "refund_amount", 200)).get("order_status"));
        assertEquals("REFUNDED", proxy.refund(map("client_sn", "o1", "refund_amount", 300)).get("order_status"));
        // The order is now REFUNDED, not PAID, so revoke must fail.
        try {
            proxy.revoke(map("client_sn", "o1"));
            fail();
        } catch (ProxyUpayException e) {
            assertTrue(e.getMessage().contains("only a paid order"));
        }
    }

    @Test
    public void wrongSecretAndCallBeforeInit() {
        try {
            proxy.pay(map("client_sn", "o1", "total_amount", 1));
            fail();
        } catch (ProxyUpayException e) {
            assertTrue(e.getMessage().contains("init"));
        }
        try {
            proxy.init("T1", "wrong");
            fail();
        } catch (ProxyUpayException e) {
            assertTrue(e.getMessage().contains("wrong terminal or secret"));
        }
    }
}
