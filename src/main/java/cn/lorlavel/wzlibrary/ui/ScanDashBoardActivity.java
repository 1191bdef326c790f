/*
 * Drives a camera screen that photographs a vehicle dashboard, uploads the photo for recognition,
 * and lets the user confirm or type the ODO and Adblue readings. Control runs from the shutter
 * click to takePhoto, which saves a JPEG and shows it. uploadImage then downsizes the file off the
 * main thread and posts it to the server, and showScanResult switches the screen into a success or
 * error layout. The field dashBoard is the shared state: clearScanResult nulls it, showScanResult
 * sets it, and confirmInput and onBackPressed read it. confirmInput posts a ScanDashBoardEvent
 * with the readings and the server's file path and code, then closes the screen.
 */
package cn.lorlavel.wzlibrary.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Environment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Size;
import android.view.Surface;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;

import cn.lorlavel.wzlibrary.R;
import cn.lorlavel.wzlibrary.model.BaseModel;
import cn.lorlavel.wzlibrary.model.DashBoardBean;
import cn.lorlavel.wzlibrary.model.ScanDashBoardEvent;
import cn.lorlavel.wzlibrary.model.UploadFileFailEvent;
import cn.lorlavel.wzlibrary.view.TitleBar;

import com.alibaba.fastjson2.TypeReference;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.UriUtils;
import com.google.common.util.concurrent.ListenableFuture;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;

import org.greenrobot.eventbus.EventBus;

import unnamed.ImageNameGenerator;
import unnamed.BackgroundTask;
import unnamed.DensityUtils;
import unnamed.MoneyUtils;
import unnamed.ToastUtils;
import unnamed.ImageUtils;
import unnamed.UploadCallback;
import unnamed.ApiClient;
import unnamed.TitleBarListener;

/**
 * The base class's lifecycle hooks (getLayoutId, initData, initView, onMessageEvent) are
 * overridden here to supply the layout, the alert sound and all view wiring.
 */
public class ScanDashBoardActivity extends BaseCompatActivity implements View.OnClickListener {

    public TitleBar titleBar;
    public PreviewView previewView;
    public ImageView previewImage;
    public ImageView takePhotoButton;
    public LinearLayout flashLampLayout;
    public TextView flashLampText;
    public ImageView flashLampIcon;

    public TextView scanTipText;
    // 数据输入框
    public LinearLayout dataBox;
    public LinearLayout otoBox; // 里程数 ODO
    public LinearLayout adblueBox; // Adblue
    public EditText odoInput;
    public EditText adblueInput;
    public TextView editOtoText;
    public TextView editAdblueText;
    // 底部操作
    public RelativeLayout defaultBottomLayout;
    public RelativeLayout errorBottomLayout;
    public TextView confirmText;

    public ImageCapture imageCapture;
    public Camera camera;
    /**
     * Mirrors the torch state last requested through toggleFlash, so the torch label, icon and the
     * auto-off after a capture stay in step with the camera.
     */
    public boolean flashOn = false;
    /**
     * Holds the back-confirmation dialog so a newer one can replace it and onDestroy can dismiss
     * it; its button lambdas read this field, which create() has already set by the time a button
     * can be clicked.
     */
    public CommonDialog dialog;
    public SoundPool soundPool;

    public boolean isProcessing = false;

    // 存储识别到的仪表盘
    public DashBoardBean dashBoard;

    /**
     * Static helper that launches this screen from any Context with a plain explicit intent.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, ScanDashBoardActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onMessageEvent(Object data) {

    }

    @Override
    public void initData() {
        // Only one sample is loaded and its returned ID is not kept, so playAlertSound plays it by
        // the fixed ID 1.
        soundPool = new SoundPool.Builder().build();
        soundPool.load(ScanDashBoardActivity.this, R.raw.alert, 1);
    }

    @Override
    public int getLayoutId() {
        return R.layout.sdk_activity_scan_dash_board;
    }

    @Override
    public void initView() {
        titleBar = findViewById(R.id.mTitleBar);
        previewView = findViewById(R.id.previewView);
        previewImage = findViewById(R.id.iv_preview);
        takePhotoButton = findViewById(R.id.iv_take_photo);
        flashLampLayout = findViewById(R.id.ll_flash_lamp);
        flashLampText = findViewById(R.id.tv_flash_lamp_tip);
        flashLampIcon = findViewById(R.id.iv_flash_lamp_tip);
        scanTipText = findViewById(R.id.tv_scan_tip);
        dataBox = findViewById(R.id.ll_data_box);
        otoBox = findViewById(R.id.ll_oto_box);
        adblueBox = findViewById(R.id.ll_adblue_box);
        odoInput = findViewById(R.id.et_odo);
        adblueInput = findViewById(R.id.et_adblue);
        editOtoText = findViewById(R.id.tv_edit_oto);
        editAdblueText = findViewById(R.id.tv_edit_adblue);
        defaultBottomLayout = findViewById(R.id.rl_bottom_def);
        errorBottomLayout = findViewById(R.id.rl_bottom_error);
        confirmText = findViewById(R.id.tv_confirm);
        findViewById(R.id.iv_take_photo).setOnClickListener(this);
        findViewById(R.id.tv_back).setOnClickListener(this);
        findViewById(R.id.ll_flash_lamp).setOnClickListener(this);
        findViewById(R.id.tv_edit_oto).setOnClickListener(this);
        findViewById(R.id.tv_edit_adblue).setOnClickListener(this);
        findViewById(R.id.tv_error_back).setOnClickListener(this);
        findViewById(R.id.tv_re_take).setOnClickListener(this);
        findViewById(R.id.tv_confirm).setOnClickListener(this);
        // Tapping the background clears focus from both inputs, which fires their focus listeners
        // and locks whichever field already holds text.
        findViewById(R.id.rl_root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                odoInput.clearFocus();
                adblueInput.clearFocus();
            }
        });
        //监听oto
        odoInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Restyles on every edit, so clearing the field switches it to the error look and
                // hides its edit button immediately.
                updateOdoState(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        //监听Adblue
        adblueInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateAdblueState(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Once the field loses focus with non-blank text it is disabled and the keyboard is
        // hidden. The only way to edit it again is the tv_edit_oto button, which clears and
        // re-enables it.
        odoInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String inputValue = odoInput.getText().toString().trim();
                if (!hasFocus && !TextUtils.isEmpty(inputValue)) {
                    odoInput.setEnabled(false);
                    KeyboardUtils.hideSoftInput(odoInput);
                }
            }
        });
        adblueInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String inputValue = adblueInput.getText().toString().trim();
                if (!hasFocus && !TextUtils.isEmpty(inputValue)) {
                    adblueInput.setEnabled(false);
                    KeyboardUtils.hideSoftInput(adblueInput);
                }
            }
        });
        titleBar.setTitle(R.string.scan_oil_pic_title);
        titleBar.setOnTitleBarListener(new TitleBarListener() {
            @Override
            public void onLeftClick(View v) {
                ScanDashBoardActivity.this.onBackPressed();
            }

            @Override
            public void onRightClick(View v) {

            }
        });
        // startCamera only registers an asynchronous listener, so clearScanResult runs first and
        // the UI starts in the live-preview state before the camera is bound.
        startCamera();
        clearScanResult();
    }

    /**
     * 更新Oil Adblue显示状态
     */
    public final void updateAdblueState(String inputValue) {
        // A non-empty value gives normal text, shows the edit button and uses the success frame.
        // An empty value gives the highlight colour, hides the edit button and uses the error
        // frame.
        if (!TextUtils.isEmpty(inputValue)) {
            adblueInput.setTextColor(getResources().getColor(R.color.text1_color));
            editAdblueText.setVisibility(View.VISIBLE);
            adblueBox.setBackgroundResource(R.drawable.sdk_shape_scan_box_success);
        } else {
            adblueInput.setTextColor(getResources().getColor(R.color.base_color_change));
            editAdblueText.setVisibility(View.GONE);
            adblueBox.setBackgroundResource(R.drawable.sdk_shape_scan_data_error);
        }
    }

    /**
     * 更新Oto显示状态
     */
    public final void updateOdoState(String inputValue) {
        // Same rule as updateAdblueState, applied to the ODO field and its box.
        if (!TextUtils.isEmpty(inputValue)) {
            odoInput.setTextColor(getResources().getColor(R.color.text1_color));
            editOtoText.setVisibility(View.VISIBLE);
            otoBox.setBackgroundResource(R.drawable.sdk_shape_scan_box_success);
        } else {
            odoInput.setTextColor(getResources().getColor(R.color.base_color_change));
            editOtoText.setVisibility(View.GONE);
            otoBox.setBackgroundResource(R.drawable.sdk_shape_scan_data_error);
        }
    }


    /**
     * 切换闪光灯
     */
    public final void toggleFlash() {
        // The flag is flipped before enableTorch, so it holds the requested state. The label then
        // offers the opposite action: while the torch is on it shows the close-lamp text.
        if (camera == null) return;
        flashOn = !flashOn;
        camera.getCameraControl().enableTorch(flashOn);
        flashLampText.setText(flashOn ? R.string.close_flash_lamp : R.string.open_flash_lamp);
        flashLampText.setTextColor(getResources().getColor(flashOn ? R.color.base_color : R.color.text2_color));
        flashLampIcon.setImageResource(flashOn ? R.mipmap.ic_flash_lamp_open : R.mipmap.ic_flash_lamp_close);
    }

    /**
     * 确认输入值
     */
    public final void confirmInput() {
        // Guards against confirming without a recognition result; the screen is reset to the
        // camera so the user can shoot again.
        if (dashBoard == null) {
            showToast("识别数据有误，请重新拍照");
            clearScanResult();
            return;
        }
        String inputOdo = odoInput.getText().toString().trim();
        String inputAdBlue = adblueInput.getText().toString().trim();

        // Both trimmed fields must be non-empty; the ODO check runs first, so with both empty only
        // the ODO toast appears.
        if (TextUtils.isEmpty(inputOdo)) {
            showToast("请输入ODO");
            return;
        }
        if (TextUtils.isEmpty(inputAdBlue)) {
            showToast("请输入Adblue");
            return;
        }
        // The typed values are sent rather than the recognised ones, together with the uploaded
        // file's path and code from the server response; the screen finishes right after posting.
        ScanDashBoardEvent event = new ScanDashBoardEvent(inputOdo,inputAdBlue,dashBoard.filePath,dashBoard.fileCode);
        EventBus.getDefault().post(event);
        finish();
    }

    /**
     * 播放识别提示音
     */
    public final void playAlertSound() {
        // Left and right volume 1, priority 0, no loop (0), normal rate (1).
        soundPool.play(1, 1, 1, 0, 0, 1);
    }

    /**
     * 重置回默认
     */
    public final void clearScanResult() {
        // Returns the screen to live capture: the result is dropped, the still image is swapped
        // back for the camera preview, and only the default shutter bar stays visible.
        dashBoard = null;
        previewImage.setVisibility(View.GONE);
        previewView.setVisibility(View.VISIBLE);
        // 控制部分的显示隐藏
        defaultBottomLayout.setVisibility(View.VISIBLE);
        // 识别提示
        scanTipText.setVisibility(View.GONE);
        dataBox.setVisibility(View.GONE);
        // 失败时的底部操作
        errorBottomLayout.setVisibility(View.GONE);
        confirmText.setVisibility(View.GONE);
    }


    /**
     * 启动相机
     */
    public final void startCamera() {

        ListenableFuture<ProcessCameraProvider> cameraProviderFuture = ProcessCameraProvider.getInstance(this);

        // The provider future completes asynchronously; running the listener on the main executor
        // lets it touch previewView and bind to this activity's lifecycle.
        cameraProviderFuture.addListener(() -> {
            try {
                ProcessCameraProvider cameraProvider = cameraProviderFuture.get();
                Preview preview = new Preview.Builder().build();
                preview.setTargetRotation(Surface.ROTATION_0);
                preview.setSurfaceProvider(previewView.getSurfaceProvider());
                CameraSelector cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA;

                // 设置图像分析
                ImageAnalysis imageAnalysis = new ImageAnalysis.Builder().setTargetResolution(new Size(previewView.getWidth(), previewView.getHeight())).setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST).build();
                // 设置图像拍照的大小
                imageCapture = new ImageCapture.Builder().setTargetResolution(new Size(DensityUtils.dp2px(335.0F), DensityUtils.dp2px(290.0F))).build();
                // Unbinding first keeps a repeated call from stacking a second set of use cases on
                // the same provider. bindToLifecycle then ties the camera to this activity, so it
                // stops and starts with it.
                cameraProvider.unbindAll();
                camera = cameraProvider.bindToLifecycle(this, cameraSelector, imageCapture, imageAnalysis, preview);
            } catch (Exception e) {
                // Any failure is only printed, so camera and imageCapture stay null and later
                // torch or capture calls have nothing to act on.
                e.printStackTrace();
            }
        }, ContextCompat.getMainExecutor(this));
    }

    /**
     * 拍照
     */
    public final void takePhoto() {
        if (imageCapture == null) return;
        // The loading indicator stays up across saving, decoding and uploading. It is hidden only
        // in the error paths here or in the upload callbacks.
        showLoading();
        // 生成文件名
        File photoFile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), ImageNameGenerator.generate() + ".jpg");

        // 创建 OutputFileOptions 对象
        ImageCapture.OutputFileOptions outputFileOptions = new ImageCapture.OutputFileOptions.Builder(photoFile).build();

        // 执行拍照操作
        imageCapture.takePicture(outputFileOptions, ContextCompat.getMainExecutor(this), new ImageCapture.OnImageSavedCallback() {
            @Override
            public void onImageSaved(ImageCapture.OutputFileResults outputFileResults) {
                runOnUiThread(() -> {
                    try {
                        // 图片路径
                        Uri imagePath = outputFileResults.getSavedUri();
                        // 获取图片原始方向
                        int rotation = ImageUtils.readPictureDegree(UriUtils.uri2File(imagePath).getAbsolutePath());
                        // 调整方向后图片
                        final Bitmap oldBitmap;
                        try (InputStream in = getContentResolver().openInputStream(imagePath)) {
                            oldBitmap = BitmapFactory.decodeStream(in);
                        }
                        // Only a positive rotation triggers ImageUtils.rotateBitmap; zero or a negative
                        // value shows the decoded bitmap as is.
                        final Bitmap newBitmap = rotation > 0 ? ImageUtils.rotateBitmap(rotation, oldBitmap) : oldBitmap;
                        // 加载进去识别
                        previewImage.setImageBitmap(newBitmap);
                        // 隐藏预览显示图片
                        previewImage.setVisibility(View.VISIBLE);
                        // 隐藏相机
                        previewView.setVisibility(View.GONE);
                        // The torch is turned off after each capture so it is not left burning
                        // while the result is reviewed.
                        if (flashOn) toggleFlash();
                        // 开始上传识别
                        uploadImage(imagePath);
                    } catch (IOException e) {
                        hideLoading();
                        ToastUtils.show("拍照异常");
                    }
                });
            }

            @Override
            public void onError(ImageCaptureException exception) {
                ToastUtils.show("拍照异常");
                hideLoading();
            }
        });
    }

    /**
     * Does the decode and compression in a BackgroundTask, then uploads the resulting file. Each
     * callback path hides the loading indicator before changing the UI.
     */
    public void uploadImage(Uri uri) {
        BackgroundTask.execute(new BackgroundTask.Task<File>() {
            @Override
            public File execute() {
                //如果图片方向不正，进行调整
                int rotation = ImageUtils.readPictureDegree(UriUtils.uri2File(uri).getAbsolutePath());
                // The photo is decoded with 1000 by 1000 passed as the sampling bounds, then
                // rotated if the orientation value is positive. It is compressed to a file with
                // the limit 2048.
                Bitmap inputBitmap = ImageUtils.decodeSampledBitmap(ScanDashBoardActivity.this, uri, 1000, 1000);
                if (inputBitmap != null) {
                    if (rotation > 0) {
                        inputBitmap = ImageUtils.rotateBitmap(rotation, inputBitmap);
                    }
                    File outputFile = ImageUtils.compressToFile(ScanDashBoardActivity.this, inputBitmap, 2048);
                    if (outputFile != null) {
                        return outputFile;
                    }
                }
                // A missing bitmap or a failed compression both end here and go to onError.
                throw new IllegalStateException("图片处理失败");
            }
        }, new BackgroundTask.Callback<File>() {

            @Override
            public void onSuccess(File file) {
                // The file goes to the dashboardUpload endpoint under the multipart field name
                // "file". A parsed DashBoardBean drives showScanResult.
                ApiClient.getInstance().upload("file/file/dashboardUpload", null, "file", file, new UploadCallback<DashBoardBean>() {

                    @Override
                    public void onSuccess(DashBoardBean data) {
                        hideLoading();
                        showScanResult(data);
                    }

                    @Override
                    public Type getType() {
                        // The TypeReference keeps the generic BaseModel<DashBoardBean> type so
                        // ApiClient can parse the wrapped response into the bean.
                        return new TypeReference<BaseModel<DashBoardBean>>() {
                        }.getType();
                    }

                    @Override
                    public void onFailure(String code, String message) {
                        hideLoading();
                        // Code "1099" posts UploadFileFailEvent and closes the screen. Code "9999"
                        // only hides the loading indicator and leaves the captured image on
                        // screen. Any other code shows two toasts, the generic failure text and
                        // the server message, and resets to the camera.
                        if (code.equals("1099")) {
                            EventBus.getDefault().post(new UploadFileFailEvent());
                            finish();
                        } else if (!code.equals("9999")) {
                            ToastUtils.show("上传失败");
                            clearScanResult();
                            showToast(message);
                        }
                    }
                });
            }

            @Override
            public void onError(Throwable e) {
                hideLoading();
                // A failure in the background task shows the error layout by passing null, which
                // also leaves dashBoard null.
                showScanResult(null);
            }
        });
    }

    /**
     * 显示气识别结果
     *
     * @param dashBoard 仪表盘识别响应
     */
    public final void showScanResult(DashBoardBean dashBoard) {
        // Stores the result first, so even a null or unaccepted result replaces any earlier one.
        // onBackPressed and confirmInput read this field.
        this.dashBoard = dashBoard;
        // 控制部分的显示隐藏
        scanTipText.setVisibility(View.VISIBLE);
        defaultBottomLayout.setVisibility(View.GONE);
        // 识别结果成功后操作
        if (dashBoard != null && (!MoneyUtils.isEqual(dashBoard.odo, "0") || !MoneyUtils.isEqual(dashBoard.adblue, "0"))) {
            playAlertSound();
            scanTipText.setText(getResources().getString(R.string.scan_dash_success));
            scanTipText.setTextColor(getResources().getColor(R.color.allow_color));
            scanTipText.setBackgroundResource(R.drawable.sdk_shape_scan_price_success);
            dataBox.setVisibility(View.VISIBLE);
            // A field is prefilled and locked only if its value is non-empty, numeric and parses
            // to a non-zero int. Example: odo "12345" and adblue "0" give a locked ODO of 12345
            // and an empty, editable Adblue field.
            if (!TextUtils.isEmpty(dashBoard.odo) && MoneyUtils.isNumeric(dashBoard.odo) && Integer.parseInt(dashBoard.odo) != 0) {
                odoInput.setText(dashBoard.odo);
                odoInput.setEnabled(false);
            } else {
                odoInput.setText("");
                odoInput.setEnabled(true);
            }
            if (!TextUtils.isEmpty(dashBoard.adblue) && MoneyUtils.isNumeric(dashBoard.adblue) && Integer.parseInt(dashBoard.adblue) != 0) {
                adblueInput.setText(dashBoard.adblue);
                adblueInput.setEnabled(false);
            } else {
                adblueInput.setText("");
                adblueInput.setEnabled(true);
            }
            errorBottomLayout.setVisibility(View.GONE);
            confirmText.setVisibility(View.VISIBLE);
        } else {
            scanTipText.setText(getResources().getString(R.string.scan_dash_error));
            scanTipText.setTextColor(getResources().getColor(R.color.error_color));
            scanTipText.setBackgroundResource(R.drawable.sdk_shape_scan_price_error);
            dataBox.setVisibility(View.GONE);
            errorBottomLayout.setVisibility(View.VISIBLE);
            confirmText.setVisibility(View.GONE);
        }
    }

    /**
     * Dispatches all buttons registered in initView. Both back buttons go through onBackPressed
     * so they get the same confirmation dialog.
     */
    @Override
    public void onClick(View v) {
        int clickViewId = v.getId();
        if (clickViewId == R.id.iv_take_photo) {
            takePhoto();
        } else if (clickViewId == R.id.tv_back || clickViewId == R.id.tv_error_back) {
            onBackPressed();
        } else if (clickViewId == R.id.ll_flash_lamp) {
            toggleFlash();
        } else if (clickViewId == R.id.tv_re_take) {
            clearScanResult();
        } else if (clickViewId == R.id.tv_edit_oto) {
            // Clearing the text before enabling it puts the box in the error style through the
            // text watcher until a new value is typed.
            odoInput.setText("");
            odoInput.setEnabled(true);
            odoInput.requestFocus();
            KeyboardUtils.showSoftInput(odoInput);
        } else if (clickViewId == R.id.tv_edit_adblue) {
            adblueInput.setText("");
            adblueInput.setEnabled(true);
            adblueInput.requestFocus();
            KeyboardUtils.showSoftInput(adblueInput);
        } else if (clickViewId == R.id.tv_confirm) {
            confirmInput();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The dialog is dismissed on destroy so its window does not outlive the activity.
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
        // The sound pool is released and dropped together with the screen.
        soundPool.release();
        soundPool = null;
    }

    @Override
    public void onBackPressed() {
        CommonDialog.Builder builder = new CommonDialog.Builder(this);
        // Any dialog still open is dismissed before a new one is built, so repeated back presses
        // never stack dialogs.
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
        String message = "未上传仪表图片";
        // The default message applies when there is no result, and then the dialog offers only the
        // confirm-return button.
        if (dashBoard != null) {
            if (!MoneyUtils.isEqual(dashBoard.odo, "0") || !MoneyUtils.isEqual(dashBoard.adblue, "0")) {
                String inputOdo = odoInput.getText().toString().trim();
                String inputAdBlue = adblueInput.getText().toString().trim();
                // When both fields are filled, back acts as confirm: the event is posted and the
                // screen closes without a dialog.
                if (!TextUtils.isEmpty(inputOdo) && !TextUtils.isEmpty(inputAdBlue)) {
                    confirmInput();
                    return;
                }
                // 判断 ODO 是否为空
                message = TextUtils.isEmpty(inputOdo) && TextUtils.isEmpty(inputAdBlue) ? "ODO、Adblue为空，是否确定返回？" :
                          TextUtils.isEmpty(inputOdo) ? "ODO为空，是否确定返回？" :
                          TextUtils.isEmpty(inputAdBlue) ? "Adblue为空，是否确定返回？" : "";
                builder.setNegativeButton("重新拍照", v -> {
                    dialog.cancel();
                    clearScanResult();
                });
            } else {
                // With a result whose readings are both zero, the default message is kept but a
                // retake button is still offered.
                builder.setNegativeButton("重新拍照", v -> {
                    dialog.cancel();
                    clearScanResult();
                });
            }
        }
        builder.setCancelable(true);
        builder.setCanceledOnTouchOutside(true);
        builder.setShowTitle(true);
        builder.setMessage(message);
        // Confirming the return always just closes the screen; no event is posted on this path.
        builder.setPositiveButton("确定返回",  v -> {
            dialog.cancel();
            finish();
        });
        dialog = builder.create();
        dialog.show();
    }

}
