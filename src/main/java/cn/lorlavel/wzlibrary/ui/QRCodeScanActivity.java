/*
 * Scans QR codes with the camera and returns the decoded text to the calling activity through
 * setResult under Constants.EXTRA_RESULT. startScan opens it for a result, initCameraScan limits
 * decoding to QR codes in a central area, and onScanResultCallback closes the screen on the first
 * hit. The album button picks one image with PictureSelector after checking the storage and camera
 * permissions. The image is rotated upright and decoded, and camera analysis is paused while this
 * runs. Permission results are routed through AndPermission to permissionListener, which opens the
 * album once access is granted.
 */
package cn.lorlavel.wzlibrary.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import cn.lorlavel.wzlibrary.R;
import cn.lorlavel.wzlibrary.view.TitleBar;

import com.google.zxing.Result;
import com.king.zxing.CaptureActivity;
import com.king.zxing.DecodeConfig;
import com.king.zxing.DecodeFormatManager;
import com.king.zxing.analyze.MultiFormatAnalyzer;
import com.king.zxing.util.CodeUtils;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.config.SelectModeConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

import java.util.List;

import unnamed.ToastUtils;
import unnamed.ImageUtils;
import unnamed.Constants;
import unnamed.ImageEngineFactory;
import unnamed.TitleBarListener;
import unnamed.DialogHelper;

/**
 * 涉及页面：扫描页
 */
public class QRCodeScanActivity extends CaptureActivity implements View.OnClickListener {

    public TitleBar titleBar;
    public LinearLayout flashLampLayout, albumLayout;

    /**
     * From API 33 the album needs READ_MEDIA_IMAGES plus CAMERA; older versions need CAMERA plus
     * external storage read and write. openAlbum requires every entry in the chosen array.
     */
    public final String[] permissions = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) ? new String[]{
            Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.CAMERA} : new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };


    @Override
    public int getLayoutId() {
        return R.layout.sdk_activity_qrcode_scan;
    }

    @Override
    public void initCameraScan() {
        super.initCameraScan();
        DecodeConfig decodeConfig = new DecodeConfig();
        decodeConfig.setHints(DecodeFormatManager.QR_CODE_HINTS)//只识别二维码
                .setFullAreaScan(false)//设置是否全区域识别
                .setAreaRectRatio(0.8f)//设置扫描区域相对于中心位置的大小，范围0-1
                .setAreaRectVerticalOffset(0)//设置扫描区域的垂直位置偏移量
                .setAreaRectHorizontalOffset(0);//设置扫描区域水平方向位置偏移量
        // Each camera frame is passed to a MultiFormatAnalyzer built from the QR-only config
        // above; a hit arrives in onScanResultCallback.
        getCameraScan().setVibrate(true).setNeedAutoZoom(true).setAnalyzer(new MultiFormatAnalyzer(decodeConfig));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a completed pick from openAlbum is handled here; a cancelled pick or a null intent
        // does nothing.
        if (requestCode == Constants.REQUEST_PERMISSION_ALBUM && resultCode == RESULT_OK) {
            if (data == null) return;
            List<LocalMedia> result = PictureSelector.obtainSelectorList(data);
            if (result != null && !result.isEmpty()) {
                // Camera analysis is paused so a live scan cannot return a second result while the
                // picked image is decoded.
                getCameraScan().setAnalyzeImage(false);
                // Single selection mode means only the first item is used.
                String path = result.get(0).getRealPath();
                int degree = ImageUtils.readPictureDegree(path);
                Bitmap bitmap = BitmapFactory.decodeFile(path);
                // A rotation angle read from the file is applied before decoding. Example: a photo
                // tagged as 90 degrees is turned 90 degrees so the code lies upright; 0 keeps the
                // bitmap as decoded.
                if (degree > 0) {
                    bitmap = ImageUtils.rotateBitmap(degree, bitmap);
                }
                String qrCode = CodeUtils.parseQRCode(bitmap);
                // A found code is returned the same way as a camera scan; a failed parse shows a
                // toast and resumes live scanning.
                if (qrCode != null) {
                    Intent intent = new Intent();
                    intent.putExtra(Constants.EXTRA_RESULT, qrCode);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    ToastUtils.show("二维码解析失败");
                    getCameraScan().setAnalyzeImage(true);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ll_flash_lamp) {
            onClickFlashlight();
        } else if (id == R.id.ll_album) {
            openAlbum();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupStatusBar();
        titleBar = findViewById(R.id.mTitleBar);
        titleBar.setOnTitleBarListener(new TitleBarListener() {
            @Override
            public void onLeftClick(View view) {
                QRCodeScanActivity.this.onBackPressed();
            }

            @Override
            public void onTitleClick(View view) {

            }

            @Override
            public void onRightClick(View view) {

            }
        });
        flashLampLayout = findViewById(R.id.ll_flash_lamp);
        albumLayout = findViewById(R.id.ll_album);
        flashLampLayout.setOnClickListener(this);
        albumLayout.setOnClickListener(this);
    }

    public void setupStatusBar() {
        // This flag set is replaced by the next call, which drops LAYOUT_STABLE and adds dark
        // status bar icons; setTransparentStatusBar then adds LAYOUT_STABLE back and sets the bar
        // transparent, replacing the scan_status_bar color. The result is a transparent bar with
        // dark icons and the layout drawn behind it.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        getWindow().setStatusBarColor(getResources().getColor(R.color.scan_status_bar));
        // 设置状态栏字体颜色位暗色
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        // 设置状态栏透明
        setTransparentStatusBar(getWindow());
    }

    // 设置状态栏透明
    public static void setTransparentStatusBar(final Window window) {
        // Clearing the translucent flags and setting FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS lets the
        // window color the bar itself, so the transparent color set below takes effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        // ORs the layout flags into the existing visibility, so flags set earlier, such as light
        // status bar icons, are kept.
        window.getDecorView().setSystemUiVisibility(window.getDecorView().getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        AndPermission.onRequestPermissionsResult(requestCode, permissions, grantResults, permissionListener);
    }

    // 权限监听回调
    public final PermissionListener permissionListener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, @NonNull List<String> grantedPermissions) {
            // Only the album request code opens the picker after a grant; other codes are ignored.
            if (requestCode == Constants.REQUEST_PERMISSION_ALBUM) {
                openAlbum();
            }
        }

        @Override
        public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
            // Only a "don't ask again" denial reacts, with the settings dialog; an ordinary denial
            // leaves the scan screen open with nothing shown.
            if (AndPermission.hasAlwaysDeniedPermission(QRCodeScanActivity.this, deniedPermissions)) {
                DialogHelper.getInstance().showSettingDialog(QRCodeScanActivity.this, false);
            }
        }
    };

    /**
     * 打开相册
     */
    public final void openAlbum() {
        // With every permission held the picker opens directly; otherwise permissions are
        // requested and openAlbum is called again from onSucceed.
        if (AndPermission.hasPermission(QRCodeScanActivity.this, permissions)) {
            PictureSelector.create(this)
                    .openGallery(SelectMimeType.ofImage())
                    .setSelectionMode(SelectModeConfig.SINGLE) //单选
                    .setImageEngine(ImageEngineFactory.create())
                    .forResult(Constants.REQUEST_PERMISSION_ALBUM);//结果回调onActivityResult code
        } else {
            AndPermission.with(QRCodeScanActivity.this).requestCode(Constants.REQUEST_PERMISSION_ALBUM)
                    .permission(permissions)
                    .send();
        }
    }

    @Override
    public boolean onScanResultCallback(Result result) {
        // Analysis is stopped before finishing so later frames do not deliver a second result.
        getCameraScan().setAnalyzeImage(false);
        Intent intent = new Intent();
        intent.putExtra(Constants.EXTRA_RESULT, result.getText());
        setResult(RESULT_OK, intent);
        finish();
        return super.onScanResultCallback(result);
    }

    /**
     * 开启扫码
     */
    public static void startScan(Activity activity) {
        // The caller receives the decoded text in its onActivityResult under
        // Constants.REQUEST_SCAN, with Constants.EXTRA_RESULT in the result intent.
        activity.startActivityForResult(new Intent(activity, QRCodeScanActivity.class), Constants.REQUEST_SCAN);
    }

}
