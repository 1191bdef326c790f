/*
 * Hosts the SDK's web pages. startAc stores the optional callback in CallbackRegistry under the
 * page path, checks that the base URL is set and starts this activity with the path, tokens and
 * order number as extras. onCreate configures the bridge web view, looks the callback up by the
 * same path, builds and loads the page URL, and registers getDataFormVue to turn page messages
 * into onSuccess, onError or onCancel. A FileChooserChromeClient serves file inputs, and its
 * results return through onActivityResult and onRequestPermissionsResult. A shared
 * LoadingDialogHelper spinner is shown when a page starts and dismissed on finish, error and
 * destroy.
 */
package fr.velrilio.rhhlface.frReapalLib.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import callback.CallbackRegistry;
import config.SdkConfig;
import fr.velrilio.rhhlface.frReapalLib.OnRbFrCallback;
import fr.velrilio.rhhlface.frReapalLib.components.FrWVJBWebView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

import webhelper.FileChooserChromeClient;
import webhelper.LoadingDialogHelper;
import webhelper.PermissionHelper;

public class RbFrWebViewActivity extends AppCompatActivity {
    private static final String KEY_ORDER_NO = "key_order_no";
    private static final String KEY_REAPAL_TOKEN = "key_reapal_token";
    private static final String KEY_TOKEN = "key_token";
    private static final String KEY_URL = "key_web_url";
    private FileChooserChromeClient mWebChromeClient;
    /**
     * Looked up by page path in onCreate, so it is null when no callback was registered for that
     * path.
     */
    public OnRbFrCallback onRbPayCallback;
    private FrWVJBWebView webView;

    /**
     * Exact, case-sensitive match against a fixed list of page paths; the empty string passes, and
     * null fails because each check calls equals on the literal.
     */
    private boolean checkUrl(String url) {
        if ("/pages/capitalBill/payment".equals(url)
                || "/pages/wallet/accountSetting".equals(url)
                || "/pages/wallet/balance".equals(url)
                || "/pages/wallet/balanceList".equals(url)
                || "".equals(url)
                || "/pages/wallet/bankList".equals(url)
                || "/pages/capitalBill/myQuota".equals(url)
                || "/pages/wallet/checkBank".equals(url)
                || "/pages/wallet/pay".equals(url)
                || "/pages/wallet/passwordManage".equals(url)
                || "/pages/capitalApply/applyAccount".equals(url)
                || "/pages/wallet/resetPassword".equals(url)
                || "/pages/wallet/changePassword".equals(url)
                || "/pages/wallet/createPassword".equals(url)
                || "/pages/wallet/withoutPassword".equals(url)
        ) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns 0 when the platform has no status_bar_height dimension; otherwise the pixel size is
     * converted to dp.
     */
    private int getStatusHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return px2dp(this, result);
    }

    private void initStatusBar() {
        // Both flags are added before super.onCreate, so the window is set up translucent before
        // the content view is attached.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
    }

    public static int px2dp(Context context, float pxValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest dp: 75 px at density 2.0 gives 37.5 +
        // 0.5, which truncates to 38.
        return (int) ((pxValue / scale) + 0.5f);
    }

    public static void startAc(Context context, String url, String token, String reapalToken) {
        startAc(context, url, token, null, reapalToken, null);
    }

    public static void startAc(Context context, String url, String token, OnRbFrCallback callback) {
        startAc(context, url, token, null, null, callback);
    }

    public static void startAc(Context context, String url, String token, String reapalToken, OnRbFrCallback callback) {
        startAc(context, url, token, null, reapalToken, callback);
    }

    /**
     * This overload takes reapalToken before orderNo and swaps them into the full overload's
     * order, which is orderNo then reapalToken.
     */
    public static void startAc(Context context, String url, String token, String reapalToken, String orderNo) {
        startAc(context, url, token, orderNo,reapalToken, null);
    }

    public static void startAc(Context context, String url, String token, String orderNo, String reapalToken, OnRbFrCallback callback) {
        // Registration happens before the base URL check, so a callback is stored even when the
        // launch then throws.
        if (callback != null) {
            CallbackRegistry.getInstance();
            // Keyed by page path, so a later launch of the same path replaces the earlier
            // callback.
            CallbackRegistry.callbacks.put(url, callback);
        }
        if (TextUtils.isEmpty(SdkConfig.baseUrl)) {
            throw new RuntimeException("Sdk not init. please call Sdk.init() early.");
        }
        Intent intent = new Intent(context, RbFrWebViewActivity.class);
        intent.putExtra(KEY_URL, url);
        intent.putExtra(KEY_TOKEN, token);
        // Null extras are left out; onCreate then reads null, and the URL carries the text "null"
        // for reapalToken.
        if (reapalToken != null) {
            intent.putExtra(KEY_REAPAL_TOKEN, reapalToken);
        }
        if (orderNo != null) {
            intent.putExtra(KEY_ORDER_NO, orderNo);
        }

        context.startActivity(intent);
    }

    /**
     * Returns "" for a missing key or a JSON null; any other value comes back in its string form.
     */
    public String getJsonString(JSONObject json, String key) {
        if (!json.isNull(key)) {
            try {
                return json.getString(key);
            } catch (JSONException e) {
                return "";
            }
        }
        return "";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Log.e("onActivityResult", "onActivityResult: ");
        if (mWebChromeClient.filePathCallback != null) {
            // Only RESULT_OK delivers a file; any other code answers with null. The camera
            // output URI is sent to the media scanner first.
            if (RESULT_OK == resultCode) {
                // The scan broadcast goes out for every RESULT_OK, including picks that did not
                // use the camera.
                Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                scanIntent.setData(mWebChromeClient.cameraUri);
                mWebChromeClient.context.sendBroadcast(scanIntent);
                if (intent != null) {
                    Uri result = intent.getData();
                    if (result != null) {
                        mWebChromeClient.filePathCallback.onReceiveValue(new Uri[]{result});
                    } else {
                        mWebChromeClient.filePathCallback.onReceiveValue(new Uri[]{mWebChromeClient.cameraUri});
                    }
                } else {
                    // When no result intent or no data URI comes back, the camera output URI is
                    // returned as the chosen file.
                    Uri[] uris = {mWebChromeClient.cameraUri};
                    mWebChromeClient.filePathCallback.onReceiveValue(uris);
                }
            } else {
                mWebChromeClient.filePathCallback.onReceiveValue(null);
            }
            // Cleared so the chooser callback is answered only once, and the next file request can
            // install a new one.
            mWebChromeClient.filePathCallback = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Closes the screen at once without walking back through web history and without calling
        // onCancel.
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme and window flags are set before super.onCreate and setContentView, so they
        // apply when the window is built.
        setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        initStatusBar();
        super.onCreate(savedInstanceState);
        setContentView(fc.rhhlface.faceReapalLib.R.layout.activity_rb_fr_webview);
        boolean hasPermission = PermissionHelper.hasPermission(this);
        if (hasPermission) {
            new PermissionHelper(findViewById(fc.rhhlface.faceReapalLib.R.id.web_view));
        }
        this.webView = findViewById(fc.rhhlface.faceReapalLib.R.id.web_view);
        WebSettings webSettings = this.webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setTextZoom(100);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAllowContentAccess(true);
        // Both file-URL access settings are turned off.
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        try {
            // Repeats the call above through reflection; every reflection failure is only printed,
            // and setup goes on.
            Method setAllowUniversalAccessFromFileURLs = this.webView.getSettings().getClass().getMethod("setAllowUniversalAccessFromFileURLs", Boolean.TYPE);
            if (setAllowUniversalAccessFromFileURLs != null) {
                setAllowUniversalAccessFromFileURLs.invoke(this.webView.getSettings(), false);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        // Created before the extras check, so mWebChromeClient is already set for onActivityResult
        // and onRequestPermissionsResult.
        this.mWebChromeClient = new FileChooserChromeClient(this);
        this.webView.setWebChromeClient(this.mWebChromeClient);
        Bundle bundle = getIntent().getExtras();
        // Without extras, the activity closes at once and no callback is told.
        if (bundle == null) {
            Log.e("ReapalLib", "数据异常");
            finish();
            return;
        }
        String url = bundle.getString(KEY_URL);
        String token = bundle.getString(KEY_TOKEN);
        String orderNo = bundle.getString(KEY_ORDER_NO);
        String reapalToken = bundle.getString(KEY_REAPAL_TOKEN);
        CallbackRegistry.getInstance();
        // Uses the same path key as startAc; get leaves the entry in the registry after the
        // lookup.
        this.onRbPayCallback = CallbackRegistry.callbacks.get(url);
        String urlParams = String.format("%s%s?statusHeight=%s&token=%s&needBlock=1&reapalToken=%s", SdkConfig.baseUrl, url, getStatusHeight(), token,reapalToken);
        // The order number is appended only when one was passed in.
        if (orderNo != null) {
            urlParams = String.format("%s&orderNo=%s", urlParams, orderNo);
        }

        this.webView.loadUrl(urlParams);
        this.webView.registerHandler("getDataFormVue", new FrWVJBWebView.JsHandler<Object, Object>() {

            @Override
            public void handle(Object data, FrWVJBWebView.JsResponseCallback<Object> jsResponseCallback) {
                String errorCode;
                Log.e("ReapalLib", String.format("jsRetun : %s", data));
                try {
                    // The payload must be a JSON object with a "type" string; otherwise a
                    // JSONException is logged and the screen stays open.
                    JSONObject jsonObject = new JSONObject(String.valueOf(data));
                    String type = jsonObject.getString("type");
                    if (type.equals("reapalSuccess")) {
                        Log.e("ReapalLib", "支付成功");
                        if (RbFrWebViewActivity.this.onRbPayCallback != null) {
                            RbFrWebViewActivity.this.onRbPayCallback.onSuccess();
                        }
                        RbFrWebViewActivity.this.finish();
                    } else if (type.equals("reapalFailed")) {
                        Log.e("ReapalLib", "支付失败");
                        // The callback receives code and errorStr, each "" when missing; only code
                        // 4024 closes the screen, and other codes leave it open.
                        errorCode = RbFrWebViewActivity.this.getJsonString(jsonObject, "code");
                        if (RbFrWebViewActivity.this.onRbPayCallback != null) {
                            RbFrWebViewActivity.this.onRbPayCallback.onError(errorCode, RbFrWebViewActivity.this.getJsonString(jsonObject, "errorStr"));
                        }
                        if (errorCode.equals("4024")) {
                            RbFrWebViewActivity.this.finish();
                        }
                    } else if (type.equals("navigateBack")) {
                        RbFrWebViewActivity.this.finish();
                    } else if (type.equals("closePay")) {
                        if (RbFrWebViewActivity.this.onRbPayCallback != null) {
                            RbFrWebViewActivity.this.onRbPayCallback.onCancel();
                        }
                        RbFrWebViewActivity.this.finish();
                    } else {
                        // Unknown types are only logged, and nothing else happens.
                        Log.e("ReapalLib", "支付异常");
                    }
                } catch (JSONException e) {
                    Log.e("ReapalLib", "解析异常");
                }
            }
        });
        this.webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
                // Returning false lets the WebView load every navigation itself, inside this view.
                return false;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // The spinner is dismissed on load errors too, so a failed request does not leave
                // it showing.
                LoadingDialogHelper.getInstance().dismiss();
                Log.e("ReapalLib", "onReceivedError error" + error.getDescription().toString());
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                LoadingDialogHelper loadingDialogHelper = LoadingDialogHelper.getInstance();
                Activity activity = RbFrWebViewActivity.this;
                try {
                    // replace any loading dialog still showing
                    if (loadingDialogHelper.dialog != null) {
                        // The dialog lives in a shared helper, so any earlier spinner is dismissed
                        // and dropped before a new one is made.
                        loadingDialogHelper.dismiss();
                        loadingDialogHelper.dialog = null;
                    }
                    // A dialog shown for an activity that is finishing can fail for lack of a
                    // valid window, so none is shown then.
                    if (!activity.isFinishing()) {
                        loadingDialogHelper.dialog = new ProgressDialog(activity);
                        loadingDialogHelper.dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        loadingDialogHelper.dialog.setMessage("加载中...");
                        loadingDialogHelper.dialog.setCancelable(true);
                        loadingDialogHelper.dialog.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                LoadingDialogHelper.getInstance().dismiss();
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key closes the screen the same way as onBackPressed, without going back in web
        // history.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        LoadingDialogHelper loadingDialogHelper = LoadingDialogHelper.getInstance();
        loadingDialogHelper.dismiss();
        // Clearing the shared reference keeps the helper from holding this activity's dialog after
        // the activity is destroyed.
        loadingDialogHelper.dialog = null;
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // For REQUEST_PERMISSION, each denied permission calls the denial handler, so several denials
        // call it several times. grantResults is read at the same indexes as permissions.
        if (requestCode == FileChooserChromeClient.REQUEST_PERMISSION) {
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    FileChooserChromeClient.handlePermissionDenied(this.mWebChromeClient.context);
                }
            }
        }
    }
}
