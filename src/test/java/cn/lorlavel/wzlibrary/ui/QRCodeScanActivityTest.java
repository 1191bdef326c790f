/*
 * Tests QRCodeScanActivity under Robolectric: decoding an album picture, handling a camera scan
 * result, and the album's permission flow. pick returns a picture to onActivityResult as the
 * picker would, as a list of LocalMedia under EXTRA_RESULT_SELECTION with request code
 * REQUEST_PERMISSION_ALBUM. The tests then check the screen's result code, result intent,
 * finishing state, toasts and dialogs.
 */
package cn.lorlavel.wzlibrary.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.provider.Settings;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.king.zxing.util.CodeUtils;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import cn.lorlavel.wzlibrary.R;
import testsupport.Page;
import unnamed.Constants;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QRCodeScanActivityTest {
    /**
     * Holds the pictures the tests write, and is removed after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Each test builds a fresh, fully set-up screen.
     */
    private QRCodeScanActivity screen() {
        return Robolectric.buildActivity(QRCodeScanActivity.class).setup().get();
    }

    /**
     * Only the real path is set on the media entry, so the screen has to read the picture from
     * that file.
     */
    private void pick(QRCodeScanActivity screen, File picture) {
        LocalMedia media = LocalMedia.create();
        media.setRealPath(picture.getPath());
        ArrayList<LocalMedia> picked = new ArrayList<>();
        picked.add(media);
        screen.onActivityResult(Constants.REQUEST_PERMISSION_ALBUM, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra(PictureConfig.EXTRA_RESULT_SELECTION, picked));
    }

    @Test
    public void aPickedPictureWithACodeReturnsItsText() throws Exception {
        // Granted before the screen is built, so the album tap leads straight to the picker,
        // started for result under REQUEST_PERMISSION_ALBUM.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
        QRCodeScanActivity screen = screen();
        // PictureSelector ignores a tap within 800 ms of the clock's start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        screen.albumLayout.performClick();
        assertEquals(Constants.REQUEST_PERMISSION_ALBUM, shadowOf(screen).getNextStartedActivityForResult().requestCode);

        // A 400-pixel QR code of a known text, saved as a lossless PNG, so decoding it should
        // return exactly that text.
        File picture = folder.newFile("qr.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            CodeUtils.createQRCode("DEVICE-0042", 400).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        pick(screen, picture);
        ShadowActivity shadow = shadowOf(screen);
        // A decoded picture sets RESULT_OK, puts the text under EXTRA_RESULT and finishes the
        // screen.
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("DEVICE-0042", shadow.getResultIntent().getStringExtra(Constants.EXTRA_RESULT));
        assertTrue(screen.isFinishing());
    }

    /**
     * A plain grey picture holds no code. The user gets a toast, the screen stays open and the
     * camera scan keeps analysing (isAnalyze true), so scanning can go on.
     */
    @Test
    public void aPictureWithoutACodeToasts() throws Exception {
        QRCodeScanActivity screen = screen();
        pick(screen, Page.jpeg(folder.newFile("plain.jpg"), 300, 300, Color.GRAY));
        assertEquals("二维码解析失败", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertTrue(ReflectionHelpers.getField(screen.getCameraScan(), "isAnalyze"));
    }

    @Test
    public void theCameraResultReturnsItsText() {
        QRCodeScanActivity screen = screen();
        // A camera scan result goes back to the caller the same way as a decoded album picture.
        screen.onScanResultCallback(new Result("https://pay.example/q/1", null, null, BarcodeFormat.QR_CODE));
        assertEquals("https://pay.example/q/1", shadowOf(screen).getResultIntent().getStringExtra(Constants.EXTRA_RESULT));
        assertTrue(screen.isFinishing());
    }

    /**
     * Without permissions, the album tap requests them under REQUEST_PERMISSION_ALBUM. When every
     * one is answered denied, the screen opens app details settings and shows no dialog.
     */
    @Test
    public void theAlbumAsksForPermissionAndSendsAlwaysDeniedToSettings() {
        QRCodeScanActivity screen = screen();
        screen.findViewById(R.id.ll_album).performClick();
        assertEquals(Constants.REQUEST_PERMISSION_ALBUM, shadowOf(screen).getLastRequestedPermission().requestCode);
        // One PERMISSION_DENIED entry for each permission in the screen's own list.
        int[] denied = new int[screen.permissions.length];
        java.util.Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        screen.onRequestPermissionsResult(Constants.REQUEST_PERMISSION_ALBUM, screen.permissions, denied);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
