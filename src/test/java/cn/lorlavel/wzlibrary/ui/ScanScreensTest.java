/*
 * Robolectric tests that drive the oil-photo, dashboard and plate-number scan screens against a
 * local Backend on port 18086, which stores uploads in a temporary folder. Each test starts a
 * screen through its static start method from a plain host Activity and hands it a generated JPEG.
 * It then waits with Page.await until the backend has logged a request and the tip is shown, and
 * checks the tip, the views, the dialogs and the last event seen by Page.Events. The "pump",
 * "odo", "adblue" and "plate" entries in backend.answers are set before each upload and pick the
 * result the screen gets. setUp must init the SDK, start the backend, save a token and open the
 * event listener before any screen is built.
 */
package cn.lorlavel.wzlibrary.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.lorlavel.wzlibrary.R;
import cn.lorlavel.wzlibrary.WzSdk;
import cn.lorlavel.wzlibrary.model.ScanDashBoardEvent;
import cn.lorlavel.wzlibrary.model.ScanOilPicEvent;
import cn.lorlavel.wzlibrary.model.ScanPlateNumEvent;
import cn.lorlavel.wzlibrary.model.SdkEnv;
import cn.lorlavel.wzlibrary.model.UploadFileFailEvent;
import standin.Backend;
import testsupport.Page;
import unnamed.TokenStore;

/**
 * NATIVE graphics mode makes bitmap calls do real pixel work, so the JPEGs written by Page.jpeg
 * hold real image data.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanScreensTest {
    /**
     * Holds both the backend's upload folder and every generated photo; JUnit deletes it after
     * each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Backend backend;
    private Page.Events events;
    private Activity host;
    /**
     * Counts photo() calls and feeds the red channel, so two photos in one test differ in content
     * and get distinct codes, which the manual-review tests compare.
     */
    private int photos;

    @Before
    public void setUp() throws Exception {
        // The SDK is initialised in DEBUG before the backend or any screen exists.
        WzSdk.init(RuntimeEnvironment.getApplication(), SdkEnv.DEBUG);
        backend = new Backend(18086, folder.newFolder("uploads").toPath()).start();
        // Requests carry this token; aRefusedTokenEndsTheScreen clears it to make the backend
        // refuse the upload.
        TokenStore.save("tk");
        events = new Page.Events();
        // Every screen is launched from this host, and started() reads the intent it recorded.
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // The listener is closed before the backend stops, so late events from a stopping request
        // are not collected.
        events.close();
        backend.stop();
    }

    /**
     * getNextStartedActivity removes the intent it returns, so call this exactly once after each
     * start call, or the next call gets the wrong intent or null.
     */
    private <T extends Activity> T started(Class<T> screen) {
        return Robolectric.buildActivity(screen, shadowOf(host).getNextStartedActivity()).setup().get();
    }

    /**
     * A saved photo, as the camera leaves it; each one differs.
     */
    private Uri photo() throws Exception {
        // For example the third call writes a 200×100 JPEG of colour rgb(30, 90, 30).
        return Uri.fromFile(Page.jpeg(folder.newFile(), 200, 100, Color.rgb(10 * ++photos, 90, 30)));
    }

    /**
     * Returns null if no dialog has been shown and throws ClassCastException if the latest dialog
     * is not a CommonDialog.
     */
    private static CommonDialog dialog() {
        return (CommonDialog) ShadowDialog.getLatestDialog();
    }

    private static String message(CommonDialog dialog) {
        return ((TextView) dialog.findViewById(R.id.tv_dialog_message)).getText().toString();
    }

    private ScanOilPicActivity oilScreen(int uploadTimes) {
        // Arguments are the amount in cents "12345", the litres "50.00", uploadTimes, the oil
        // type, the unit price "750" and the order JSON whose fields the backend receives as
        // request parameters.
        ScanOilPicActivity.start(host, "12345", "50.00", uploadTimes, "0#柴油", "750", "{\"orderId\":\"A1\",\"stationId\":7}");
        return started(ScanOilPicActivity.class);
    }

    private void recognize(ScanOilPicActivity screen) throws Exception {
        // The request count is taken before the upload, so the wait needs a new request and not
        // one left from an earlier attempt.
        int before = backend.requests.size();
        screen.recognizePhoto(photo());
        // The isFinishing branch covers the refused-token path, where the screen ends without
        // showing a tip.
        Page.await(() -> backend.requests.size() > before && screen.scanTipText.getVisibility() == View.VISIBLE
                || screen.isFinishing());
    }

    @Test
    public void theOilScreenShowsTheOrderAndAPassingPhotoPostsItsEvent() throws Exception {
        ScanOilPicActivity screen = oilScreen(3);
        // Worked values: "12345" cents shows as "123.45", "50.00" joined to "0#柴油" gives
        // "50.000#柴油", and "750" shows as "7.50".
        assertEquals("123.45", screen.amountText.getText().toString());
        assertEquals("50.000#柴油", screen.literText.getText().toString());
        assertEquals("7.50", screen.unitPriceText.getText().toString());
        // Without a bound camera the flash does nothing.
        screen.flashLampLayout.performClick();
        assertFalse(screen.torchOn);

        // A "pump" answer of "0" gives a passing check and "1" a failing one.
        backend.answers.setProperty("pump", "0");
        recognize(screen);
        // The order JSON reaches the backend field by field, with the number 7 arriving as the
        // string "7".
        assertEquals("A1", backend.requests.get(0).get("orderId"));
        assertEquals("7", backend.requests.get(0).get("stationId"));
        assertEquals("数据校验成功，去下单支付", screen.scanTipText.getText().toString());
        // The event and the finish come only after a delay, which 500 ms of main-looper idling
        // covers.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        ScanOilPicEvent event = events.last(ScanOilPicEvent.class);
        assertEquals("/files/" + event.fileCode + ".jpg", event.filePath);
        // A pass on the first photo carries no imgCode list.
        assertNull(event.imgCode);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void failedOilChecksCountDownToManualReview() throws Exception {
        // With uploadTimes 2, the first failure offers a retake and the second goes to manual
        // review.
        ScanOilPicActivity screen = oilScreen(2);
        backend.answers.setProperty("pump", "1");
        recognize(screen);
        assertEquals("数据校验失败，重新拍照", screen.scanTipText.getText().toString());
        assertEquals(View.VISIBLE, screen.reTakeText.getVisibility());
        assertNull(ShadowDialog.getLatestDialog());

        screen.reTakeText.performClick();
        recognize(screen);
        // The second failure opens the review dialog, which quotes the amount 123.45.
        CommonDialog review = dialog();
        assertTrue(message(review).startsWith("本次交易系统自动核验未通过，将转入人工复核，请确认本次交易金额为123.45元"));
        review.findViewById(R.id.tv_dialog_positive).performClick();
        ScanOilPicEvent event = events.last(ScanOilPicEvent.class);
        // imgCode joins the codes of both uploads with a comma, and the last code equals fileCode;
        // the codes differ because photo() changed the pixels.
        String[] codes = event.imgCode.split(",");
        assertEquals(2, codes.length);
        assertNotEquals(codes[0], codes[1]);
        assertEquals(codes[1], event.fileCode);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void afterAFailureBackAsksFirst() throws Exception {
        ScanOilPicActivity screen = oilScreen(3);
        // Before any failure, back finishes at once.
        screen.onBackPressed();
        assertTrue(screen.isFinishing());

        ScanOilPicActivity failed = oilScreen(3);
        backend.answers.setProperty("pump", "1");
        recognize(failed);
        // After a failed check, back opens a dialog repeating the failure text instead of
        // finishing, and its positive button finishes.
        failed.onBackPressed();
        assertFalse(failed.isFinishing());
        assertEquals("数据校验失败，重新拍照", message(dialog()));
        dialog().findViewById(R.id.tv_dialog_positive).performClick();
        assertTrue(failed.isFinishing());
    }

    @Test
    public void aRefusedTokenEndsTheScreen() throws Exception {
        // Without a token the upload is refused, which posts UploadFileFailEvent and ends the oil
        // screen.
        TokenStore.save(null);
        ScanOilPicActivity screen = oilScreen(3);
        recognize(screen);
        assertTrue(events.last(UploadFileFailEvent.class) != null);
        assertTrue(screen.isFinishing());

        ScanDashBoardActivity.start(host);
        ScanDashBoardActivity dash = started(ScanDashBoardActivity.class);
        dash.uploadImage(photo());
        Page.await(dash::isFinishing);
        // Two events in all across the two refused uploads, one on each screen.
        assertEquals(2, events.posted.size());
    }

    /**
     * The wait here needs only the tip, not a new request count.
     */
    private ScanDashBoardActivity dashboardResult(String odo, String adblue) throws Exception {
        backend.answers.setProperty("odo", odo);
        backend.answers.setProperty("adblue", adblue);
        ScanDashBoardActivity.start(host);
        ScanDashBoardActivity screen = started(ScanDashBoardActivity.class);
        screen.uploadImage(photo());
        Page.await(() -> screen.scanTipText.getVisibility() == View.VISIBLE);
        return screen;
    }

    @Test
    public void aDashboardReadingIsConfirmedWithTheTypedValues() throws Exception {
        // The ODO reading 12345 fills and locks its field, while an adblue answer of "0" leaves
        // that field empty and editable.
        ScanDashBoardActivity screen = dashboardResult("12345", "0");
        assertEquals("识别成功，请核对数据", screen.scanTipText.getText().toString());
        assertEquals("12345", screen.odoInput.getText().toString());
        assertFalse(screen.odoInput.isEnabled());
        assertEquals("", screen.adblueInput.getText().toString());
        assertTrue(screen.adblueInput.isEnabled());

        // Confirm with an empty adblue only shows a toast; after "30" is typed, confirm posts the
        // event with odo 12345 and adblue 30.
        screen.confirmText.performClick();
        assertEquals("请输入Adblue", ShadowToast.getTextOfLatestToast());
        screen.adblueInput.setText("30");
        screen.confirmText.performClick();
        ScanDashBoardEvent event = events.last(ScanDashBoardEvent.class);
        assertEquals("12345", event.odo);
        assertEquals("30", event.adblue);
        assertEquals("/files/" + event.fileCode + ".jpg", event.filePath);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aDashboardWithoutAReadingFailsAndBackAsks() throws Exception {
        // With both readings at "0" the screen shows the failure tip and the error button row.
        ScanDashBoardActivity screen = dashboardResult("0", "0");
        assertEquals("识别失败，请重新拍照", screen.scanTipText.getText().toString());
        assertEquals(View.VISIBLE, screen.errorBottomLayout.getVisibility());
        // The error row's back button asks first, and its negative button returns to the default
        // row without finishing.
        screen.findViewById(R.id.tv_error_back).performClick();
        assertEquals("未上传仪表图片", message(dialog()));
        dialog().findViewById(R.id.tv_dialog_negative).performClick();
        assertEquals(View.VISIBLE, screen.defaultBottomLayout.getVisibility());

        // Both values are read, so the adblue field is locked as well.
        ScanDashBoardActivity empty = dashboardResult("12345", "30");
        assertEquals("识别成功，请核对数据", empty.scanTipText.getText().toString());
        assertFalse(empty.adblueInput.isEnabled());
        // After both edit buttons are clicked, back reports both fields as empty; confirming that
        // finishes without any ScanDashBoardEvent.
        empty.editOtoText.performClick();
        empty.editAdblueText.performClick();
        empty.onBackPressed();
        assertEquals("ODO、Adblue为空，是否确定返回？", message(dialog()));
        dialog().findViewById(R.id.tv_dialog_positive).performClick();
        assertTrue(empty.isFinishing());
        assertNull(events.last(ScanDashBoardEvent.class));
    }

    @Test
    public void anUnreachableBackendShowsItsMessageAndKeepsTheScreen() throws Exception {
        // With the backend stopped, the upload fails on the network, which shows a toast and keeps
        // the screen open.
        backend.stop();
        ScanDashBoardActivity.start(host);
        ScanDashBoardActivity screen = started(ScanDashBoardActivity.class);
        screen.uploadImage(photo());
        // String.valueOf lets the wait run while no toast has been shown yet.
        Page.await(() -> "网络异常，请稍后重试".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertFalse(screen.isFinishing());
    }

    private ScanPlateNumberActivity plateScreen(int uploadTimes) {
        // Arguments are the old plate, uploadTimes and the order JSON.
        ScanPlateNumberActivity.start(host, "沪A12345", uploadTimes, "{\"orderId\":\"A1\"}");
        return started(ScanPlateNumberActivity.class);
    }

    private void upload(ScanPlateNumberActivity screen) throws Exception {
        int before = backend.requests.size();
        screen.uploadPhoto(photo());
        Page.await(() -> backend.requests.size() > before && screen.scanTipText.getVisibility() == View.VISIBLE);
    }

    @Test
    public void aMatchingPlatePostsItsEvent() throws Exception {
        // The order JSON holds a null and a nested object, to check how they are sent.
        ScanPlateNumberActivity.start(host, "沪A12345", 3, "{\"orderId\":\"A1\",\"coupon\":null,\"extra\":{\"n\":1}}");
        ScanPlateNumberActivity screen = started(ScanPlateNumberActivity.class);
        assertEquals("沪A12345", screen.oldPlateText.getText().toString());
        // An answer equal to the old plate counts as a match.
        backend.answers.setProperty("plate", "沪A12345");
        upload(screen);
        assertEquals("车牌号匹配成功，去下单支付", screen.scanTipText.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("A1", backend.requests.get(0).get("orderId"));
        // The null coupon arrives as an empty string, and the nested object as its JSON text.
        assertEquals("", backend.requests.get(0).get("coupon"));
        assertEquals("{\"n\":1}", backend.requests.get(0).get("extra"));
        assertTrue(events.last(ScanPlateNumEvent.class).fileCode != null);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void mismatchedPlatesCountDownToManualReview() throws Exception {
        ScanPlateNumberActivity screen = plateScreen(2);
        // A differing plate is shown as the new plate, and the first mismatch opens no dialog.
        backend.answers.setProperty("plate", "沪A12346");
        upload(screen);
        assertEquals("沪A12346", screen.newPlateText.getText().toString());
        assertNull(ShadowDialog.getLatestDialog());
        screen.retakeText.performClick();
        upload(screen);
        // The second mismatch with uploadTimes 2 opens the review dialog naming the old plate;
        // confirming posts two distinct image codes.
        assertTrue(message(dialog()).endsWith("沪A12345"));
        dialog().findViewById(R.id.tv_dialog_positive).performClick();
        String[] codes = events.last(ScanPlateNumEvent.class).imgCode.split(",");
        assertEquals(2, codes.length);
        assertNotEquals(codes[0], codes[1]);
        assertTrue(screen.isFinishing());
    }
}
