/*
 * String constants that name the fields of a terminal's identity and credentials: serial number,
 * key, secret, device ID, OS info and SDK version.
 */
package com.brisatix.upay.proxy.upay.model;

public class TerminalKey {
    public static final String TERMINAL_SN = "terminal_sn";
    public static final String TERMINAL_KEY = "terminal_key";
    public static final String SECRET = "secret";
    public static final String DEVICE_ID = "device_id";
    public static final String OS_INFO = "os_info";
    public static final String SDK_VERSION = "sdk_version";
}
