/*
 * Sends the reply to one bridge message back to the page. reply builds a JSON object from the
 * stored response id and the given data, adding each only when it is non-null, and passes it to
 * WebViewJavascriptBridge._handleMessageFromJava in the bound web view.
 */
package fr.velrilio.rhhlface.frReapalLib.components;

import org.json.JSONException;
import org.json.JSONObject;

public class JsResponder implements FrWVJBWebView.JsResponseCallback {
    public final String responseId;
    public final FrWVJBWebView webView;

    public JsResponder(FrWVJBWebView webView, String responseId) {
        this.webView = webView;
        this.responseId = responseId;
    }

    @Override
    public void reply(Object responseData) {
        JSONObject message = new JSONObject();
        try {
            if (this.responseId != null) {
                message.put("responseId", this.responseId);
            }
            if (responseData != null) {
                message.put("responseData", responseData);
            }
        } catch (JSONException e) {
            // If put throws, the message is still sent with whatever fields were added before the
            // failure.
            e.printStackTrace();
        }
        this.webView.executeJavascript(String.format("WebViewJavascriptBridge._handleMessageFromJava(%s)", message.toString()));
    }
}
