package com.github.lzyzsd.jsbridge;

/**
 * Replacement for the JS bridge library (not served here): takes an answer, the native handler's
 * to the page or the page's to a callHandler.
 */
public interface CallBackFunction {
    void onCallBack(String data);
}
