/*
 * Runs WzActivity under Robolectric against a local Backend and drives it as its page would.
 * Page.message feeds a JSON message into the web view, and Page.lastSent reads the last message
 * the screen sent back, checked by handler name. Before each test, launch initialises WzSdk,
 * launches the SDK from a plain host activity and builds WzActivity from the intent that launch
 * started. After each test, tearDown destroys the screen and stops the backend. Permissions,
 * location fixes, activity results and EventBus events are injected directly. Assertions then read
 * started intents, dialogs, toasts, and the backend's recorded requests and stored files.
 */
package cn.lorlavel.wzlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;

import com.amap.api.location.AMapLocation;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import callback.CallbackRegistry;
import cn.lorlavel.reapalLib.ui.PayKeyBoardDialog;
import cn.lorlavel.wzlibrary.model.ScanDashBoardEvent;
import cn.lorlavel.wzlibrary.model.ScanOilPicEvent;
import cn.lorlavel.wzlibrary.model.ScanPlateNumEvent;
import cn.lorlavel.wzlibrary.model.SdkEnv;
import cn.lorlavel.wzlibrary.model.UpdateFinishEvent;
import cn.lorlavel.wzlibrary.model.UploadFileFailEvent;
import cn.lorlavel.wzlibrary.model.WxPaySuccessEvent;
import cn.lorlavel.wzlibrary.ui.AbsTakePhotoActivity;
import cn.lorlavel.wzlibrary.ui.MiniWebActivity;
import cn.lorlavel.wzlibrary.ui.QRCodeScanActivity;
import cn.lorlavel.wzlibrary.ui.ScanOilPicActivity;
import cn.lorlavel.wzlibrary.ui.ScanPlateNumberActivity;
import cn.lorlavel.wzlibrary.view.WVJBWebView;
import fr.velrilio.rhhlface.frReapalLib.ui.RbFrWebViewActivity;
import standin.Backend;
import testsupport.Page;
import unnamed.Constants;
import unnamed.RequestCodes;
import unnamed.TokenStore;
import unnamed.WzChromeClient;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WzActivityTest {
    /**
     * Fine and coarse location, granted or answered together by the location tests.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * Camera and media-image permissions, granted by the photo, scan and file-input tests before
     * the screen asks for them.
     */
    private static final String[] CAMERA = {Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.CAMERA};
    /**
     * Each test gets its own folder. launch hands its uploads subfolder to Backend, and the photo
     * test looks up the stored upload there.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Backend backend;
    private ActivityController<WzActivity> controller;
    private WzActivity screen;
    private WVJBWebView webView;
    /**
     * Records each web view passed to the SDK listener; the first test expects exactly one entry,
     * the screen's own web view.
     */
    private final List<Object> created = new ArrayList<>();

    @Before
    public void launch() throws Exception {
        Page.forgetFileProviderRoots();
        // The first test expects the main page url on this same port.
        backend = new Backend(18086, folder.newFolder("uploads").toPath()).start();
        // Registered before launch, so the screen's onWebViewCreated call is recorded in created.
        WzSdk.setWzSdkListener((activity, view) -> created.add(view));
        WzSdk.init(RuntimeEnvironment.getApplication(), SdkEnv.DEBUG);
        WzSdk.setAMapKey("amap-key");
        WzSdk.initPrivacyAgree();
        // The host is a plain Activity: launch starts WzActivity from it, and the started intent
        // is taken back from the host's shadow.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The token passed here shows up as userToken in the main page url, both in the first test
        // and again after the restart test rebuilds the screen.
        WzSdk.launch(host, "user-tk");
        // The screen is built from the exact intent launch started, so it sees whatever launch put
        // in it.
        controller = Robolectric.buildActivity(WzActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        screen = controller.get();
        // Read once here; page, sent and most assertions all work on this web view.
        webView = screen.webView;
    }

    @After
    public void tearDown() {
        // Every test starts a new Backend on the same port, so each one must be stopped here.
        controller.destroy();
        backend.stop();
    }

    /**
     * Delivers json to the screen as if the page had sent it.
     */
    private void page(String json) throws Exception {
        Page.message(webView, json);
    }

    /**
     * Checks only the most recent message the screen sent. Call it right after the action that
     * sends, or an earlier message may be read instead; it fails if the handler name differs.
     */
    private JSONObject sent(String handlerName) throws Exception {
        JSONObject message = Page.lastSent(webView);
        assertEquals(handlerName, message.getString("handlerName"));
        return message;
    }

    /**
     * Grants on the application's shadow, so later permission checks by the screen find them held.
     */
    private void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    private ShadowActivity shadow() {
        return shadowOf(screen);
    }

    /**
     * Off, so that no test starts AMap's client (it would go to AMap's servers).
     */
    private void locationServiceOff() {
        LocationManager manager = (LocationManager) screen.getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
    }

    /**
     * The results array is left all zeros, so every entry equals
     * PackageManager.PERMISSION_GRANTED. Which permissions are really held is set separately
     * through grant.
     */
    private void answerPermissions(int requestCode, String[] permissions) {
        int[] results = new int[permissions.length];
        screen.onRequestPermissionsResult(requestCode, permissions, results);
    }

    /**
     * The main page loads with the debug base, statusHeight from UrlHelper.buildUrl, the launch
     * token and isSDK=1. The listener has seen the web view once, and universal access from file
     * URLs is off.
     */
    @Test
    public void theMainPageLoadsWithTheUsersTokenAndTheHostHearsOfIt() {
        assertEquals("http://127.0.0.1:18086/h5/index.html?statusHeight=24&userToken=user-tk&isSDK=1",
                shadowOf(webView).getLastLoadedUrl());
        assertEquals(List.of(webView), created);
        assertFalse(webView.getSettings().getAllowUniversalAccessFromFileURLs());
    }

    /**
     * A log message leaves jsBean null, clearHistory clears the web view's history, and
     * navigateBack finishes the screen.
     */
    @Test
    public void logClearHistoryAndNavigateBack() throws Exception {
        page("{\"type\":\"log\",\"value\":\"hello\"}");
        assertNull(screen.jsBean);
        page("{\"type\":\"clearHistory\"}");
        assertTrue(shadowOf(webView).wasClearHistoryCalled());
        page("{\"type\":\"navigateBack\"}");
        assertTrue(screen.isFinishing());
    }

    @Test
    public void privilegesAreReportedAndOpened() throws Exception {
        // Only the camera is granted, so the report must read camera on and both location and
        // photo off.
        grant(Manifest.permission.CAMERA);
        page("{\"type\":\"getPrivilege\"}");
        JSONObject privilege = sent("setPrivilege").getJSONObject("data");
        assertFalse(privilege.getBoolean("isOpenLocation"));
        assertTrue(privilege.getBoolean("isOpenCamera"));
        assertFalse(privilege.getBoolean("isOpenPhoto"));
        // openPrivilege opens this package's app details page in system settings.
        page("{\"type\":\"openPrivilege\"}");
        Intent settings = shadow().getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:cn.lorlavel.wzlibrary", settings.getDataString());
    }

    /**
     * A successful fix (error code 0) at one fixed point with a full address. Callers vary only
     * the accuracy, which decides whether high-accuracy mode retries.
     */
    private static AMapLocation fix(float accuracy) {
        AMapLocation location = new AMapLocation("gps");
        location.setErrorCode(0);
        location.setLatitude(31.2304);
        location.setLongitude(121.4737);
        location.setAccuracy(accuracy);
        location.setLocationType(1);
        location.setProvince("上海市");
        location.setCity("上海市");
        location.setDistrict("黄浦区");
        location.setStreet("南京东路");
        location.setNumber("1号");
        return location;
    }

    /**
     * The screen requests location under RequestCodes.LOCATION. A fix with accuracy 30 is then
     * handed straight to the listener, and the location reaches the page with the address the
     * backend supplied.
     */
    @Test
    public void aLocationGoesToThePageWithItsAddress() throws Exception {
        TokenStore.save("tk");
        // The backend answers the address lookup with this string, and the test expects it back as
        // poiName.
        backend.answers.setProperty("address", "上海市黄浦区南京东路1号");
        page("{\"type\":\"getLocation\"}");
        assertEquals(RequestCodes.LOCATION, shadow().getLastRequestedPermission().requestCode);
        screen.locationListener.onLocationChanged(fix(30));
        // The location message is sent only after the backend has replied, so the test polls for
        // it rather than reading at once.
        Page.await(() -> Page.sentTo(webView, "location"));
        JSONObject location = sent("location").getJSONObject("data");
        // Coordinates reach the page with six decimals (31.2304 becomes "31.230400"), while the
        // backend receives the plain "31.2304".
        assertEquals("31.230400", location.getString("lat"));
        assertEquals("121.473700", location.getString("lng"));
        assertEquals("上海市黄浦区南京东路1号", location.getString("poiName"));
        assertEquals(30.0, location.getDouble("accuracy"), 0);
        assertEquals("31.2304", backend.requests.get(0).get("lat"));

        // A fix with a nonzero error code yields a location message with null data.
        AMapLocation failed = new AMapLocation("gps");
        failed.setErrorCode(12);
        screen.locationListener.onLocationChanged(failed);
        assertTrue(sent("location").isNull("data"));
    }

    /**
     * Answering the location request before any permission is granted still gives the page null
     * data. Then, with the permissions held but both providers off, openLocation opens app details
     * settings.
     */
    @Test
    public void withoutPermissionOrLocationServiceThereIsNoLocation() throws Exception {
        page("{\"type\":\"getLocation\"}");
        answerPermissions(RequestCodes.LOCATION, LOCATION);
        assertTrue(sent("location").isNull("data"));

        grant(LOCATION);
        locationServiceOff();
        page("{\"type\":\"openLocation\"}");
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadow().getNextStartedActivity().getAction());
    }

    /**
     * With isHighAccuracy, poor fixes of 800 are retried. locateCount goes 1, 2, 3 and nothing
     * reaches the page. The fourth poor fix resets the count to 0 and turns high accuracy off.
     */
    @Test
    public void highAccuracyRetriesAPoorFixThreeTimes() throws Exception {
        page("{\"type\":\"getLocation\",\"isHighAccuracy\":true}");
        for (int retry = 1; retry <= 3; retry++) {
            screen.locationListener.onLocationChanged(fix(800));
            assertEquals(retry, screen.locateCount);
        }
        assertFalse(Page.sentTo(webView, "location"));
        screen.locationListener.onLocationChanged(fix(800));
        assertEquals(0, screen.locateCount);
        assertFalse(screen.jsBean.isHighAccuracy);
    }

    /**
     * selectImage starts the camera under REQUEST_TAKE_PHOTO, with its output in a content uri of
     * the SDK's file provider. Once the result returns, the photo is uploaded with the page's
     * token and its code and path are sent to imageURL.
     */
    @Test
    public void aPhotoFromTheCameraIsUploadedAndItsAddressGoesToThePage() throws Exception {
        grant(CAMERA);
        page("{\"type\":\"selectImage\",\"token\":\"tk\",\"isWaterMark\":true}");
        ShadowActivity.IntentForResult camera = shadow().getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(AbsTakePhotoActivity.REQUEST_TAKE_PHOTO, camera.requestCode);
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertTrue(output.toString().startsWith("content://cn.lorlavel.wzlibrary.wzsdk.fileprovider/pictures/"));
        // No camera app runs, so the test writes a 3000×2000 dark grey JPEG to the file the screen
        // expects the photo in.
        Page.jpeg(screen.photoFile, 3000, 2000, Color.DKGRAY);

        // Null data: the result carries no intent, and the photo is taken from photoFile.
        shadow().receiveResult(camera.intent, Activity.RESULT_OK, null);
        Page.await(() -> Page.sentTo(webView, "imageURL"));
        JSONObject uploaded = sent("imageURL").getJSONObject("data");
        String code = uploaded.getString("fileCode");
        // The path the page receives is /files/ followed by the same fileCode and .jpg.
        assertEquals("/files/" + code + ".jpg", uploaded.getString("filePath"));
        File stored = backend.folder.resolve(code + ".jpg").toFile();
        // The stored upload must be nonempty and at most 1024 × 1024 bytes, even though the source
        // is 3000×2000.
        assertTrue(stored.length() > 0 && stored.length() <= 1024 * 1024);
        // The upload carries the token from the selectImage message.
        assertEquals("tk", backend.requests.get(0).get("token"));
    }

    /**
     * With isAddTag and the location service off, the page first gets null location data and no
     * camera starts. Only after a fix with accuracy 20 does the camera start. The take-photo
     * options then carry the fix's address and addTag.
     */
    @Test
    public void aTaggedPhotoWaitsForTheLocation() throws Exception {
        grant(CAMERA);
        grant(LOCATION);
        locationServiceOff();
        page("{\"type\":\"selectImage\",\"token\":\"tk\",\"isAddTag\":true}");
        assertTrue(sent("location").isNull("data"));
        assertNull(shadow().getNextStartedActivity());
        screen.locationListener.onLocationChanged(fix(20));
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadow().getNextStartedActivityForResult().intent.getAction());
        assertEquals("上海市黄浦区南京东路1号", screen.createTakePhotoOptions().waterMarkInfo.address);
        assertTrue(screen.createTakePhotoOptions().addTag);
    }

    /**
     * phoneCall opens the dialer with the number filled in (ACTION_DIAL, nothing is called
     * directly). mapNavigation sends a geo uri whose point is both the centre and the query.
     */
    @Test
    public void callsAndMapsGoToTheirApps() throws Exception {
        page("{\"type\":\"phoneCall\",\"value\":\"95500\"}");
        Intent dial = shadow().getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:95500", dial.getDataString());
        page("{\"type\":\"mapNavigation\",\"location\":{\"lat\":31.2304,\"lng\":121.4737}}");
        Intent map = shadow().getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        assertTrue(map.getDataString().startsWith("geo:31.2304,121.4737?q=31.2304,121.4737"));
    }

    /**
     * scanOilPic saves the token to TokenStore and asks for the camera under SCAN_OIL_PIC.
     * ScanOilPicActivity starts only once that request is answered, with orderPrice and
     * uploadTimes as extras. With the camera by then granted, the plate and dashboard screens
     * start straight away.
     */
    @Test
    public void scanScreensStartOnceTheCameraIsAllowed() throws Exception {
        page("{\"type\":\"scanOilPic\",\"token\":\"tk\",\"orderPrice\":\"12345\",\"oilLiter\":\"50\",\"uploadTimes\":3,"
                + "\"oilTypeStr\":\"0#\",\"unitPrice\":\"750\",\"requestData\":\"{}\"}");
        assertEquals("tk", TokenStore.get());
        assertEquals(RequestCodes.SCAN_OIL_PIC, shadow().getLastRequestedPermission().requestCode);
        grant(CAMERA);
        answerPermissions(RequestCodes.SCAN_OIL_PIC, CAMERA);
        Intent oil = shadow().getNextStartedActivity();
        assertEquals(ScanOilPicActivity.class.getName(), oil.getComponent().getClassName());
        assertEquals("12345", oil.getStringExtra("key_orderPrice"));
        assertEquals(3, oil.getIntExtra("key_uploadTimes", 0));

        page("{\"type\":\"scanPlateNumber\",\"token\":\"tk\",\"plateNumber\":\"沪A12345\",\"uploadTimes\":2,\"requestData\":\"{}\"}");
        Intent plate = shadow().getNextStartedActivity();
        assertEquals(ScanPlateNumberActivity.class.getName(), plate.getComponent().getClassName());
        assertEquals("沪A12345", plate.getStringExtra("key_plateNumber"));
        page("{\"type\":\"scanDashBoardPic\",\"token\":\"tk\"}");
        // Only the end of the dashboard screen's class name is checked.
        assertTrue(shadow().getNextStartedActivity().getComponent().getClassName().endsWith("ScanDashBoardActivity"));
    }

    /**
     * The QR screen is started for result, and the text it returns under EXTRA_RESULT reaches the
     * page as data.qrcode in scanQrcodeResult.
     */
    @Test
    public void theQrCodeReachesThePage() throws Exception {
        page("{\"type\":\"scanQrcode\"}");
        ShadowActivity.IntentForResult scan = shadow().getNextStartedActivityForResult();
        assertEquals(QRCodeScanActivity.class.getName(), scan.intent.getComponent().getClassName());
        shadow().receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra(Constants.EXTRA_RESULT, "DEVICE-0042"));
        assertEquals("DEVICE-0042", sent("scanQrcodeResult").getJSONObject("data").getString("qrcode"));
    }

    /**
     * roadRescue passes the page's link and title to MiniWebActivity as the url and title extras.
     */
    @Test
    public void roadRescueOpensTheMiniWebScreen() throws Exception {
        page("{\"type\":\"roadRescue\",\"link\":\"https://rescue.example/\",\"title\":\"道路救援\"}");
        Intent rescue = shadow().getNextStartedActivity();
        assertEquals(MiniWebActivity.class.getName(), rescue.getComponent().getClassName());
        assertEquals("https://rescue.example/", rescue.getStringExtra("url"));
        assertEquals("道路救援", rescue.getStringExtra("title"));
    }

    /**
     * Reads key_web_url from the next started activity; each call consumes one started intent.
     */
    private String opened() {
        return shadow().getNextStartedActivity().getStringExtra("key_web_url");
    }

    /**
     * Each wallet message type must open its page path, and the type doubles as the assertion
     * message so a failure names it. Callbacks registered under those paths then report back:
     * success on checkBank sends bindCardSuccess, and an error on pay sends removePayToken with
     * the error message as data.
     */
    @Test
    public void walletPagesOpenAndReportToThePage() throws Exception {
        String[][] keys = {{"openWallet", "/pages/wallet/balance"}, {"openBank", "/pages/wallet/bankList"},
                {"createPassword", "/pages/wallet/createPassword"}, {"resetPassword", "/pages/wallet/resetPassword"},
                {"changePassword", "/pages/wallet/changePassword"}, {"withoutPassword", "/pages/wallet/withoutPassword"},
                {"walletPay", "/pages/wallet/pay"}, {"openBindBankCard", "/pages/wallet/checkBank"}};
        for (String[] key : keys) {
            page("{\"type\":\"" + key[0] + "\",\"value\":\"pay-tk\",\"orderNo\":\"No1\"}");
            assertEquals(key[0], key[1], opened());
        }
        // The callback is looked up by the same page path the screen opened.
        CallbackRegistry.callbacks.get("/pages/wallet/checkBank").onSuccess();
        assertEquals("bindCardSuccess", sent("bindCardSuccess").getString("handlerName"));
        CallbackRegistry.callbacks.get("/pages/wallet/pay").onError("1099", "令牌失效");
        assertEquals("令牌失效", sent("removePayToken").getString("data"));
    }

    /**
     * capitalBill carries reapalToken as key_reapal_token. capitalPay opens RbFrWebViewActivity
     * with the order number. Cancelling the payment page's callback sends closePay, and success
     * sends reapalSuccess.
     */
    @Test
    public void capitalPagesOpenAndReportToThePage() throws Exception {
        grant(CAMERA);
        page("{\"type\":\"capitalApply\",\"value\":\"cap-tk\"}");
        assertEquals("/pages/capitalApply/applyAccount", opened());
        page("{\"type\":\"capitalBill\",\"value\":\"cap-tk\",\"reapalToken\":\"rt\"}");
        Intent bill = shadow().getNextStartedActivity();
        assertEquals("rt", bill.getStringExtra("key_reapal_token"));
        page("{\"type\":\"capitalBingCard\",\"value\":\"cap-tk\"}");
        assertEquals("/pages/capitalApply/addBank", opened());
        page("{\"type\":\"capitalPay\",\"value\":\"rt\",\"capitalToken\":\"cap-tk\",\"orderNo\":\"No9\"}");
        Intent pay = shadow().getNextStartedActivity();
        assertEquals(RbFrWebViewActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("No9", pay.getStringExtra("key_order_no"));
        CallbackRegistry.callbacks.get("/pages/capitalBill/payment").onCancel();
        sent("closePay");
        CallbackRegistry.callbacks.get("/pages/capitalBill/payment").onSuccess();
        sent("reapalSuccess");
    }

    /**
     * reapalPay shows a PayKeyBoardDialog, the same one held in screen.keyBoardDialog. Its web
     * view loads the pay page with statusHeight=0, the token, needBlock=1 and the order number. A
     * reapalFailed message from that web view dismisses the dialog and the page gets closePay.
     */
    @Test
    public void reapalPayShowsThePayKeyboard() throws Exception {
        page("{\"type\":\"reapalPay\",\"value\":\"pay-tk\",\"orderNo\":\"No5\"}");
        PayKeyBoardDialog dialog = (PayKeyBoardDialog) ShadowDialog.getLatestDialog();
        assertSame(screen.keyBoardDialog, dialog);
        assertTrue(shadowOf(dialog.webView).getLastLoadedUrl().endsWith("/pages/wallet/pay?statusHeight=0&token=pay-tk&needBlock=1&orderNo=No5"));
        Page.message(dialog.webView, "{\"type\":\"reapalFailed\",\"code\":\"1308\"}");
        assertFalse(dialog.isShowing());
        sent("closePay");
    }

    /**
     * Only WechatPayHelper's not-installed branch is exercised: the toast appears and no request
     * is sent.
     */
    @Test
    public void weChatPayNeedsWeChat() throws Exception {
        page("{\"type\":\"wechatPay\",\"value\":\"gh_pay\",\"url\":\"pages/pay?order=1\"}");
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Without install permission, appDownloadUrl first opens the unknown-sources screen under
     * APP_INSTALL. Once installs are allowed and RESULT_OK returns, the download url opens with
     * ACTION_VIEW.
     */
    @Test
    public void anAppDownloadAsksToInstallFirst() throws Exception {
        page("{\"type\":\"appDownloadUrl\",\"url\":\"https://dl.example/app.apk\"}");
        ShadowActivity.IntentForResult asked = shadow().getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, asked.intent.getAction());
        assertEquals(RequestCodes.APP_INSTALL, asked.requestCode);
        shadowOf(screen.getPackageManager()).setCanRequestPackageInstalls(true);
        shadow().receiveResult(asked.intent, Activity.RESULT_OK, null);
        Intent download = shadow().getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("https://dl.example/app.apk", download.getDataString());
    }

    /**
     * Each event posted on the default EventBus reaches the page under its handler name. Each is
     * checked right after post, so delivery must finish before post returns.
     */
    @Test
    public void theSdksEventsReachThePage() throws Exception {
        ScanOilPicEvent oil = new ScanOilPicEvent("/files/a.jpg", "a");
        oil.imgCode = "x,a";
        EventBus.getDefault().post(oil);
        JSONObject data = sent("scanOilPicData").getJSONObject("data");
        assertEquals("/files/a.jpg", data.getString("filePath"));
        assertEquals("x,a", data.getString("imgCode"));
        EventBus.getDefault().post(new ScanDashBoardEvent("12345", "30", "/files/b.jpg", "b"));
        assertEquals("30", sent("scanDashBoardData").getJSONObject("data").getString("adblue"));
        EventBus.getDefault().post(new ScanPlateNumEvent("/files/c.jpg", "c"));
        assertEquals("c", sent("scanPlateNumData").getJSONObject("data").getString("fileCode"));
        EventBus.getDefault().post(new UploadFileFailEvent());
        sent("loginBack");
        EventBus.getDefault().post(new WxPaySuccessEvent());
        sent("wxPaySuccess");

        // UpdateFinishEvent restarts the screen: a new WzActivity intent with NEW_TASK and
        // CLEAR_TASK, while the old screen finishes. The rebuilt screen loads the page with the
        // same user token.
        EventBus.getDefault().post(new UpdateFinishEvent());
        Intent restart = shadow().getNextStartedActivity();
        assertEquals(WzActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());
        assertTrue(screen.isFinishing());
        // Destroyed here, since tearDown destroys only the first controller.
        ActivityController<WzActivity> restarted = Robolectric.buildActivity(WzActivity.class, restart).setup();
        assertTrue(shadowOf(restarted.get().webView).getLastLoadedUrl().endsWith("&userToken=user-tk&isSDK=1"));
        restarted.destroy();
    }

    /**
     * The web view's chrome client is the screen's WzChromeClient. The page's file input is
     * answered only for a result under REQUEST_FILE_CHOOSER; a result under any other request code
     * is ignored.
     */
    @Test
    public void thePagesFileInputGetsThePickedFile() {
        grant(CAMERA);
        List<Uri[]> answers = new ArrayList<>();
        WzChromeClient chooser = screen.chromeClient;
        assertSame(chooser, shadowOf(webView).getWebChromeClient());
        // answers::add acts as the page's ValueCallback and records each answer.
        chooser.onShowFileChooser(webView, answers::add, new fr.velrilio.rhhlface.frReapalLib.ReapalLibTest.Params());
        Uri picked = Uri.parse("content://media/external/images/7");
        // Another request code: WzChromeClient.onResult returns early, so nothing is answered yet.
        screen.onActivityResult(RequestCodes.CAMERA, Activity.RESULT_OK, new Intent().setData(picked));
        assertTrue(answers.isEmpty());
        // Matching code, RESULT_OK and a data uri, so the picked uri is delivered as a one-element
        // array.
        screen.onActivityResult(WzChromeClient.REQUEST_FILE_CHOOSER, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(picked, answers.get(0)[0]);
    }
}
