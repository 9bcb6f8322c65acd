/*
 * Stand-in for the outside payment gateway, which can't be had here: a small HTTP server on this
 * machine that does the gateway's work in memory for the 004_upay proxy. POST /activate takes the
 * terminal fields and issues a terminal key; POST /<method> (pay, precreate, query, refund, revoke,
 * cancel, uploadLog) takes a JSON map, identified by the X-Terminal-Sn header and signed in X-Sign
 * (SHA-256 hex of body + terminal key). Answers are {"result_code": "200", "data": {...}} or
 * {"result_code": "400", "error_message": "..."}.
 */
package com.brisatix.upay.stub;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class UpayGatewayStub {

    /** Terminal serial numbers and the secret each must activate with. */
    private final Map<String, String> secrets = new ConcurrentHashMap<String, String>();
    private final Map<String, String> keys = new ConcurrentHashMap<String, String>();
    private final Map<String, Map<String, Object>> orders = new ConcurrentHashMap<String, Map<String, Object>>();
    private final List<Object> logs = new ArrayList<Object>();
    private final ObjectMapper mapper = new ObjectMapper();
    private HttpServer server;

    public UpayGatewayStub(Map<String, String> terminalSecrets) {
        secrets.putAll(terminalSecrets);
    }

    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        try {
            byte[] body = readAll(exchange.getRequestBody());
            @SuppressWarnings("unchecked")
            Map<String, Object> request = mapper.readValue(body, Map.class);
            String method = exchange.getRequestURI().getPath().substring(1);
            Map<String, Object> data;
            if ("activate".equals(method)) {
                data = activate(request);
            } else {
                String sn = exchange.getRequestHeaders().getFirst("X-Terminal-Sn");
                String key = sn == null ? null : keys.get(sn);
                if (key == null || !sign(new String(body, StandardCharsets.UTF_8), key).equals(exchange.getRequestHeaders().getFirst("X-Sign"))) {
                    throw new IllegalArgumentException("signature refused");
                }
                data = call(method, request);
            }
            answer.put("result_code", "200");
            answer.put("data", data);
        } catch (RuntimeException e) {
            answer.put("result_code", "400");
            answer.put("error_message", e.getMessage());
        }
        byte[] out = mapper.writeValueAsBytes(answer);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, out.length);
        OutputStream os = exchange.getResponseBody();
        os.write(out);
        os.close();
    }

    private Map<String, Object> activate(Map<String, Object> request) {
        String sn = (String) request.get("terminal_sn");
        if (sn == null || !secrets.containsKey(sn) || !secrets.get(sn).equals(request.get("secret"))) {
            throw new IllegalArgumentException("wrong terminal or secret");
        }
        String key = UUID.randomUUID().toString().replace("-", "");
        keys.put(sn, key);
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("terminal_sn", sn);
        data.put("terminal_key", key);
        return data;
    }

    private synchronized Map<String, Object> call(String method, Map<String, Object> request) {
        String sn = (String) request.get("client_sn");
        if ("uploadLog".equals(method)) {
            logs.add(request.get("log"));
            Map<String, Object> data = new HashMap<String, Object>();
            data.put("logs", logs.size());
            return data;
        }
        if ("pay".equals(method) || "precreate".equals(method)) {
            if (sn == null || orders.containsKey(sn)) {
                throw new IllegalArgumentException("client_sn missing or already used");
            }
            Map<String, Object> order = new LinkedHashMap<String, Object>();
            order.put("client_sn", sn);
            order.put("sn", UUID.randomUUID().toString());
            order.put("total_amount", Long.parseLong(String.valueOf(request.get("total_amount"))));
            order.put("subject", request.get("subject"));
            order.put("refunded_amount", 0L);
            order.put("order_status", "pay".equals(method) ? "PAID" : "CREATED");
            orders.put(sn, order);
            return new LinkedHashMap<String, Object>(order);
        }
        Map<String, Object> order = sn == null ? null : orders.get(sn);
        if (order == null) {
            throw new IllegalArgumentException("order not found");
        }
        String status = (String) order.get("order_status");
        if ("refund".equals(method)) {
            long amount = Long.parseLong(String.valueOf(request.get("refund_amount")));
            long refunded = (Long) order.get("refunded_amount") + amount;
            if (!("PAID".equals(status) || "PARTIAL_REFUNDED".equals(status)) || amount <= 0 || refunded > (Long) order.get("total_amount")) {
                throw new IllegalArgumentException("order cannot be refunded " + amount);
            }
            order.put("refunded_amount", refunded);
            order.put("order_status", refunded == (Long) order.get("total_amount") ? "REFUNDED" : "PARTIAL_REFUNDED");
        } else if ("revoke".equals(method)) {
            if (!"PAID".equals(status)) {
                throw new IllegalArgumentException("only a paid order can be revoked");
            }
            order.put("order_status", "REVOKED");
        } else if ("cancel".equals(method)) {
            if (!"CREATED".equals(status)) {
                throw new IllegalArgumentException("only an unpaid order can be cancelled");
            }
            order.put("order_status", "CANCELED");
        } else if (!"query".equals(method)) {
            throw new IllegalArgumentException("unknown method " + method);
        }
        return new LinkedHashMap<String, Object>(order);
    }

    public static String sign(String body, String key) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest((body + key).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * Arguments: port (default 8090), then terminal_sn=secret pairs (default T1=secret1).
     */
    public static void main(String[] args) throws IOException {
        Map<String, String> terminals = new HashMap<String, String>();
        for (int i = 1; i < args.length; i++) {
            String[] pair = args[i].split("=", 2);
            terminals.put(pair[0], pair[1]);
        }
        if (terminals.isEmpty()) {
            terminals.put("T1", "secret1");
        }
        int port = new UpayGatewayStub(terminals).start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("payment gateway stand-in on port " + port);
    }
}
