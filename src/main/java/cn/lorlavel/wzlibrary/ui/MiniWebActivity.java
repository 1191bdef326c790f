/*
 * Hosts a web page in a bridged WebView with a title bar and handles what the page asks of the
 * device. The page URL and title arrive as intent extras from launch() and are read in initView.
 * Geolocation, camera and microphone requests from the page are checked against runtime
 * permissions; a missing permission is requested through AndPermission, and the result comes back
 * through onRequestPermissionsResult to permissionListener. The page is loaded again on success,
 * or in onResume once location services come on. Back navigation walks the WebView history before
 * closing the activity.
 */
package cn.lorlavel.wzlibrary.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.PermissionRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import cn.lorlavel.wzlibrary.R;
import cn.lorlavel.wzlibrary.model.JsBean;
import cn.lorlavel.wzlibrary.view.TitleBar;
import cn.lorlavel.wzlibrary.view.WVJBWebView;

import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ToastUtils;
import unnamed.Constants;
import unnamed.DialogHelper;
import unnamed.MapNavigator;
import unnamed.NetworkUtils;
import unnamed.PermissionWebChromeClient;
import unnamed.TitleBarListener;
import unnamed.WebViewUtils;

public class MiniWebActivity extends BaseCompatActivity {


    public LoadingDialog loadingDialog;

    public TitleBar titleBar;


    /**
     * Starts this screen with the extras "url" and "title" that initView reads back; an empty or
     * null title hides the title bar.
     */
    public static void launch(Activity context, String url, String title) {
        Intent mIntent = new Intent(context, MiniWebActivity.class);
        mIntent.putExtra("url", url);
        mIntent.putExtra("title", title);
        context.startActivity(mIntent);
    }

    public WVJBWebView webView;

    public String url = "", title = "";

    public LinearLayout rootLayout;


    @Override
    public int getLayoutId() {
        return R.layout.sdk_activity_mini_web;
    }

    @Override
    public void initData() {
    }

    /**
     * Set only when the page asked for geolocation while permission was held but location services
     * were off; onResume then waits for location to come on before reloading.
     */
    public boolean locationPending = false;

    @Override
    public void initView() {
        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        webView = findViewById(R.id.web_view);
        rootLayout = findViewById(R.id.all_rl);
        titleBar = findViewById(R.id.mTitleBar);
        titleBar.setTitle(title);
        // TextUtils.isEmpty treats null and "" alike, so a launch without a title shows the page
        // with no title bar.
        titleBar.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        titleBar.setRightIcon(R.mipmap.ic_web_close);
        titleBar.setOnTitleBarListener(new TitleBarListener() {
            @Override
            public void onLeftClick(View view) {
                // Left button steps back through page history first and closes the screen only
                // when no history is left; the right button always closes.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }

            @Override
            public void onRightClick(View view) {
                finish();
            }

            @Override
            public void onTitleClick(View view) {

            }
        });

        // The URL is loaded before the chrome and view clients below are set.
        WebViewUtils.init(webView, this);
        ToastUtils.show("url : " + url);
        webView.loadUrl(url);

        webView.setWebChromeClient(new PermissionWebChromeClient(this) {
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                if (AndPermission.hasPermission(MiniWebActivity.this, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    if (MapNavigator.isLocationEnabled(MiniWebActivity.this)) {
                        callback.invoke(origin, true, false);
                    } else {
                        callback.invoke(origin, false, false);
                        locationPending = true;
                        loadingDialog = DialogHelper.getInstance().showSettingDialog(MiniWebActivity.this, true);
                    }
                } else {
                    callback.invoke(origin, false, false);
                    AndPermission.with(MiniWebActivity.this)
                            .requestCode(Constants.REQUEST_PERMISSION_LOCATION)
                            .permission(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION).send();
                }
            }

            @Override
            public void onPermissionRequest(PermissionRequest request) {
                // Stays false unless a camera or microphone resource is found with its permission
                // held; only then is the full resource list granted.
                boolean granted = false;
                // The first resource whose permission is missing denies the whole request and asks
                // for that permission. Example: [VIDEO, AUDIO] with camera granted but no
                // microphone sets granted on VIDEO, then AUDIO denies and returns. Resources other
                // than these two are skipped.
                for (String resource : request.getResources()) {
                    if (resource.equals(PermissionRequest.RESOURCE_VIDEO_CAPTURE)) {
                        if (AndPermission.hasPermission(MiniWebActivity.this, Manifest.permission.CAMERA)) {
                            granted = true;
                        } else {
                            request.deny();
                            // This request code is the same one used for location, so a camera or
                            // microphone grant also reloads the page in onSucceed.
                            AndPermission.with(MiniWebActivity.this).requestCode(Constants.REQUEST_PERMISSION_LOCATION).permission(Manifest.permission.CAMERA).send();
                            return;
                        }
                    } else if (resource.equals(PermissionRequest.RESOURCE_AUDIO_CAPTURE)) {
                        if (AndPermission.hasPermission(MiniWebActivity.this, Manifest.permission.RECORD_AUDIO)) {
                            granted = true;
                        } else {
                            request.deny();
                            AndPermission.with(MiniWebActivity.this).requestCode(Constants.REQUEST_PERMISSION_LOCATION).
                                    permission(Manifest.permission.RECORD_AUDIO).send();
                            return;
                        }
                    }
                }
                if (granted) {
                    request.grant(request.getResources());
                }
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The connection check runs at every page start; when offline the WebView is
                // hidden and a toast is shown in its place.
                if (!NetworkUtils.isNetworkConnected(MiniWebActivity.this)) {
                    view.setVisibility(View.GONE);
                    ToastUtils.show("未联网，请打开网络");
                } else {
                    view.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {                    // 调用拨号程序
                if (url.startsWith("tel:")) {
                    String phone = url.replaceAll("tel:(//)?", "");
                    DialogHelper.getInstance().showCallDialog(MiniWebActivity.this, phone);
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        // 注册获取vue传递的data
        webView.registerHandler("getDataFormVue", new WVJBWebView.JsHandler<Object, Object>() {

            @Override
            public void handle(Object data, WVJBWebView.ResponseCallback<Object> responseCallback) {
                try {
                    // The payload is turned into text before parsing, so a null payload becomes
                    // "null" and fails; a missing "type" key also throws JSONException, which is
                    // caught and logged.
                    JSONObject object = new JSONObject(data + "");
                    String type = object.getString("type");
                    JsBean jsBean = gson.fromJson(data + "", JsBean.class);
                    // Only the "navigateBack" type acts, closing the screen; other types are
                    // parsed and ignored.
                    if (type.equals("navigateBack")) {
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });


    }

    @Override
    public void onMessageEvent(Object data) {

    }

    @Override
    public void finish() {
        super.finish();
        // Adds the slide-out exit animation on every close, including those from the title bar,
        // the back key and the page.
        overridePendingTransition(0, R.drawable.sdk_ani_btm_out);
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The enter animation is set before super.onCreate, matching the exit animation set in
        // finish.
        overridePendingTransition(R.drawable.sdk_ani_btm_in, 0);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // rootLayout is set in initView; when it is set the WebView is detached from its parent
        // before being destroyed.
        if (rootLayout != null) {
            rootLayout.removeView(webView);
            webView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed only while there is page history; otherwise the default
        // handling runs and reaches onBackPressed, which finishes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the system result to AndPermission, which reports it to permissionListener by
        // request code.
        AndPermission.onRequestPermissionsResult(requestCode, permissions, grantResults, permissionListener);
    }


    public PermissionListener permissionListener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, @NonNull List<String> grantedPermissions) {
            // Location, camera and microphone requests all use this code, so any of them being
            // granted reloads the current URL.
            if (requestCode == Constants.REQUEST_PERMISSION_LOCATION) {
                webView.loadUrl(url);
            }
        }

        @Override
        public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
            // Permissions denied with "don't ask again" lead to the app settings dialog; an
            // ordinary denial shows a tip whose button closes the screen.
            if (AndPermission.hasAlwaysDeniedPermission(MiniWebActivity.this, deniedPermissions)) {
                DialogHelper.getInstance().showSettingDialog(MiniWebActivity.this, false);
            } else {
                DialogHelper.getInstance().showTipDialog(MiniWebActivity.this, "请开启权限后使用", v -> finish());
            }
        }
    };


    @Override
    public void onResume() {
        super.onResume();
        // Reloads once location services are on after the settings dialog; while they stay off,
        // each resume leaves the flag set and the dialog open.
        if (locationPending) {
            if (MapNavigator.isLocationEnabled(this)) {
                locationPending = false;
                loadingDialog.dismiss();
                webView.loadUrl(url);
            }
        }
    }
}
