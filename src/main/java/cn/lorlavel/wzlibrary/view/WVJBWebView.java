package cn.lorlavel.wzlibrary.view;

import android.content.Context;
import android.util.AttributeSet;

import fr.velrilio.rhhlface.frReapalLib.components.FrWVJBWebView;

/**
 * The SDK screens' web view: the Reapal pages' bridge, with the screens' handler and callback types.
 */
public class WVJBWebView extends FrWVJBWebView {

    public interface ResponseCallback<T> extends JsResponseCallback<T> {
    }

    public interface JsHandler<T, R> {
        void handle(T data, ResponseCallback<R> callback);
    }

    public WVJBWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void registerHandler(String name, JsHandler<Object, Object> handler) {
        super.registerHandler(name, (data, callback) -> handler.handle(data, callback::reply));
    }

    /**
     * Calls the page's handler with data; the page's answer reaches callback.
     */
    public void callHandler(String name, Object data, ResponseCallback<Object> callback) {
        send(name, data, callback);
    }
}
