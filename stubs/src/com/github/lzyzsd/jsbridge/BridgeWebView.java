package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.util.Log;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;

/**
 * Replacement for the JS bridge library's web view (not served here). The page sends a message
 * (handlerName, data, callbackId) by navigating to SCHEME followed by the message as URI-encoded
 * JSON, or answers a native call with (responseId, responseData); BridgeWebViewClient hands such a
 * URL to handleMessage. Messages to the page go through loadUrl("javascript:..."), which like
 * every WebView method is for the main thread only: a message from another thread throws.
 */
public class BridgeWebView extends WebView {
    public static final String SCHEME = "bridge://";
    private static final Gson GSON = new Gson();
    private final Map<String, BridgeHandler> handlers = new HashMap<>();
    private final Map<String, CallBackFunction> callbacks = new HashMap<>();
    private long lastCallbackId = 0;

    /**
     * Unlike the library's web view, which sets its own bridge client, this one needs a
     * BridgeWebViewClient set by the caller.
     */
    public BridgeWebView(Context context) {
        super(context);
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        handlers.put(handlerName, handler);
    }

    /** Calls the page's handler of that name; its answer reaches function. */
    public void callHandler(String handlerName, String data, CallBackFunction function) {
        JsonObject message = new JsonObject();
        message.addProperty("handlerName", handlerName);
        message.addProperty("data", data);
        if (function != null) {
            String callbackId = "native_" + (++lastCallbackId);
            callbacks.put(callbackId, function);
            message.addProperty("callbackId", callbackId);
        }
        send(message);
    }

    /** Takes a message that the page sent by navigating to url. */
    void handleMessage(String url) {
        JsonObject message = JsonParser.parseString(Uri.decode(url.substring(SCHEME.length()))).getAsJsonObject();
        String responseId = text(message, "responseId");
        if (responseId != null) {
            CallBackFunction function = callbacks.remove(responseId);
            if (function != null) {
                function.onCallBack(text(message, "responseData"));
            }
            return;
        }
        String handlerName = text(message, "handlerName");
        BridgeHandler handler = handlers.get(handlerName);
        if (handler == null) {
            Log.w("BridgeWebView", "no handler " + handlerName);
            return;
        }
        final String callbackId = text(message, "callbackId");
        handler.handler(text(message, "data"), new CallBackFunction() {
            @Override
            public void onCallBack(String data) {
                if (callbackId != null) {
                    JsonObject response = new JsonObject();
                    response.addProperty("responseId", callbackId);
                    response.addProperty("responseData", data);
                    send(response);
                }
            }
        });
    }

    private static String text(JsonObject message, String key) {
        JsonElement value = message.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private void send(JsonObject message) {
        // A javascript: URL is percent-decoded before it runs, so a '%' in the message is escaped.
        String script = "javascript:WebViewJavascriptBridge._handleMessageFromNative("
                + GSON.toJson(message.toString()).replace("%", "\\u0025") + ");";
        // The library drops such a message silently; this stub throws instead.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("A bridge message was sent from " + Thread.currentThread().getName()
                    + "; WebView methods are for the main thread only");
        }
        loadUrl(script);
    }
}
