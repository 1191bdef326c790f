/*
 * Shows a pay page in a web view inside a dialog and turns the page's getDataFormVue messages into
 * calls on the OnRbPayCallback it was given. The URL and the callback are fixed at construction,
 * and onCreate does all the setup. It places the window, hides the loading view once the page
 * finishes, registers the handler and only then loads the URL. Only a success, a close or a back
 * message dismisses the dialog.
 */
package cn.lorlavel.reapalLib.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONException;
import org.json.JSONObject;

import cn.lorlavel.reapalLib.OnRbPayCallback;
import fc.rhhlface.faceReapalLib.R;
import fr.velrilio.rhhlface.frReapalLib.components.FrWVJBWebView;

/**
 * The pay page in a dialog at the bottom of the screen; its getDataFormVue messages reach the callback.
 */
public class PayKeyBoardDialog extends Dialog {
    public final String url;
    public final OnRbPayCallback callback;
    public FrWVJBWebView webView;

    public PayKeyBoardDialog(Activity activity, String url, OnRbPayCallback callback) {
        super(activity, R.style.PayKeyBoardDialog);
        this.url = url;
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rb_fr_pay);
        Window window = getWindow();
        // getWindow can be null, and then the dialog keeps its default placement.
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            // Full screen width, and only as tall as its content.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setWindowAnimations(R.style.DialogAnim);
        }
        View loading = findViewById(R.id.rl_loading);
        webView = findViewById(R.id.web_view);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                loading.setVisibility(View.GONE);
            }
        });
        // The handler is registered before loadUrl, so it is in place before the page can send
        // anything.
        webView.registerHandler("getDataFormVue", (data, responseCallback) -> {
            try {
                JSONObject message = new JSONObject(String.valueOf(data));
                // getString throws when "type" is missing; the catch then only logs it, and no
                // callback runs.
                String type = message.getString("type");
                if (type.equals("reapalSuccess")) {
                    callback.onSuccess();
                    dismiss();
                } else if (type.equals("reapalFailed")) {
                    // A failure is reported with the page's code and errorStr, but the dialog is
                    // not dismissed here. Any type other than the four listed is ignored.
                    callback.onError(message.optString("code"), message.optString("errorStr"));
                } else if (type.equals("closePay")) {
                    callback.onCancel();
                    dismiss();
                } else if (type.equals("navigateBack")) {
                    // Closes the dialog without calling the callback at all.
                    dismiss();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
        webView.loadUrl(url);
    }
}
