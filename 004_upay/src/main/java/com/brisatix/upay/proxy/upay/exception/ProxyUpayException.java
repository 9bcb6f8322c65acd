package com.brisatix.upay.proxy.upay.exception;

/**
 * A payment call that failed: not initialised, refused by the gateway, or the gateway unreachable.
 */
public class ProxyUpayException extends Exception {
    private static final long serialVersionUID = 1L;

    public ProxyUpayException(String message) {
        super(message);
    }

    public ProxyUpayException(String message, Throwable cause) {
        super(message, cause);
    }
}
