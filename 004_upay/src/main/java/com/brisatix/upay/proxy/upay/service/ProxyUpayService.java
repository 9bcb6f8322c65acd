/*
 * Declares the payment operations published over JSON-RPC at the path rpc/upay: terminal setup,
 * then pay, precreate, query, refund, revoke, cancel and log upload. Each takes and returns a
 * loosely typed map and signals failure with ProxyUpayException.
 */
package com.brisatix.upay.proxy.upay.service;

import com.googlecode.jsonrpc4j.JsonRpcService;
import com.brisatix.upay.proxy.upay.exception.ProxyUpayException;

import java.util.Map;

@JsonRpcService("rpc/upay")
public interface ProxyUpayService {
    /**
     * Takes the terminal serial number and secret as two strings, and it is the only method here
     * that returns nothing and does not take a map.
     */
    public void init(String terminalSn, String secret) throws ProxyUpayException;

    public Map<String, Object> pay(Map<String, Object> payData) throws ProxyUpayException;

    public Map<String, Object> precreate(Map<String, Object> precreateData) throws ProxyUpayException;

    public Map<String, Object> query(Map<String, Object> queryData) throws ProxyUpayException;

    public Map<String, Object> refund(Map<String, Object> refundData) throws ProxyUpayException;

    public Map<String, Object> revoke(Map<String, Object> revokeData) throws ProxyUpayException;

    public Map<String, Object> cancel(Map<String, Object> cancelData) throws ProxyUpayException;

    public Map<String, Object> uploadLog(Map<String, Object> uploadLogData) throws ProxyUpayException;
}
