package fr.velrilio.rhhlface.frReapalLib.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A WebView with a JavaScript bridge. The page calls WebViewJavascriptBridge.callHandler(name, data, callback):
 * the message reaches the handler registered under that name here, and the handler's reply goes back through a
 * JsResponder. Java calls the page's handlers with send(), and the page's answer reaches the Java callback.
 * Every message is a JSON object: {handlerName, data, callbackId} one way, {responseId, responseData} back.
 */
public class FrWVJBWebView extends WebView {
    public static final String INTERFACE_NAME = "WVJBInterface";

    /**
     * The page's half of the bridge, run in the page each time it finishes loading.
     */
    public static final String BRIDGE_SCRIPT = "(function(){if(window.WebViewJavascriptBridge)return;"
            + "var handlers={},callbacks={},uniqueId=0;"
            + "function send(m){window." + INTERFACE_NAME + ".send(JSON.stringify(m));}"
            + "window.WebViewJavascriptBridge={"
            + "registerHandler:function(name,handler){handlers[name]=handler;},"
            + "callHandler:function(name,data,callback){var m={handlerName:name,data:data};"
            + "if(callback){var id='js_cb_'+(++uniqueId);callbacks[id]=callback;m.callbackId=id;}send(m);},"
            + "_handleMessageFromJava:function(m){if(m.responseId){var c=callbacks[m.responseId];"
            + "delete callbacks[m.responseId];if(c)c(m.responseData);return;}"
            + "var h=handlers[m.handlerName];if(h)h(m.data,function(d){if(m.callbackId)"
            + "send({responseId:m.callbackId,responseData:d});});}};"
            + "var e=document.createEvent('Events');e.initEvent('WebViewJavascriptBridgeReady');"
            + "document.dispatchEvent(e);})();";

    public interface JsResponseCallback<T> {
        void reply(T data);
    }

    public interface JsHandler<T, R> {
        void handle(T data, JsResponseCallback<R> callback);
    }

    /**
     * What the page's script reaches as window.WVJBInterface.
     */
    public class Bridge {
        @JavascriptInterface
        public void send(String message) {
            post(() -> receive(message));
        }
    }

    public final Map<String, JsHandler<Object, Object>> handlers = new HashMap<>();
    public final Map<String, JsResponseCallback<Object>> responseCallbacks = new HashMap<>();
    private long uniqueId = 0;

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface", "AddJavascriptInterface"})
    public FrWVJBWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new Bridge(), INTERFACE_NAME);
        setWebViewClient(new WebViewClient());
    }

    public void registerHandler(String name, JsHandler<Object, Object> handler) {
        handlers.put(name, handler);
    }

    public void executeJavascript(String script) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            evaluateJavascript(script, null);
        } else {
            post(() -> evaluateJavascript(script, null));
        }
    }

    /**
     * Calls the page's handler; a null callback expects no answer.
     */
    public void send(String handlerName, Object data, JsResponseCallback<Object> callback) {
        JSONObject message = new JSONObject();
        try {
            message.put("handlerName", handlerName);
            message.put("data", data == null ? JSONObject.NULL : data);
            if (callback != null) {
                String callbackId = "java_cb_" + (++uniqueId);
                responseCallbacks.put(callbackId, callback);
                message.put("callbackId", callbackId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        executeJavascript(String.format("WebViewJavascriptBridge._handleMessageFromJava(%s)", message));
    }

    /**
     * A message from the page: the answer to an earlier send, or a call of a registered handler.
     */
    public void receive(String text) {
        try {
            JSONObject message = new JSONObject(text);
            if (message.has("responseId")) {
                JsResponseCallback<Object> callback = responseCallbacks.remove(message.getString("responseId"));
                if (callback != null) {
                    callback.reply(message.opt("responseData"));
                }
                return;
            }
            JsHandler<Object, Object> handler = handlers.get(message.optString("handlerName"));
            if (handler != null) {
                String callbackId = message.has("callbackId") ? message.getString("callbackId") : null;
                handler.handle(message.opt("data"), new JsResponder(this, callbackId));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The screen's client keeps doing its work; the bridge's script is added to every page that finishes.
     */
    @Override
    public void setWebViewClient(WebViewClient client) {
        super.setWebViewClient(new BridgeClient(client));
    }

    public class BridgeClient extends WebViewClient {
        public final WebViewClient client;

        BridgeClient(WebViewClient client) {
            this.client = client;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return client.shouldOverrideUrlLoading(view, request);
        }

        @Override
        @SuppressWarnings("deprecation")
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return client.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            client.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            client.onPageFinished(view, url);
            executeJavascript(BRIDGE_SCRIPT);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            client.onLoadResource(view, url);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            client.onReceivedError(view, request, error);
        }
    }
}
