/*
 * Runs an H5 page inside a WVJBWebView and serves as the native side of its JavaScript bridge.
 * initView loads a URL built by UrlHelper with the launch token appended, then registers the
 * "getDataFormVue" handler. That handler reads each message's "type", stores the decoded JsBean
 * and dispatches to payment SDKs, permission requests, camera and scan screens, location, or a
 * JsHandlerRegistry fallback. Results return to the page through callJs under named handlers such
 * as "location", "setPrivilege" and "scanOilPicData". They come directly, from AndPermission
 * callbacks, from onActivityResult, or from EventBus subscribers on the main thread. The location
 * path runs startAMapLocation, the AMap listener with its possible retries, a reverse-geocoding
 * post and finally sendLocation; most steps read the latest jsBean, so a page message must arrive
 * first.
 */
package cn.lorlavel.wzlibrary;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.lorlavel.reapalLib.OnRbPayCallback;
import cn.lorlavel.reapalLib.RbPaySdk;
import cn.lorlavel.reapalLib.ui.PayKeyBoardDialog;
import cn.lorlavel.wzlibrary.model.AMapModel;
import cn.lorlavel.wzlibrary.model.BaseModel;
import cn.lorlavel.wzlibrary.model.JsBean;
import cn.lorlavel.wzlibrary.model.ScanDashBoardEvent;
import cn.lorlavel.wzlibrary.model.ScanOilPicEvent;
import cn.lorlavel.wzlibrary.model.ScanPlateNumEvent;
import cn.lorlavel.wzlibrary.model.SdkEnv;
import cn.lorlavel.wzlibrary.model.UpdateEvent;
import cn.lorlavel.wzlibrary.model.UpdateFinishEvent;
import cn.lorlavel.wzlibrary.model.UploadFileFailEvent;
import cn.lorlavel.wzlibrary.model.WaterMarkInfo;
import cn.lorlavel.wzlibrary.model.WxPaySuccessEvent;
import cn.lorlavel.wzlibrary.ui.AbsTakePhotoActivity;
import cn.lorlavel.wzlibrary.ui.MiniWebActivity;
import cn.lorlavel.wzlibrary.ui.QRCodeScanActivity;
import cn.lorlavel.wzlibrary.ui.ScanDashBoardActivity;
import cn.lorlavel.wzlibrary.ui.ScanOilPicActivity;
import cn.lorlavel.wzlibrary.ui.ScanPlateNumberActivity;
import cn.lorlavel.wzlibrary.view.WVJBWebView;

import com.alibaba.fastjson2.TypeReference;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.google.gson.Gson;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

import fr.velrilio.rhhlface.frReapalLib.CapitalTools;
import fr.velrilio.rhhlface.frReapalLib.OnRbFrCallback;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ActivityStack;
import unnamed.ApiClient;
import unnamed.JsHandler;
import unnamed.JsHandlerRegistry;
import unnamed.MapNavigator;
import unnamed.PermissionHelper;
import unnamed.PhoneDialer;
import unnamed.RequestCodes;
import unnamed.ScreenHelper;
import unnamed.TokenStore;
import unnamed.UploadCallback;
import unnamed.UrlHelper;
import unnamed.WechatPayHelper;
import unnamed.WzChromeClient;
import unnamed.WzSdkListener;
import unnamed.Logger;

/**
 * Photo capture is inherited from AbsTakePhotoActivity: createTakePhotoOptions is overridden here,
 * and prepareTakePhoto, openCamera, requestCameraPermission and the gson field come from the
 * superclass.
 */
public class WzActivity extends AbsTakePhotoActivity {

    /**
     * Holds the most recent non-"log" message from the page and is replaced by each new one, so
     * pending callbacks read whichever message came last. It is null until the first message
     * arrives.
     */
    public JsBean jsBean;
    public WVJBWebView webView;
    public String url;
    /**
     * Last fix accepted by locationListener. requestAddress and the photo watermark read it, and
     * it stays null until a fix succeeds.
     */
    public AMapLocation location;
    /**
     * Recreated on every startAMapLocation call, and the previous client is destroyed first so at
     * most one client reports to locationListener.
     */
    public AMapLocationClient locationClient;
    public WzChromeClient chromeClient;
    /**
     * Static, so one flag is shared by every instance. It is set through setLocating and cleared
     * whenever locationHandler handles a message.
     */
    public static boolean isLocating;
    /**
     * From API 33 onward this asks for READ_MEDIA_IMAGES plus CAMERA; below that it asks for
     * CAMERA plus the legacy storage pair. It serves both as the check and as the request before
     * each scan screen and capitalApply.
     */
    public final String[] cameraPermissions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
            ? new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.CAMERA}
            : new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Used only for the "isOpenPhoto" flag in sendPrivilege. Below API 33 it covers storage alone,
     * while from API 33 it also includes CAMERA.
     */
    public final String[] photoPermissions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
            ? new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.CAMERA}
            : new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Compared with ActivityStack.topClassName when the page sends "navigateBack" to decide
     * whether finishing is allowed.
     */
    public final String activityClassName = "cn.lorlavel.oiltax.WzActivity";
    public PayKeyBoardDialog keyBoardDialog;
    /**
     * Counts low-accuracy retries of the current high-accuracy request. It is capped at 3 by
     * locationListener and reset to 0 when a fix is accepted.
     */
    public int locateCount = 0;

    /**
     * The token travels as the "key_token" extra, which initView appends to the page URL and
     * setUpdateFinishEvent copies into the relaunch intent.
     */
    public static void start(@NonNull Context context, String token) {

        Intent starter = new Intent(context, WzActivity.class);
        starter.putExtra("key_token", token);
        context.startActivity(starter);
    }

    /**
     * Shared callback for most RbPaySdk entry points. Only error code "1099" reaches the page, as
     * "removePayToken" carrying errorMsg; every other error and all successes are ignored here.
     */
    public OnRbPayCallback payCallback = new OnRbPayCallback() {
        @Override
        public void onError(String code, String errorMsg) {
            if (code.equals("1099")) {
                sendJs(getWebView(WzActivity.this), "removePayToken", errorMsg);
            }
        }

        @Override
        public void onSuccess() {

        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the system recreates this activity from saved state, the code does not rebuild the
        // page in place. It launches the app's launcher intent with CLEAR_TOP and NEW_TASK, and
        // finishAffinity closes this task's activities.
        if (savedInstanceState != null) {
            Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finishAffinity();
        }
    }

    /**
     * Bound to the main looper, so the delayed retries that locationListener posts run on the UI
     * thread. Runnables posted with postDelayed are dispatched directly and do not pass through
     * handleMessage, so only real messages clear isLocating.
     */
    public static final Handler locationHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            isLocating = false;
        }
    };

    /**
     * Returns its argument so the assignment can be used inside an expression.
     */
    public static boolean setLocating(boolean locating) {
        isLocating = locating;
        return locating;
    }

    /**
     * Reverse-geocodes the current fix through the backend. It assumes location was set just
     * before, as locationListener does. Success and failure both end in sendLocationTo, so the
     * page always gets one "location" call once the request completes; on success, a non-empty
     * address first replaces the fix's poiName.
     */
    public final void requestAddress() {
        HashMap<String, String> params = new HashMap<>();
        params.put("lat", String.valueOf(location.getLatitude()));
        params.put("lng", String.valueOf(location.getLongitude()));

        ApiClient.getInstance().post("third/gaode/getNameByGaoDeLatLon", params, new UploadCallback<AMapModel>() {
            @Override
            public void onFailure(String errorCode, String errorMsg) {
                sendLocationTo(WzActivity.this, getLocation(WzActivity.this));
            }

            @Override
            public void onSuccess(AMapModel result) {
                if (!TextUtils.isEmpty(result.address)) {
                    getLocation(WzActivity.this).setPoiName(result.address);
                }
                sendLocationTo(WzActivity.this, getLocation(WzActivity.this));
            }

            // The anonymous TypeReference subclass keeps the full generic type
            // BaseModel<AMapModel>, which lets the client deserialize the wrapper together with
            // its payload.
            @Override
            public Type getType() {
                return new TypeReference<BaseModel<AMapModel>>() {
                }.getType();
            }
        });
    }

    public static int getLocateCount(WzActivity activity) {
        return activity.locateCount;
    }

    /**
     * Post-increment returns the old value: with locateCount at 0 this returns 0 and leaves the
     * field at 1.
     */
    public static int incrementLocateCount(WzActivity activity) {
        return activity.locateCount++;
    }

    public static AMapLocation setLocation(WzActivity activity, AMapLocation location) {
        activity.location = location;
        return location;
    }

    /**
     * Calls the superclass preparation that the tagged-photo path needs before takePhoto runs.
     */
    public static void handleAddTag(WzActivity activity) {
        activity.prepareTakePhoto();
    }

    public static String[] getCameraPermissions(WzActivity activity) {
        return activity.cameraPermissions;
    }

    public static int setLocateCount(WzActivity activity, int count) {
        activity.locateCount = count;
        return count;
    }

    public static AMapLocation getLocation(WzActivity activity) {
        return activity.location;
    }

    /**
     * Despite the name, this launches nothing: it runs checkLocationPermissions, and the
     * "openLocation" message uses it.
     */
    public static void start(WzActivity activity) {
        activity.checkLocationPermissions();
    }

    public static JsBean setJsBean(WzActivity activity, JsBean jsBean) {
        activity.jsBean = jsBean;
        return jsBean;
    }

    public static JsBean getJsBean(WzActivity activity) {
        return activity.jsBean;
    }

    @Override
    public void onResume() {
        // The lock is reapplied on every resume and before super.onResume, so the page always
        // returns in portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onResume();
    }

    public static Gson getGson(WzActivity activity) {
        return activity.gson;
    }

    public int defaultRequestCode = 200;

    @Override
    public void onTakePhotoReset() {

        super.onTakePhotoReset();
    }

    /**
     * APP_INSTALL success re-runs the handler registered for "appDownloadUrl" with the current
     * jsBean. QR_CODE success with data sends the scanned text to the page.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RequestCodes.APP_INSTALL && resultCode == Activity.RESULT_OK) {
            JsHandler jsHandler = JsHandlerRegistry.findFor("appDownloadUrl");
            if (jsHandler != null) {
                jsHandler.handle(webView, jsBean);
            }
        } else if (requestCode == RequestCodes.QR_CODE && resultCode == Activity.RESULT_OK && data != null) {
            try {
                String deviceId = data.getStringExtra(RequestCodes.QR_CODE_RESULT_EXTRA);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("qrcode", deviceId);
                callJs(webView, "scanQrcodeResult", jsonObject);
            } catch (JSONException e) {
                // The key is a literal, so put cannot fail on a null key. Any JSONException would
                // surface as a crash instead of being dropped.
                throw new RuntimeException(e);
            }
        }

        // Every result is forwarded to chromeClient after the branches above, whatever the request
        // code, so results of requests it started reach it as well.
        chromeClient.onResult(requestCode, resultCode, data);

    }

    @Override
    public void onBackPressed() {
        // Back first walks the WebView history. The activity finishes only at the history root.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            ActivityStack.size(this);
            finish();
        }
    }

    @Override
    public void onDestroy() {
        // The client is destroyed before super.onDestroy so AMap stops delivering fixes to
        // locationListener once the activity is gone.
        if (locationClient != null) locationClient.onDestroy();
        super.onDestroy();
    }

    /**
     * Reports three booleans to the page as "setPrivilege". Location counts as open only when both
     * location permissions are granted and device location is enabled, and photo access needs
     * every entry in photoPermissions. The object is created before any put, so a failure still
     * sends whatever was filled in.
     */
    public final void sendPrivilege() {
        JSONObject result = null;
        try {
            result = new JSONObject();
            result.put("isOpenLocation",
                    AndPermission.hasPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) &&
                            AndPermission.hasPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) &&
                            MapNavigator.isLocationEnabled(this));
            result.put("isOpenCamera", AndPermission.hasPermission(this, Manifest.permission.CAMERA));
            result.put("isOpenPhoto", AndPermission.hasPermission(this, photoPermissions));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callJs(webView, "setPrivilege", result);
    }

    /**
     * The device location switch is checked before permissions: if it is off, settings open even
     * when permissions are also missing. Otherwise both permissions are requested with
     * RequestCodes.LOCATION, and the grant continues in permissionListener.onSucceed, which starts
     * locating.
     */
    public final void checkLocationPermissions() {
        if (AndPermission.hasPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) &&
                AndPermission.hasPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) &&
                MapNavigator.isLocationEnabled(this)) {
            startAMapLocation();
        } else {
            if (!MapNavigator.isLocationEnabled(this)) {
                PermissionHelper.openSettings(this);
            } else if (!AndPermission.hasPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                    || !AndPermission.hasPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                AndPermission.with(this)
                        .requestCode(RequestCodes.LOCATION)
                        .permission(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                        .send();
            }
        }
    }

    /**
     * Resumes the flow that asked for permission, chosen by request code. Camera-based flows
     * recheck the whole cameraPermissions set before launching, because a grant may cover only
     * part of it; codes 3000, 3001 and 3002 all just report privileges again.
     */
    public final PermissionListener permissionListener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
            if (requestCode == RequestCodes.LOCATION) {
                startAMapLocation();
            } else if (requestCode == RequestCodes.CAMERA) {
                if (AndPermission.hasPermission(WzActivity.this, getCameraPermissions(WzActivity.this))) {
                    openCamera("拍摄");
                }
            } else if (requestCode == 3000 || requestCode == 3001 || requestCode == 3002) {
                sendPrivilege();
            } else if (requestCode == RequestCodes.SCAN_OIL_PIC) {
                if (AndPermission.hasPermission(WzActivity.this, getCameraPermissions(WzActivity.this))) {
                    ScanOilPicActivity.start(
                            WzActivity.this,
                            getJsBean(WzActivity.this).orderPrice,
                            getJsBean(WzActivity.this).oilLiter,
                            getJsBean(WzActivity.this).uploadTimes,
                            getJsBean(WzActivity.this).oilTypeStr,
                            getJsBean(WzActivity.this).unitPrice,
                            getJsBean(WzActivity.this).requestData
                    );
                }
            } else if (requestCode == RequestCodes.SCAN_DASH_BOARD) {
                if (AndPermission.hasPermission(WzActivity.this, getCameraPermissions(WzActivity.this))) {
                    ScanDashBoardActivity.start(WzActivity.this);
                }
            } else if (requestCode == RequestCodes.SCAN_PLATE_NUMBER) {
                if (AndPermission.hasPermission(WzActivity.this, getCameraPermissions(WzActivity.this))) {
                    ScanPlateNumberActivity.start(
                            WzActivity.this,
                            getJsBean(WzActivity.this).plateNumber,
                            getJsBean(WzActivity.this).uploadTimes,
                            getJsBean(WzActivity.this).requestData
                    );
                }
            } else if (requestCode == RequestCodes.CAPITAL_APPLY) {
                // No message has been stored yet, so there is no value to apply with.
                if (jsBean == null) return;
                CapitalTools.getInstance().capitalApply(WzActivity.this, jsBean.value, new OnRbFrCallback() {
                    @Override
                    public void onError(String code, String message) {

                    }

                    @Override
                    public void onSuccess() {

                    }
                });
            }
        }

        @Override
        public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
            // A plain denial is silent toward the page. Settings open only when AndPermission
            // reports a permanently denied permission.
            if (AndPermission.hasAlwaysDeniedPermission(WzActivity.this, deniedPermissions)) {
                PermissionHelper.openSettings(WzActivity.this);
            }
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Without this forwarding, AndPermission never calls permissionListener and no granted
        // flow resumes.
        AndPermission.onRequestPermissionsResult(requestCode, permissions, grantResults, permissionListener);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setScanDashBoardEvent(ScanDashBoardEvent event) {
        Logger.log("ScanDashBoardEvent : " + gson.toJson(event));
        if (event == null) {
            return;
        }
        try {
            // The event goes through Gson into a string and then into an org.json object, so the
            // bridge receives a structured object instead of a raw string.
            JSONObject jsonObject = new JSONObject(gson.toJson(event));
            callJs(webView, "scanDashBoardData", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setScanOilPicEvent(ScanOilPicEvent event) {
        Logger.log("onScanOilPicEvent : " + gson.toJson(event));
        if (event == null) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(gson.toJson(event));
            callJs(webView, "scanOilPicData", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setScanPlateNumEvent(ScanPlateNumEvent event) {
        Logger.log("setScanPlateNumEvent : " + gson.toJson(event));
        if (event == null) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(gson.toJson(event));
            callJs(webView, "scanPlateNumData", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setUpdateEvent(UpdateEvent event) {
        if (event != null && event.getUploadBean() != null) {
            try {
                // Only the event's uploadBean is sent, as "imageURL"; events without one are
                // ignored.
                JSONObject jsonObject = new JSONObject(gson.toJson(event.uploadBean));
                callJs(webView, "imageURL", jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setUpdateFinishEvent(UpdateFinishEvent event) {
        // Restarts this screen in a fresh task that reuses the original token. CLEAR_TASK drops
        // the old stack, and overridePendingTransition(0, 0) hides the swap.
        startActivity(new Intent(this, WzActivity.class)
                .putExtra("key_token", getIntent().getStringExtra("key_token"))
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        overridePendingTransition(0, 0);
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setUploadFileEvent(UploadFileFailEvent event) {
        // Any upload failure event sends "loginBack" to the page with an empty argument.
        callJsNoArg(webView, "loginBack");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void wxPaySuccess(WxPaySuccessEvent event) {
        callJsNoArg(webView, "wxPaySuccess");
    }

    public AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(@NonNull AMapLocation aMapLocation) {
            // Fixes that arrive while the activity is finishing are dropped, so nothing is sent to
            // a page that is closing.
            if (isFinishing()) return;
            if (aMapLocation.getErrorCode() == 0) {
                Logger.log(String.format("定位类型 : %s，定位精度 : %s，定位次数 : %s",
                        aMapLocation.getLocationType(), aMapLocation.getAccuracy(), getLocateCount(WzActivity.this)));
                // 需要高精度时，精度不足则延迟重新定位，最多重试 3 次
                if (getJsBean(WzActivity.this).isHighAccuracy && aMapLocation.getAccuracy() > 500 && getLocateCount(WzActivity.this) < 3) {
                    // Example: with isHighAccuracy set and 800 m accuracy, counts 0, 1 and 2 each
                    // schedule another attempt 3200 ms later. The fourth weak fix sees count 3 and
                    // is accepted. Fixes at 500 m or better are accepted immediately.
                    getLocationHandler().postDelayed(() -> startAMapLocation(), 3200);
                    incrementLocateCount(WzActivity.this);
                    return;
                }
                // The accepted path resets the retry count and clears isHighAccuracy on the
                // current message, so a later locate for the same message does not retry. The fix
                // is stored before photo options are built, because createTakePhotoOptions reads
                // it.
                setLocateCount(WzActivity.this, 0);
                getJsBean(WzActivity.this).isHighAccuracy = false;
                setLocation(WzActivity.this, aMapLocation);
                if (getJsBean(WzActivity.this).isAddTag) {
                    handleAddTag(WzActivity.this);
                    // Tagged photos start here, not in the selectImage handler, so the watermark
                    // always has a fix to use.
                    takePhoto(RequestCodes.CAMERA);
                }
                // The page receives this fix only after reverse geocoding finishes, through
                // requestAddress.
                requestAddressFor(WzActivity.this);
            } else {
                // Any non-zero AMap error code reports "location" with null data.
                sendLocationTo(WzActivity.this, null);
            }
        }
    };

    public static void requestAddressFor(WzActivity activity) {
        activity.requestAddress();
    }

    public static void startLocation(WzActivity activity) {
        activity.startAMapLocation();
    }

    public static Handler getLocationHandler() {
        return locationHandler;
    }

    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    @Override
    public void initView() {

        // Full-screen handling is applied to the WebView before the URL is built and loaded.
        if (ScreenHelper.isFullScreen(this)) {
            ScreenHelper.setFullScreen(findViewById(R.id.web_view));
        }

        url = UrlHelper.buildUrl(this);
        String token = getIntent().getStringExtra("key_token");
        url = String.format("%s&userToken=%s&isSDK=1",url, token);

        webView = findViewById(R.id.web_view);
        // Settings and the chrome client are installed before loadUrl so the first load already
        // runs with JavaScript and DOM storage enabled.
        initWebSettings();
        chromeClient = new WzChromeClient(this);
        webView.setWebChromeClient(chromeClient);

        Logger.log(url);
        webView.loadUrl(url);

        // Every page-to-native call arrives here. A message without a "type" key throws
        // JSONException and is dropped by the catch at the end. "log" messages are only logged and
        // leave jsBean unchanged; every other message replaces jsBean before dispatch, so
        // asynchronous callbacks read the fields of this message.
        webView.registerHandler("getDataFormVue", new WVJBWebView.JsHandler<Object, Object>() {
            @Override
            public void handle(Object data, WVJBWebView.ResponseCallback<Object> callback) {
                try {
                    JSONObject jsonObj = new JSONObject(String.valueOf(data));
                    String key = jsonObj.getString("type");

                    if (key.equals("log")) {

                        Logger.log("H5 log -> " + jsonObj.opt("value"));
                        return;
                    }

                    JsBean jsBean = new Gson().fromJson(String.valueOf(data), JsBean.class);
                    setJsBean(WzActivity.this, jsBean);
                    Logger.log("H5 message -> " + getGson(WzActivity.this).toJson(getJsBean(WzActivity.this)));

                    if (key.equals("navigateBack")) {
                        String className = ActivityStack.topClassName(WzActivity.this);
                        int size = ActivityStack.size(WzActivity.this);
                        // When this screen's registered class name is on top of ActivityStack, it
                        // closes only if at least one other activity remains. For example, with
                        // size 1 it stays open; any other top class always finishes it.
                        if (activityClassName.equals(className)) {
                            if (size > 1) {
                                WzActivity.this.finish();
                            }
                        } else {
                            WzActivity.this.finish();
                        }
                        return;
                    }

                    if (key.equals("getPrivilege")) {
                        sendPrivilege();
                    } else if (key.equals("openWallet")) {
                        // Each wallet entry point passes the message's value field unchanged and
                        // shares payCallback.
                        RbPaySdk.getInstance().home(WzActivity.this, jsBean.value, payCallback);
                    } else if (key.equals("openBank")) {
                        RbPaySdk.getInstance().bankList(WzActivity.this, jsBean.value, payCallback);
                    } else if (key.equals("createPassword")) {
                        RbPaySdk.getInstance().createPwd(WzActivity.this, jsBean.value, payCallback);
                    } else if (key.equals("resetPassword")) {
                        RbPaySdk.getInstance().resetPwd(WzActivity.this, jsBean.value, payCallback);
                    } else if (key.equals("changePassword")) {
                        RbPaySdk.getInstance().changePwd(WzActivity.this, jsBean.value, payCallback);
                    } else if (key.equals("withoutPassword")) {
                        RbPaySdk.getInstance().withOutPwd(WzActivity.this, jsBean.value, payCallback);
                    } else if (key.equals("openBindBankCard")) {
                        RbPaySdk.getInstance().bindBankCard(WzActivity.this, jsBean.value, new OnRbPayCallback() {
                            @Override
                            public void onError(String code, String errorMsg) {
                                payCallback.onError(code, errorMsg);
                            }

                            @Override
                            public void onSuccess() {
                                sendJs(getWebView(WzActivity.this), "bindCardSuccess", "");
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                    } else if (key.equals("openPrivilege")) {
                        PermissionHelper.openPrivilegePage(WzActivity.this);
                    } else if (key.equals("getLocation")) {
                        // The flow always goes through a permission request with
                        // RequestCodes.LOCATION instead of checking first, and locating then
                        // starts from permissionListener.onSucceed.
                        AndPermission.with(WzActivity.this)
                                .requestCode(RequestCodes.LOCATION)
                                .permission(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                                .send();
                    } else if (key.equals("openLocation")) {
                        // Unlike "getLocation", this path opens system settings when device
                        // location is off.
                        start(WzActivity.this);
                    } else if (key.equals("walletPay")) {
                        RbPaySdk.getInstance().walletPay(WzActivity.this, jsBean.value, jsBean.orderNo, payCallback);
                    } else if (key.equals("reapalPay")) {
                        // 融宝键盘
                        if (keyBoardDialog != null) {
                            // Any earlier keyboard is dismissed and dropped before a new one is
                            // created, so keyBoardDialog refers to only one dialog at a time.
                            if (keyBoardDialog.isShowing()) {
                                keyBoardDialog.dismiss();
                            }
                            keyBoardDialog = null;
                        }
                        // The keyboard receives the whole raw message string, not jsBean.value.
                        keyBoardDialog = RbPaySdk.getInstance().keyBoardPay(WzActivity.this, String.valueOf(data), new OnRbPayCallback() {
                            @Override
                            public void onCancel() {
                                sendJs(getWebView(WzActivity.this), "closePay", "");
                            }

                            @Override
                            public void onError(String code, String errorMsg) {
                                // Only these five codes close the keyboard and send "closePay"
                                // through onCancel, and 1308 first sends "reapalSuccess". Other
                                // codes leave the dialog open with nothing sent to the page. The
                                // dismiss acts on the field as it is when the error arrives.
                                if (code.equals("3026") || code.equals("1344") || code.equals("1346")
                                        || code.equals("1422") || code.equals("1308")) {
                                    if (code.equals("1308")) {
                                        sendJsNoArg(getWebView(WzActivity.this), "reapalSuccess");
                                    }
                                    keyBoardDialog.dismiss();
                                    onCancel();
                                }
                            }

                            @Override
                            public void onSuccess() {
                                sendJsNoArg(getWebView(WzActivity.this), "reapalSuccess");
                            }
                        });
                    } else if (key.equals("wechatPay")) {
                        // Takes the payment value and url from the stored message, not from the
                        // raw data.
                        WechatPayHelper.pay(getJsBean(WzActivity.this).value, getJsBean(WzActivity.this).url);
                    } else if (key.equals("mapNavigation")) {
                        // The destination name is empty, and the stored message's coordinates are
                        // passed as strings.
                        new MapNavigator(WzActivity.this).navigate("", String.valueOf(getJsBean(WzActivity.this).location.lat),
                                String.valueOf(getJsBean(WzActivity.this).location.lng));
                    } else if (key.equals("selectImage")) {
                        // The token is saved before capture. With isAddTag, a location fix comes
                        // first and locationListener starts the photo; without it, capture starts
                        // right away under RequestCodes.CAMERA.
                        TokenStore.save(jsBean.token);
                        if (jsBean.isAddTag) {
                            if (AndPermission.hasPermission(WzActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) &&
                                    AndPermission.hasPermission(WzActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                                startAMapLocation();
                            } else {
                                AndPermission.with(WzActivity.this)
                                        .requestCode(RequestCodes.LOCATION)
                                        .permission(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                                        .send();
                            }
                        } else {
                            takePhoto(RequestCodes.CAMERA);
                        }
                    } else if (key.equals("phoneCall")) {
                        // An empty number is ignored rather than opening the dialer.
                        if (!TextUtils.isEmpty(getJsBean(WzActivity.this).value)) {
                            PhoneDialer.getInstance().dial(WzActivity.this, getJsBean(WzActivity.this).value);
                        }
                    } else if (key.equals("scanOilPic")) {
                        // Each scan flow saves the token, then either launches at once when all
                        // camera permissions are held, or requests them under its own code so
                        // permissionListener can launch the same screen with the same fields.
                        TokenStore.save(jsBean.token);
                        if (AndPermission.hasPermission(WzActivity.this, getCameraPermissions(WzActivity.this))) {
                            ScanOilPicActivity.start(
                                    WzActivity.this,
                                    getJsBean(WzActivity.this).orderPrice,
                                    getJsBean(WzActivity.this).oilLiter,
                                    getJsBean(WzActivity.this).uploadTimes,
                                    getJsBean(WzActivity.this).oilTypeStr,
                                    getJsBean(WzActivity.this).unitPrice,
                                    getJsBean(WzActivity.this).requestData
                            );
                        } else {
                            AndPermission.with(WzActivity.this)
                                    .requestCode(RequestCodes.SCAN_OIL_PIC)
                                    .permission(getCameraPermissions(WzActivity.this))
                                    .send();
                        }
                    } else if (key.equals("scanDashBoardPic")) {
                        TokenStore.save(jsBean.token);
                        if (AndPermission.hasPermission(WzActivity.this, getCameraPermissions(WzActivity.this))) {
                            ScanDashBoardActivity.start(WzActivity.this);
                        } else {
                            AndPermission.with(WzActivity.this)
                                    .requestCode(RequestCodes.SCAN_DASH_BOARD)
                                    .permission(getCameraPermissions(WzActivity.this))
                                    .send();
                        }
                    } else if (key.equals("scanPlateNumber")) {
                        TokenStore.save(jsBean.token);
                        if (AndPermission.hasPermission(WzActivity.this, getCameraPermissions(WzActivity.this))) {
                            ScanPlateNumberActivity.start(
                                    WzActivity.this,
                                    getJsBean(WzActivity.this).plateNumber,
                                    getJsBean(WzActivity.this).uploadTimes,
                                    getJsBean(WzActivity.this).requestData
                            );
                        } else {
                            AndPermission.with(WzActivity.this)
                                    .requestCode(RequestCodes.SCAN_PLATE_NUMBER)
                                    .permission(getCameraPermissions(WzActivity.this))
                                    .send();
                        }
                    } else if (key.equals("capitalApply")) {
                        // Same pattern as the scan flows. The denied-then-granted path continues
                        // under RequestCodes.CAPITAL_APPLY in permissionListener.
                        if (AndPermission.hasPermission(WzActivity.this, getCameraPermissions(WzActivity.this))) {
                            CapitalTools.getInstance().capitalApply(WzActivity.this, getJsBean(WzActivity.this).value, new OnRbFrCallback() {
                                @Override
                                public void onError(String code, String message) {

                                }

                                @Override
                                public void onSuccess() {

                                }
                            });
                        } else {
                            AndPermission.with(WzActivity.this)
                                    .requestCode(RequestCodes.CAPITAL_APPLY)
                                    .permission(getCameraPermissions(WzActivity.this))
                                    .send();
                        }
                    } else if (key.equals("capitalBill")) {
                        // The bill view also receives the message's reapalToken alongside its
                        // value.
                        CapitalTools.getInstance().capitalBill(WzActivity.this, getJsBean(WzActivity.this).value, getJsBean(WzActivity.this).reapalToken);
                    } else if (key.equals("capitalBingCard")) { // 绑定银行卡
                        CapitalTools.getInstance().capitalBingCard(WzActivity.this, getJsBean(WzActivity.this).value, new OnRbFrCallback() {
                            @Override
                            public void onError(String code, String message) {

                            }

                            @Override
                            public void onSuccess() {

                            }
                        });
                    } else if (key.equals("capitalPay")) {
                        // Payment uses capitalToken with value and orderNo. Cancelling tells the
                        // page "closePay", success sends "reapalSuccess", and errors send nothing.
                        CapitalTools.getInstance().payment(WzActivity.this, getJsBean(WzActivity.this).capitalToken, getJsBean(WzActivity.this).value, getJsBean(WzActivity.this).orderNo, new OnRbFrCallback() {
                            @Override
                            public void onCancel() {
                                super.onCancel();
                                sendJs(getWebView(WzActivity.this), "closePay", "");
                            }

                            @Override
                            public void onError(String code, String message) {

                            }

                            @Override
                            public void onSuccess() {
                                sendJsNoArg(getWebView(WzActivity.this), "reapalSuccess");
                            }
                        });
                    } else if (key.equals("roadRescue")) {
                        // Opens the message's link and title in MiniWebActivity.
                        MiniWebActivity.launch(WzActivity.this, getJsBean(WzActivity.this).link, getJsBean(WzActivity.this).title);
                    } else if (key.equals("scanQrcode")) {
                        // The scanned text returns through onActivityResult under
                        // RequestCodes.QR_CODE as "scanQrcodeResult".
                        QRCodeScanActivity.startScan(WzActivity.this);
                    } else if (key.equals("clearHistory")) {
                        getWebView(WzActivity.this).clearHistory();
                    } else {
                        // Any unmatched type goes to JsHandlerRegistry; a type with no registered
                        // handler is silently ignored.
                        JsHandler jsHandler = JsHandlerRegistry.findFor(key);
                        if (jsHandler != null) {
                            jsHandler.handle(getWebView(WzActivity.this), getJsBean(WzActivity.this));
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });


        // Every override only calls super. Returning false from shouldOverrideUrlLoading keeps
        // every navigation inside this WebView.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

                return false;
            }
        });

        // 调用监听器，通知 WebView 创建完成
        WzSdkListener wzSdkListener = WzSdk.getWzSdkListener();
        // The SDK host is told about the WebView only after the bridge handler and clients are
        // installed.
        if (wzSdkListener != null) {
            wzSdkListener.onWebViewCreated(this, webView);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.sdk_activity_wz_main;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touch events that no view consumes are reported as unhandled at the activity level.
        return false;
    }

    public final void initWebSettings() {
        WebSettings webSettings = this.webView.getSettings();
        // JavaScript and DOM storage must be on for the bridge and the H5 page to work.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        //加载图片
        webSettings.setLoadsImagesAutomatically(true);
        // Fixes text scaling at 100 percent for page content.
        webSettings.setTextZoom(100);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);

        // 非正式环境下允许调试 WebView
        WebView.setWebContentsDebuggingEnabled(WzSdk.getEnv() != SdkEnv.RELEASE);

        try {
            // 通过反射关闭 file URL 的跨域访问
            Method setAllowUniversalAccessFromFileURLs = webView.getSettings().getClass().getMethod("setAllowUniversalAccessFromFileURLs", new Class[]{Boolean.TYPE});
            if (setAllowUniversalAccessFromFileURLs != null) {
                setAllowUniversalAccessFromFileURLs.invoke(webView.getSettings(), false);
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
    }

    public static WVJBWebView getWebView(WzActivity activity) {
        return activity.webView;
    }

    /**
     * Every native-to-page call funnels through here and logs both the handler name and the page's
     * reply. data may be a JSONObject, a string, or null, as sendLocation sends on failure.
     */
    public static void callJs(WVJBWebView webView, String method, Object data) {
        Logger.log(String.format("webView call -> %s", method));
        webView.callHandler(method, data, response -> {
            Logger.log(String.format("H5 callback <- %s", response));
        });
    }

    public static void callJsNoArg(WVJBWebView webView, String method) {
        // Sends an empty string, not null, as the argument.
        callJs(webView, method, "");
    }

    /**
     * Alias of callJs; the sendJs and sendJsNoArg forms behave exactly like the callJs ones.
     */
    public static void sendJs(WVJBWebView webView, String method, Object data) {
        callJs(webView, method, data);
    }

    public static void sendJsNoArg(WVJBWebView webView, String method) {
        callJsNoArg(webView, method);
    }

    public static void sendPrivilegeOf(WzActivity activity) {
        activity.sendPrivilege();
    }

    public static void sendLocationTo(WzActivity activity, AMapLocation location) {
        activity.sendLocation(location);
    }

    @Override
    public TakePhotoOptions createTakePhotoOptions() {

        WaterMarkInfo waterMarkInfo = null;
        // A watermark is built only once a fix exists, so photos taken before any successful
        // locate carry no location tag.
        if (location != null) {
            String latitude = MapNavigator.formatCoordinate(location.getLatitude());
            String longitude = MapNavigator.formatCoordinate(location.getLongitude());
            String address = "";

            // When province and city read the same, the province is left out to avoid repeating
            // it. For example, province "X", city "X", district "Y", street "Z" and number "1"
            // give "XYZ1" instead of "XXYZ1".
            if (location.getProvince().equals(location.getCity())) {
                address = location.getCity()
                        + location.getDistrict()
                        + location.getStreet()
                        + location.getStreetNum();
            } else {
                address = location.getProvince()
                        + location.getCity()
                        + location.getDistrict()
                        + location.getStreet()
                        + location.getStreetNum();
            }
            waterMarkInfo = new WaterMarkInfo(latitude, longitude, address);
        }

        // Tagging, watermark and hint come from the current jsBean and fall back to off or null
        // when no message exists. The max file size is 1024 outside RELEASE and 2048 in RELEASE.
        return new TakePhotoOptions(false, false)
                .setSize(1000, 1000)
                .setMaxFileSize(WzSdk.getEnv() != SdkEnv.RELEASE ? 1024 : 2048)
                .setFrontImage(R.mipmap.img_camera_front)
                .setAddTag(jsBean == null ? false : jsBean.isAddTag, waterMarkInfo)
                .setWaterMark(jsBean == null ? false : jsBean.isWaterMark)
                .setHint(jsBean != null && jsBean.hintData != null ? jsBean.hintData.name : null,
                        jsBean != null && jsBean.hintData != null ? jsBean.hintData.image : null)
                .setCrop(false);
    }

    /**
     * A null location still produces a "location" call with null data, which is how every failure
     * path tells the page that locating ended.
     */
    public final void sendLocation(AMapLocation location) {
        JSONObject result = null;
        if (location != null) {
            try {
                result = new JSONObject();
                result.put("lat", MapNavigator.formatCoordinate(location.getLatitude()));
                result.put("lng", MapNavigator.formatCoordinate(location.getLongitude()));
                result.put("poiName", location.getPoiName());
                result.put("type", location.getLocationType());
                result.put("accuracy", location.getAccuracy());

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        callJs(webView, "location", result);
    }

    /**
     * There are three outcomes: missing permission or device location switched off each report
     * null. Otherwise a fresh single-shot client starts in high-accuracy mode, and
     * onceLocationLatest follows the message's isHighAccuracy flag. If no message exists yet,
     * reading jsBean throws inside the try, which is caught and reported as a null location.
     */
    public final void startAMapLocation() {
        Logger.log("开始定位");
        if (!AndPermission.hasPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) || !AndPermission.hasPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            sendLocation(null);
        } else if (MapNavigator.isLocationEnabled(this)) {
            try {
                if (locationClient != null) locationClient.onDestroy();
                locationClient = new AMapLocationClient(this);
                locationClient.setLocationListener(locationListener);
                AMapLocationClientOption clientOption = new AMapLocationClientOption();
                clientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
                clientOption.setOnceLocation(true);
                Logger.log(String.format("定位精度 isHighAccuracy : %s", jsBean.isHighAccuracy));
                clientOption.setOnceLocationLatest(jsBean.isHighAccuracy);
                locationClient.setLocationOption(clientOption);
                locationClient.startLocation();
            } catch (Exception e) {
                Logger.log("高德 AMapLocationClient 初始化失败");
                sendLocation(null);
            }
        } else {
            sendLocation(null);
        }
    }

    /**
     * Clears the superclass photo state and then asks for camera permission under the given code;
     * the superclass drives capture from there.
     */
    public void takePhoto(int requestCode) {
        createTakePhotoOptions();
        super.onTakePhotoReset();
        requestCameraPermission(requestCode);
    }
}
