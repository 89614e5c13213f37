package com.github.lzyzsd.jsbridge;

/**
 * Replacement for the JS bridge library (not served here): a native handler the page calls by
 * name; it answers through the function.
 */
public interface BridgeHandler {
    void handler(String data, CallBackFunction function);
}
