/*
 * The back end's start: registers the daos, loads the catalog, and serves OrderService,
 * ProductService and ProxyUpayService as JSON-RPC over HTTP at rpc/order, rpc/product and
 * rpc/upay. Settings: port (default 8080) and upay.gateway (default http://localhost:8090).
 */
package com.brisatix.nextgen

import com.brisatix.nextgen.api.OrderService
import com.brisatix.nextgen.api.OrderServiceImpl
import com.brisatix.nextgen.api.ProductService
import com.brisatix.nextgen.api.ProductServiceImpl
import com.brisatix.upay.proxy.upay.service.ProxyUpayService
import com.brisatix.upay.proxy.upay.service.ProxyUpayServiceImpl
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.databind.ObjectMapper
import com.googlecode.jsonrpc4j.JsonRpcBasicServer
import com.sun.net.httpserver.HttpServer

class Main {

    /** Keeps Groovy's metaClass out of the JSON of every Groovy bean. */
    @JsonIgnoreProperties(['metaClass'])
    static interface NoMetaClass {}

    static HttpServer start(int port, String gateway) {
        ProductService products = new ProductServiceImpl()
        ObjectMapper mapper = new ObjectMapper().addMixIn(GroovyObject, NoMetaClass)
        Map<String, JsonRpcBasicServer> services = [
                'rpc/order'  : new JsonRpcBasicServer(mapper, new OrderServiceImpl(products), OrderService),
                'rpc/product': new JsonRpcBasicServer(mapper, products, ProductService),
                'rpc/upay'   : new JsonRpcBasicServer(mapper, new ProxyUpayServiceImpl(gateway), ProxyUpayService)]
        HttpServer server = HttpServer.create(new InetSocketAddress('localhost', port), 0)
        services.each { String path, JsonRpcBasicServer rpc ->
            server.createContext('/' + path) { exchange ->
                exchange.responseHeaders.add('Content-Type', 'application/json')
                exchange.sendResponseHeaders(200, 0)
                rpc.handleRequest(exchange.requestBody, exchange.responseBody)
                exchange.close()
            }
        }
        server.start()
        server
    }

    static void main(String[] args) {
        HttpServer server = start(Integer.getInteger('port', 8080),
                System.getProperty('upay.gateway', ProxyUpayServiceImpl.DEFAULT_GATEWAY))
        println "back end on port ${server.address.port}"
    }
}
