package com.github.lzyzsd.jsbridge;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Replacement for the JS bridge library's client (not served here): hands the page's bridge URLs
 * to the BridgeWebView, and puts the page-side script into each page that finishes loading.
 */
public class BridgeWebViewClient extends WebViewClient {
    /**
     * The page side: WebViewJavascriptBridge.callHandler(name, data, callback) and
     * registerHandler(name, handler), over the messages BridgeWebView reads and writes.
     */
    static final String PAGE_SCRIPT = "(function(){if(window.WebViewJavascriptBridge)return;"
            + "var lastId=0,callbacks={},handlers={};"
            + "function send(m){var f=document.createElement('iframe');f.style.display='none';"
            + "f.src='" + BridgeWebView.SCHEME + "'+encodeURIComponent(JSON.stringify(m));"
            + "document.documentElement.appendChild(f);setTimeout(function(){f.remove();},0);}"
            + "window.WebViewJavascriptBridge={"
            + "registerHandler:function(n,h){handlers[n]=h;},"
            + "callHandler:function(n,d,cb){var m={handlerName:n,data:d};"
            + "if(cb){m.callbackId='js_'+(++lastId);callbacks[m.callbackId]=cb;}send(m);},"
            + "_handleMessageFromNative:function(s){var m=JSON.parse(s);"
            + "if(m.responseId){var cb=callbacks[m.responseId];delete callbacks[m.responseId];"
            + "if(cb)cb(m.responseData);return;}"
            + "var reply=function(d){if(m.callbackId)send({responseId:m.callbackId,responseData:d});};"
            + "var h=handlers[m.handlerName];if(h)h(m.data,reply);else reply(null);}};"
            + "document.dispatchEvent(new Event('WebViewJavascriptBridgeReady'));})();";

    private final BridgeWebView webView;

    public BridgeWebViewClient(BridgeWebView webView) {
        this.webView = webView;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url != null && url.startsWith(BridgeWebView.SCHEME)) {
            webView.handleMessage(url);
            return true;
        }
        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Unlike the library, nothing queued earlier is flushed here: messages sent before this
        // point find no page bridge.
        view.evaluateJavascript(PAGE_SCRIPT, null);
    }
}
