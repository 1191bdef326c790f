/*
 * Hosts a WVJBWebView that loads the url extra under the title extra, hides the page while
 * offline, and closes when the page sends a bridge message whose type is navigateBack. The back
 * key and onBackPressed go back through web history, unless the current URL equals the url extra
 * or there is no history, in which case the screen finishes.
 */
package cn.lorlavel.wzlibrary.ui;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import cn.lorlavel.wzlibrary.R;
import cn.lorlavel.wzlibrary.model.JsBean;
import cn.lorlavel.wzlibrary.view.TitleBar;
import cn.lorlavel.wzlibrary.view.WVJBWebView;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ToastUtils;
import unnamed.NetworkUtils;
import unnamed.WebViewUtils;
import unnamed.TitleBarListener;

/**
 * 通用的 webactivity
 */
public class WebActivity extends BaseCompatActivity {

    public WVJBWebView webView;
    public String url = "";
    public String title = "";
    public TitleBar titleBar;
    public LinearLayout rootLayout;

    @Override
    public int getLayoutId() {
        return R.layout.sdk_activity_web;
    }

    @Override
    public void initData() {
    }

    @Override
    public void initView() {
        // Both extras may be null; they reach the title bar and loadUrl unchanged.
        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        webView = findViewById(R.id.web_view);
        titleBar = findViewById(R.id.mTitleBar);
        rootLayout = findViewById(R.id.all_rl);

        WebViewUtils.init(webView, this);

        ToastUtils.show("url : " + url);
        webView.loadUrl(url);

        titleBar.setTitle(title);
        titleBar.setOnTitleBarListener(new TitleBarListener() {
            @Override
            public void onTitleClick(View v) {

            }

            @Override
            public void onLeftClick(View v) {
                WebActivity.this.finish();
            }

            @Override
            public void onRightClick(View v) {

            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            //监控加载进度
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                //判断是否联网
                if (!NetworkUtils.isNetworkConnected(WebActivity.this)) {
                    view.setVisibility(View.GONE);
                    ToastUtils.show("未联网，请打开网络");
                } else {
                    view.setVisibility(View.VISIBLE);
                }
            }
        });

        webView.registerHandler("getDataFormVue", new WVJBWebView.JsHandler<Object, Object>() {
            @Override
            public void handle(Object data, WVJBWebView.ResponseCallback<Object> callback) {
                try {
                    // The data is stringified and parsed as JSON; a body without a type field
                    // throws JSONException, which is only printed, and the callback is never
                    // answered.
                    String type = new JSONObject(String.valueOf(data)).getString("type");
                    JsBean mJsBean = gson.fromJson(String.valueOf(data), JsBean.class);
                    if (type.equals("navigateBack")) {
                        WebActivity.this.finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here only when history exists; at the original URL the screen closes
        // instead of going back.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            // 返回上一个页面
            if (TextUtils.equals(url, webView.getUrl())) {
                finish();
            } else {
                webView.goBack();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Same URL check as onKeyDown; without history the screen finishes too.
        if (!webView.canGoBack() || TextUtils.equals(url, webView.getUrl())) {
            finish();
        } else {
            webView.goBack();
        }
    }

    @Override
    public void onDestroy() {
        // The web view is detached from its parent before destroy, only when the root layout was
        // found.
        if(rootLayout != null ) {
            rootLayout.removeView(webView);
            webView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onMessageEvent(Object event) {

    }
}
