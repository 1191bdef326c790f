/*
 * Tests the CapitalTools pages that open in RbFrWebViewActivity, the FrWVJBWebView bridge, the
 * FileChooserChromeClient behind the page's file input, and the RbPaySdk keyboard dialog. setUp
 * clears the FileProvider roots kept by Page, selects the test host with CapitalTools.init(true)
 * and builds a host Activity that launches each page. Each test opens a page, reads the loaded url
 * or sends it a message, and checks the callback outcomes, whether the page finishes, and any
 * toast, permission request or started intent.
 */
package fr.velrilio.rhhlface.frReapalLib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.KeyEvent;
import android.webkit.WebChromeClient;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.lorlavel.reapalLib.OnRbPayCallback;
import cn.lorlavel.reapalLib.RbPaySdk;
import cn.lorlavel.reapalLib.ui.PayKeyBoardDialog;
import fr.velrilio.rhhlface.frReapalLib.components.FrWVJBWebView;
import fr.velrilio.rhhlface.frReapalLib.ui.RbFrWebViewActivity;
import testsupport.Page;
import webhelper.FileChooserChromeClient;
import webhelper.PermissionHelper;

@RunWith(RobolectricTestRunner.class)
public class ReapalLibTest {
    private static final String HOST = "https://test-sdk.capital.example:8443";
    private Activity host;
    /**
     * Filled by the callback with "success", "error <code> <message>" or "cancel", in call order.
     */
    private final List<String> outcomes = new ArrayList<>();
    private final OnRbPayCallback callback = new OnRbPayCallback() {
        @Override
        public void onSuccess() {
            outcomes.add("success");
        }

        @Override
        public void onError(String code, String message) {
            outcomes.add("error " + code + " " + message);
        }

        @Override
        public void onCancel() {
            outcomes.add("cancel");
        }
    };

    @Before
    public void setUp() throws Exception {
        // FileProvider roots are cleared before init and before any page is built.
        Page.forgetFileProviderRoots();
        CapitalTools.init(true);
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Consumes the host's next started intent and fails unless it targets RbFrWebViewActivity.
     */
    private RbFrWebViewActivity opened() {
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(RbFrWebViewActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(RbFrWebViewActivity.class, intent).setup().get();
    }

    private static String loaded(RbFrWebViewActivity page) {
        return shadowOf((FrWVJBWebView) page.findViewById(fc.rhhlface.faceReapalLib.R.id.web_view)).getLastLoadedUrl();
    }

    @Test
    public void capitalPagesOpenOnTheirUrl() {
        CapitalTools.getInstance().capitalApply(host, "tk", callback);
        // The query carries statusHeight=24, the token, needBlock=1 and reapalToken; capitalApply
        // gets no reapal token, so the text "null" appears.
        assertEquals(HOST + "/pages/capitalApply/applyAccount?statusHeight=24&token=tk&needBlock=1&reapalToken=null", loaded(opened()));
        CapitalTools.getInstance().capitalBill(host, "tk", "rt");
        assertEquals(HOST + "/pages/capitalBill/myQuota?statusHeight=24&token=tk&needBlock=1&reapalToken=rt", loaded(opened()));
        CapitalTools.getInstance().payment(host, "tk", "rt", "No1", callback);
        // payment adds orderNo to the same query.
        assertEquals(HOST + "/pages/capitalBill/payment?statusHeight=24&token=tk&needBlock=1&reapalToken=rt&orderNo=No1", loaded(opened()));
        // The host is read per call, so pages opened after init(false) use the other host.
        CapitalTools.init(false);
        CapitalTools.getInstance().capitalBingCard(host, "tk", callback);
        assertTrue(loaded(opened()).startsWith("https://sdk.capital.example/pages/capitalApply/addBank?"));
    }

    @Test
    public void thePagesMessagesReachTheCallback() throws Exception {
        // Each row holds the message, the expected outcome or null, and whether the page finishes;
        // a failure with code 4024 finishes, while 3001 keeps the page open.
        String[][] cases = {
                {"{\"type\":\"reapalSuccess\"}", "success", "true"},
                {"{\"type\":\"reapalFailed\",\"code\":\"4024\",\"errorStr\":\"超时\"}", "error 4024 超时", "true"},
                {"{\"type\":\"reapalFailed\",\"code\":\"3001\",\"errorStr\":\"余额不足\"}", "error 3001 余额不足", "false"},
                {"{\"type\":\"closePay\"}", "cancel", "true"},
                {"{\"type\":\"navigateBack\"}", null, "true"},
                {"{\"type\":\"other\"}", null, "false"},
        };
        for (String[] c : cases) {
            outcomes.clear();
            CapitalTools.getInstance().payment(host, "tk", "rt", "No1", callback);
            RbFrWebViewActivity page = opened();
            Page.message(page.findViewById(fc.rhhlface.faceReapalLib.R.id.web_view), c[0]);
            // The message is the assertion text, so a failure names its row.
            assertEquals(c[0], c[1] == null ? new ArrayList<>() : List.of(c[1]), outcomes);
            assertEquals(c[0], Boolean.parseBoolean(c[2]), page.isFinishing());
        }
    }

    @Test
    public void onlyTheBackKeyClosesThePage() {
        CapitalTools.getInstance().payment(host, "tk", "rt", "No1", callback);
        RbFrWebViewActivity page = opened();
        // Only KEYCODE_BACK finishes; the volume key leaves the page open.
        page.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(page.isFinishing());
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(page.isFinishing());
    }

    @Test
    public void aReplyGoesBackToThePageThroughTheBridge() throws Exception {
        CapitalTools.getInstance().capitalApply(host, "tk", callback);
        FrWVJBWebView webView = opened().findViewById(fc.rhhlface.faceReapalLib.R.id.web_view);
        webView.registerHandler("echo", (data, reply) -> reply.reply(data));
        Page.call(webView, "echo", "{\"a\":1}");
        // The reply is sent back as JavaScript calling _handleMessageFromJava with responseId
        // js_cb_1 and the echoed data.
        assertEquals("WebViewJavascriptBridge._handleMessageFromJava({\"responseId\":\"js_cb_1\",\"responseData\":{\"a\":1}})",
                shadowOf(webView).getLastEvaluatedJavascript());
    }

    @Test
    public void theFileInputGetsThePickedOrPhotographedFile() {
        // With every permission in PermissionHelper.PERMISSIONS granted, the chooser opens at once
        // with no permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionHelper.PERMISSIONS);
        CapitalTools.getInstance().capitalApply(host, "tk", callback);
        RbFrWebViewActivity page = opened();
        FileChooserChromeClient chooser = (FileChooserChromeClient) shadowOf((FrWVJBWebView) page.findViewById(
                fc.rhhlface.faceReapalLib.R.id.web_view)).getWebChromeClient();
        List<Uri[]> answers = new ArrayList<>();
        Uri picked = Uri.parse("content://media/external/images/1");

        // In four rounds, a result with data gives its uri, OK with no intent or an intent with no
        // data gives the camera uri of that round, and a cancel gives null.
        chooser.onShowFileChooser(null, answers::add, new Params());
        Intent asked = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, asked.getAction());
        page.onActivityResult(FileChooserChromeClient.REQUEST_FILE_CHOOSER, Activity.RESULT_OK, new Intent().setData(picked));
        chooser.onShowFileChooser(null, answers::add, new Params());
        // cameraUri is read right after each onShowFileChooser, because each round sets its own.
        Uri photographed = chooser.cameraUri;
        page.onActivityResult(FileChooserChromeClient.REQUEST_FILE_CHOOSER, Activity.RESULT_OK, null);
        chooser.onShowFileChooser(null, answers::add, new Params());
        page.onActivityResult(FileChooserChromeClient.REQUEST_FILE_CHOOSER, Activity.RESULT_CANCELED, null);
        chooser.onShowFileChooser(null, answers::add, new Params());
        Uri photographedWithAnIntent = chooser.cameraUri;
        page.onActivityResult(FileChooserChromeClient.REQUEST_FILE_CHOOSER, Activity.RESULT_OK, new Intent());

        assertArrayEquals(new Uri[]{picked}, answers.get(0));
        assertArrayEquals(new Uri[]{photographed}, answers.get(1));
        assertNull(answers.get(2));
        assertArrayEquals(new Uri[]{photographedWithAnIntent}, answers.get(3));
    }

    @Test
    public void aDeniedPermissionIsReported() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        CapitalTools.getInstance().capitalApply(host, "tk", callback);
        RbFrWebViewActivity page = opened();
        List<Uri[]> answers = new ArrayList<>();
        FileChooserChromeClient chooser = (FileChooserChromeClient) shadowOf((FrWVJBWebView) page.findViewById(
                fc.rhhlface.faceReapalLib.R.id.web_view)).getWebChromeClient();
        // With CAMERA denied, the page's callback is answered once straight away and the
        // permission is requested with code 600.
        chooser.onShowFileChooser(null, answers::add, new Params());
        assertEquals(1, answers.size());
        assertEquals(600, shadowOf(page).getLastRequestedPermission().requestCode);

        page.onRequestPermissionsResult(600, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        // A denied result for code 600 shows the settings toast.
        assertEquals("请在设置中开启相机和存储权限", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void closingThePayKeyboardReportsACancel() throws Exception {
        // The JSON names the pay type, token and order; a closePay message from the dialog's web
        // view reports a cancel and dismisses the dialog.
        PayKeyBoardDialog dialog = RbPaySdk.getInstance().keyBoardPay(host, "{\"type\":\"reapalPay\",\"value\":\"tk\",\"orderNo\":\"No3\"}", callback);
        Page.message(dialog.webView, "{\"type\":\"closePay\"}");
        assertEquals(List.of("cancel"), outcomes);
        assertFalse(dialog.isShowing());
    }

    public static class Params extends WebChromeClient.FileChooserParams {
        @Override
        public int getMode() {
            return MODE_OPEN;
        }

        @Override
        public String[] getAcceptTypes() {
            return new String[]{"image/*"};
        }

        @Override
        public boolean isCaptureEnabled() {
            return false;
        }

        @Override
        public CharSequence getTitle() {
            return null;
        }

        @Override
        public String getFilenameHint() {
            return null;
        }

        @Override
        public Intent createIntent() {
            return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        }
    }
}
