/*
 * Starts a UpayGatewayStub and the back end on ports the system picks, sends one JSON-RPC request
 * to each service path over HTTP, and checks the decoded replies.
 */
package com.brisatix.nextgen

import com.brisatix.data.dao.DaoManager
import com.brisatix.upay.stub.UpayGatewayStub
import groovy.json.JsonOutput
import groovy.json.JsonSlurper
import org.junit.Test

import static org.junit.Assert.*

class MainTest {

    // Posts a JSON-RPC 2.0 request with id 1 and returns the parsed reply map, which holds a
    // result or an error.
    private static def call(int port, String path, String method, List params) {
        def conn = new URL("http://localhost:${port}/${path}").openConnection()
        conn.doOutput = true
        conn.outputStream.withWriter { it << JsonOutput.toJson([jsonrpc: '2.0', id: 1, method: method, params: params]) }
        new JsonSlurper().parse(conn.inputStream)
    }

    @Test
    void servesEachPath() {
        // Clearing DaoManager lets Main.start reload the catalog into fresh daos.
        DaoManager.instance.clear()
        def gateway = new UpayGatewayStub([T1: 'secret1'])
        def server = Main.start(0, "http://localhost:${gateway.start(0)}")
        int port = server.address.port
        try {
            def sellables = call(port, 'rpc/product', 'getSellables', [[:]]).result
            assertEquals(['s1', 'm1'], sellables*.id)
            // This checks that the metaClass mixin keeps Groovy internals out of the JSON.
            assertFalse(sellables[0].containsKey('metaClass'))
            def orderId = call(port, 'rpc/order', 'placeOrder', [[principalId: 'op1'], [items: [[sellableId: 's1', count: 1]]]]).result
            assertTrue(orderId instanceof String)
            // The terminal and secret match the stub's map.
            assertTrue(call(port, 'rpc/upay', 'init', ['T1', 'secret1']).containsKey('result'))
            assertEquals('PAID', call(port, 'rpc/upay', 'pay', [[client_sn: 'o1', total_amount: 100]]).result.order_status)
        } finally {
            server.stop(0)
            gateway.stop()
        }
    }
}
