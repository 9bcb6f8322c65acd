/*
 * Proxies terminal payment calls to an HTTP gateway. init must run first: it posts an unsigned
 * activation and keeps the terminal serial number and the key from the reply in instance fields
 * that every later call reads. Each other method posts its map to the gateway path of the same
 * name through send, which signs the body, checks the reply's result_code and returns its data
 * part.
 */
package com.brisatix.upay.proxy.upay.service;

import com.brisatix.upay.proxy.upay.exception.ProxyUpayException;
import com.brisatix.upay.proxy.upay.model.TerminalKey;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

/**
 * Forwards each call to the payment gateway as JSON, identified by the terminal's serial number
 * and signed with the terminal key that init obtained (X-Sign: SHA-256 hex of body + key).
 */
public class ProxyUpayServiceImpl implements ProxyUpayService {

    /** The gateway's base URL, from the upay.gateway setting. */
    public static final String DEFAULT_GATEWAY = "http://localhost:8090";

    private final String gateway;
    private final ObjectMapper mapper = new ObjectMapper();
    /**
     * Both stay null until init succeeds; send refuses signed calls while the key is null.
     */
    private String terminalSn;
    private String terminalKey;

    public ProxyUpayServiceImpl(String gateway) {
        this.gateway = gateway;
    }

    public ProxyUpayServiceImpl() {
        // The gateway comes from the upay.gateway system property, falling back to
        // DEFAULT_GATEWAY.
        this(System.getProperty("upay.gateway", DEFAULT_GATEWAY));
    }

    @Override
    public void init(String terminalSn, String secret) throws ProxyUpayException {
        Map<String, Object> activation = new HashMap<String, Object>();
        activation.put(TerminalKey.TERMINAL_SN, terminalSn);
        activation.put(TerminalKey.SECRET, secret);
        // The serial number doubles as the device id.
        activation.put(TerminalKey.DEVICE_ID, terminalSn);
        activation.put(TerminalKey.OS_INFO, System.getProperty("os.name"));
        activation.put(TerminalKey.SDK_VERSION, "1.0");
        Map<String, Object> data = send("activate", activation, false);
        // The fields are set only after activate returns, so a failed activation keeps earlier
        // values; a reply without a terminal key leaves the key null and signed calls refused.
        this.terminalSn = terminalSn;
        this.terminalKey = (String) data.get(TerminalKey.TERMINAL_KEY);
    }

    @Override
    public Map<String, Object> pay(Map<String, Object> payData) throws ProxyUpayException {
        return send("pay", payData, true);
    }

    @Override
    public Map<String, Object> precreate(Map<String, Object> precreateData) throws ProxyUpayException {
        return send("precreate", precreateData, true);
    }

    @Override
    public Map<String, Object> query(Map<String, Object> queryData) throws ProxyUpayException {
        return send("query", queryData, true);
    }

    @Override
    public Map<String, Object> refund(Map<String, Object> refundData) throws ProxyUpayException {
        return send("refund", refundData, true);
    }

    @Override
    public Map<String, Object> revoke(Map<String, Object> revokeData) throws ProxyUpayException {
        return send("revoke", revokeData, true);
    }

    @Override
    public Map<String, Object> cancel(Map<String, Object> cancelData) throws ProxyUpayException {
        return send("cancel", cancelData, true);
    }

    @Override
    public Map<String, Object> uploadLog(Map<String, Object> uploadLogData) throws ProxyUpayException {
        return send("uploadLog", uploadLogData, true);
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> send(String method, Map<String, Object> request, boolean signed) throws ProxyUpayException {
        if (signed && terminalKey == null) {
            throw new ProxyUpayException("terminal not initialised: call init first");
        }
        try {
            // The same bytes are signed and sent, so the signature covers exactly the body the
            // gateway receives.
            byte[] body = mapper.writeValueAsBytes(request);
            // The method name becomes a path segment, so pay posts to gateway + "/pay".
            HttpURLConnection conn = (HttpURLConnection) new URL(gateway + "/" + method).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            if (signed) {
                conn.setRequestProperty("X-Terminal-Sn", terminalSn);
                conn.setRequestProperty("X-Sign", sign(new String(body, StandardCharsets.UTF_8), terminalKey));
            }
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.close();
            // HttpURLConnection throws here on an HTTP error status, so such replies end in the
            // IOException branch rather than the result_code check.
            InputStream in = conn.getInputStream();
            Map<String, Object> answer = mapper.readValue(in, Map.class);
            in.close();
            // Success means result_code equal to the string "200"; a numeric 200 or a missing code
            // counts as a refusal.
            if (!"200".equals(answer.get("result_code"))) {
                throw new ProxyUpayException("gateway refused " + method + ": " + answer.get("error_message"));
            }
            // Only the data part is returned; it is null when the reply has none.
            return (Map<String, Object>) answer.get("data");
        } catch (IOException e) {
            throw new ProxyUpayException("gateway unreachable: " + e.getMessage(), e);
        }
    }

    private static String sign(String body, String key) throws ProxyUpayException {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest((body + key).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Each byte becomes two lowercase hex digits, so a SHA-256 digest gives 64
                // characters.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new ProxyUpayException("cannot sign: " + e.getMessage(), e);
        }
    }
}
