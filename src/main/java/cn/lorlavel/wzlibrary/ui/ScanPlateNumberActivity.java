/*
 * Takes a photo of a vehicle plate with CameraX, shows it, and uploads a smaller, compressed copy
 * together with extra form fields. It then checks the plate the server recognises against the
 * expected plate passed in at launch. start() packs the expected plate, an attempt budget and a
 * JSON string of request fields into the Intent. initView reads them and opens the back camera,
 * takePhoto saves and previews a shot, and uploadPhoto sends it. handleResult then either posts a
 * ScanPlateNumEvent and closes after a short delay, or records a failed attempt so that an
 * exhausted budget opens a dialog offering to post the event with every failed file code.
 */
package cn.lorlavel.wzlibrary.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Size;
import android.view.Surface;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import cn.lorlavel.wzlibrary.model.PlateBean;
import cn.lorlavel.wzlibrary.model.ScanPlateNumEvent;
import cn.lorlavel.wzlibrary.model.UploadFileFailEvent;
import cn.lorlavel.wzlibrary.view.TitleBar;

import com.alibaba.fastjson2.TypeReference;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.UriUtils;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

import unnamed.ImageNameGenerator;
import unnamed.BackgroundTask;
import unnamed.DensityUtils;
import unnamed.ToastUtils;
import unnamed.ImageUtils;
import unnamed.UploadCallback;
import unnamed.ApiClient;
import unnamed.TitleBarListener;

public class ScanPlateNumberActivity extends BaseCompatActivity implements View.OnClickListener {

    public TitleBar titleBar;
    public PreviewView previewView;
    public ImageView previewImage;
    public ImageView takePhotoButton;
    public ImageView flashLampIcon;
    public LinearLayout scanBox;
    public TextView scanTipText;
    public TextView oldPlateText;
    public TextView newPlateText;
    public TextView retakeText;
    public TextView flashLampText;
    public LinearLayout newPlateLayout;
    public LinearLayout flashLampLayout;

    /**
     * Expected plate from the launch extras; it is compared by exact string equality against the
     * recognised plate and highlighted in the retry dialog.
     */
    public String plateNumber;
    public Camera camera;
    public ImageCapture imageCapture;
    /**
     * Remaining upload attempts. It drops by one per successful upload response only, not on
     * failures, and a mismatch at zero or below opens the retry dialog. Example: starting at 2,
     * the second mismatching result leaves 0 and shows the dialog.
     */
    public int uploadTimes;
    /**
     * JSON object string whose top-level entries become string form fields of every upload; when
     * null or empty, only the file is sent.
     */
    public String requestData;

    /**
     * Mirrors the torch state; toggleFlashLamp flips it, and a completed capture turns the torch
     * off when it is set.
     */
    public boolean flashOn = false;


    public SoundPool soundPool;

    /**
     * File codes of every mismatching result, in arrival order; the retry dialog joins them with
     * commas into the event.
     */
    public List<String> imageCodes;
    /**
     * The one dialog tracked at a time; onBackPressed and showRetryDialog replace it, and
     * onDestroy dismisses it.
     */
    public CommonDialog dialog;
    /**
     * Set on the first mismatch and never cleared; once non-empty, Back shows a confirm dialog
     * instead of leaving directly.
     */
    public String errorMessage;
    /**
     * Latest recognition result, rebuilt on each handleResult; the retry dialog posts only when it
     * is non-null.
     */
    public ScanPlateNumEvent scanEvent = null;


    @Override
    public int getLayoutId() {
        return R.layout.sdk_activity_scan_plate_num;
    }

    @Override
    public void initData() {
        soundPool = new SoundPool.Builder().build();// 创建SoundPool对象
        // The ID returned by load is not kept; playSuccessSound plays the fixed sample ID 1.
        soundPool.load(this, R.raw.alert, 1);

        imageCodes = new ArrayList<>();
    }

    @Override
    public void initView() {
        titleBar = findViewById(R.id.mTitleBar);
        //显示相机
        previewView = findViewById(R.id.previewView);
        //显示抓拍图片
        previewImage = findViewById(R.id.iv_preview);

        scanTipText = findViewById(R.id.tv_scan_tip);
        oldPlateText = findViewById(R.id.tv_old_plate);
        newPlateText = findViewById(R.id.tv_new_plate);

        //拍照
        takePhotoButton = findViewById(R.id.iv_take_photo);
        retakeText = findViewById(R.id.tv_re_take);
        scanBox = findViewById(R.id.rv_box);
        newPlateLayout = findViewById(R.id.ll_new_plate);

        flashLampLayout = findViewById(R.id.ll_flash_lamp);
        flashLampText = findViewById(R.id.tv_flash_lamp_tip);
        flashLampIcon = findViewById(R.id.iv_flash_lamp_tip);

        findViewById(R.id.iv_take_photo).setOnClickListener(this);
        findViewById(R.id.tv_re_take).setOnClickListener(this);
        findViewById(R.id.tv_back).setOnClickListener(this);
        findViewById(R.id.ll_flash_lamp).setOnClickListener(this);

        titleBar.setTitle(R.string.scan_plate_title);
        titleBar.setOnTitleBarListener(new TitleBarListener() {
            @Override
            public void onTitleClick(View v) {

            }

            @Override
            public void onLeftClick(View v) {
                onBackPressed();
            }

            @Override
            public void onRightClick(View v) {

            }
        });

        // Without extras there is no expected plate to compare against, so the screen closes
        // before the camera is started.
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            finish();
            return;
        }

        plateNumber = bundle.getString("key_plateNumber");
        // getInt yields 0 when the key is absent, so with no budget the first mismatch already
        // opens the retry dialog (0 becomes -1, which is at or below zero).
        uploadTimes = bundle.getInt("key_uploadTimes");
        requestData = bundle.getString("key_requestData");

        oldPlateText.setText(plateNumber);

        startCamera();
    }

    @Override
    public void onMessageEvent(Object event) {

    }

    /**
     * 开启预览
     */
    public final void startCamera() {
        // 相机 CameraX 生命周期相关类生命周期感知，简化了相机的开启与关闭。
        // CameraX 将相机的复杂度封装在以下核心概念中。
        ListenableFuture<ProcessCameraProvider> cameraProviderFuture = ProcessCameraProvider.getInstance(this);// 相机初始化

        // The listener runs on the main executor once the provider is ready; any binding failure
        // is only printed, leaving camera and imageCapture unset.
        cameraProviderFuture.addListener(() -> {
            try {
                // 将生命周期绑定到您的应用的进程
                ProcessCameraProvider cameraProvider = cameraProviderFuture.get();

                // 构建Preview对象，绑定SurfaceView
                Preview preview = new Preview.Builder().build();// 相机预览
                preview.setTargetRotation(Surface.ROTATION_0);
                preview.setSurfaceProvider(previewView.getSurfaceProvider());

                // 设置摄像头 为后置或者前置
                CameraSelector cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA;//后置摄像头

                // 设置预览窗口大小
                ImageAnalysis imageAnalysis = new ImageAnalysis.Builder()
                        .setTargetResolution(new Size(previewView.getWidth(), previewView.getHeight()))
                        .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                        .build();

                // Target resolution is 335 by 124 dp converted to pixels, so the requested capture
                // size scales with screen density.
                imageCapture = new ImageCapture.Builder()
                        .setTargetResolution(new Size(DensityUtils.dp2px(335f), DensityUtils.dp2px(124f)))
                        .build();

                // 将 CameraSelector 和 LifecycleOwner 绑定
                // 从构建器构建Camera对象
                cameraProvider.unbindAll();
                // Binding to this activity makes the camera open and close with its lifecycle;
                // unbindAll first clears use cases from any earlier binding by the same provider.
                camera = cameraProvider.bindToLifecycle(this, cameraSelector, imageCapture, imageAnalysis, preview);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, ContextCompat.getMainExecutor(this));
    }

    /**
     * 拍照
     */
    public final void takePhoto() {
        if (imageCapture == null) return;
        // The progress dialog stays up until the upload answers or a step fails; each failure path
        // below dismisses it.
        showLoading();

        // 定义图片存放路径
        File mFile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), ImageNameGenerator.generate() + ".jpg");

        // 创建输出选项对象
        ImageCapture.OutputFileOptions options = new ImageCapture.OutputFileOptions.Builder(mFile).build();

        // Callbacks arrive on the main executor; onImageSaved still goes through runOnUiThread
        // before touching views.
        imageCapture.takePicture(options, ContextCompat.getMainExecutor(this), new ImageCapture.OnImageSavedCallback() {
            @Override
            public void onImageSaved(ImageCapture.OutputFileResults outputFileResults) {

                // 更新UI必须在主线程中
                runOnUiThread(() -> {

                    try {
                        Uri uri = outputFileResults.getSavedUri();

                        // The EXIF angle is read from the saved file so the preview shows upright;
                        // an angle of zero or less keeps the decoded bitmap as is.
                        int degrees = ImageUtils.readPictureDegree(UriUtils.uri2File(uri).getAbsolutePath());

                        Bitmap originalImage;
                        try (InputStream in = getContentResolver().openInputStream(uri)) {
                            originalImage = BitmapFactory.decodeStream(in);
                        }

                        Bitmap rotateImage = degrees > 0 ? ImageUtils.rotateBitmap(degrees, originalImage) : originalImage;

                        previewImage.setImageBitmap(rotateImage);

                        previewImage.setVisibility(View.VISIBLE);
                        previewView.setVisibility(View.GONE);
                        takePhotoButton.setVisibility(View.INVISIBLE);
                        flashLampLayout.setVisibility(View.GONE);
                        // Turning the torch off here matches the hidden flash control;
                        // toggleFlashLamp also resets its label and icon.
                        if (flashOn) {
                            toggleFlashLamp();
                        }

                        // The upload re-reads the same saved Uri at reduced size; the full-size
                        // preview bitmap is not passed on.
                        uploadPhoto(uri);
                    } catch (IOException e) {
                        ToastUtils.show("拍照异常");
                        hideLoading();
                    }
                });
            }

            @Override
            public void onError(ImageCaptureException e) {
                ToastUtils.show("拍照异常");
                hideLoading();
            }
        });
    }

    /**
     * Samples the saved photo down towards 1000 by 1000, applies its EXIF rotation and compresses
     * it to a file on a background task, then uploads that file with the fields from requestData.
     * A successful response goes to handleResult. Code 1099 posts UploadFileFailEvent and closes
     * the screen, and any other failure returns to the preview and shows the server message.
     */
    public void uploadPhoto(Uri uri) {
        //图片处理 (拍照旋转问题)
        BackgroundTask.execute(() -> {
            int degrees = ImageUtils.readPictureDegree(UriUtils.uri2File(uri).getAbsolutePath());
            //图片处理 (拍照缩放问题)
            Bitmap resizeImage = ImageUtils.decodeSampledBitmap(ScanPlateNumberActivity.this, uri, 1000, 1000);

            // A failed decode ends the task early, through onError, instead of rotating or
            // compressing.
            if (resizeImage == null) {
                throw new IllegalStateException("图片处理失败");
            }

            resizeImage = degrees > 0 ? ImageUtils.rotateBitmap(degrees, resizeImage) : resizeImage;
            //图片压缩 (系统api接口限制大小)
            return ImageUtils.compressToFile(ScanPlateNumberActivity.this, resizeImage, 2048);

        }, new BackgroundTask.Callback<File>() {
            @Override
            public void onSuccess(File file) {
                HashMap<String, String> params = new HashMap<>();

                // Each top-level entry is read with getAsString and stored as a string field, with
                // null mapped to an empty string and an object or array kept as its JSON text;
                // e.g. {"orderId":"12","count":3} gives orderId=12 and count=3.
                if (!StringUtils.isEmpty(requestData)) {
                    //将json字符串对象转为map对象
                    Set<Map.Entry<String, JsonElement>> entriesSet = JsonParser.parseString(requestData).getAsJsonObject().entrySet();// entrySet集合装的都是Entry对象，而且Map.Entry类型

                    for (Map.Entry<String, JsonElement> entry : entriesSet) {
                        String key = entry.getKey();
                        JsonElement element = entry.getValue();
                        String value = StringUtils.null2Length0(element.isJsonNull() ? null : element.isJsonPrimitive() ? element.getAsString() : element.toString());

                        params.put(key, value);
                    }
                }

                ApiClient.getInstance().upload("file/file/cheerUpLicensePictureUpload", params, "file", file, new UploadCallback<List<PlateBean>>() {
                    @Override
                    public void onSuccess(List<PlateBean> plateBeans) {
                        hideLoading();
                        // Only a successful response uses up an attempt, and only the first
                        // recognised plate in the list is examined.
                        uploadTimes--;
                        handleResult(plateBeans.get(0));
                    }

                    @Override
                    public void onFailure(String code, String msg) {
                        hideLoading();
                        // Code 1099 ends the flow with the failure event; any other code returns
                        // to the live preview so the user can retake.
                        if (code.equals("1099")) {
                            EventBus.getDefault().post(new UploadFileFailEvent());
                            finish();
                        } else {
                            showPreviewState();
                            ScanPlateNumberActivity.this.showToast(msg);
                        }
                    }

                    @Override
                    public Type getType() {
                        // The type token makes the client parse the body as BaseModel wrapping a
                        // list of PlateBean.
                        return new TypeReference<BaseModel<List<PlateBean>>>() {
                        }.getType();
                    }
                });
            }

            @Override
            public void onError(Throwable t) {
                hideLoading();
                runOnUiThread(() -> {
                    showPreviewState();
                });
            }
        });
    }

    /**
     * 返回
     */
    @Override
    public void onBackPressed() {
        // After any mismatch, Back asks for confirmation with the failure text, and its positive
        // button finishes without posting an event; otherwise default back handling applies.
        if (!TextUtils.isEmpty(errorMessage)) {
            // Any earlier dialog is dismissed and dropped first so the field tracks only the new
            // one.
            if (dialog != null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                dialog = null;
            }
            CommonDialog.Builder builder = new CommonDialog.Builder(context);
            builder.setCancelable(true);
            builder.setCanceledOnTouchOutside(true);

            builder.setMessage(errorMessage);
            builder.setPositiveButton("确定返回", v -> {
                // The lambda reads the field at click time, when it already holds the dialog
                // created below.
                dialog.cancel();

                finish();
            });
            dialog = builder.create();
            dialog.show();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 展示识别结果，匹配成功则回传结果并关闭页面
     */
    public final void handleResult(PlateBean plateBean) {
        // The recognised plate must equal the expected one exactly; a value that differs only in
        // letter case counts as a mismatch.
        boolean isSuccess = false;
        scanTipText.setVisibility(View.VISIBLE);
        newPlateLayout.setVisibility(View.VISIBLE);

        String tip = "车牌号识别失败，请重新拍照";
        if (plateBean.licensePlateNumber.equals(plateNumber)) {
            tip = "车牌号匹配成功，去下单支付";

            isSuccess = true;
            scanTipText.setBackgroundResource(R.drawable.sdk_shape_scan_price_success);
            scanTipText.setTextColor(getResources().getColor(R.color.allow_color));
            scanBox.setBackgroundResource(R.drawable.sdk_shape_scan_box_success);
        } else {
            // Only mismatches record a file code and set errorMessage; a later match clears
            // neither.
            imageCodes.add(plateBean.fileCode);
            errorMessage = "车牌号识别失败，请重新拍照";

            scanTipText.setTextColor(getResources().getColor(R.color.error_color));
            scanTipText.setBackgroundResource(R.drawable.sdk_shape_scan_price_error);
            scanBox.setBackgroundResource(R.drawable.sdk_shape_scan_box_error);
            retakeText.setVisibility(View.VISIBLE);
        }
        scanTipText.setText(tip);

        newPlateText.setText(plateBean.licensePlateNumber);
        newPlateText.setTextColor(getResources().getColor(isSuccess ? R.color.text1_color : R.color.error_color));

        // Rebuilt for every result, so the event carries the latest file path and code until the
        // retry dialog overwrites imgCode with the joined list.
        scanEvent = new ScanPlateNumEvent(plateBean.filePath, plateBean.fileCode);

        if (isSuccess) {
            playSuccessSound();

            // The 500 ms delay lets the success colours and sound show before the event is posted
            // and the screen closes.
            scanTipText.postDelayed(new Runnable() {
                @Override
                public void run() {

                    EventBus.getDefault().post(scanEvent);
                    finish();
                }
            }, 500);
        } else {
            // With attempts left, the user retries through the retake button instead.
            if (uploadTimes <= 0) {
                showRetryDialog();
            }
        }
    }

    /**
     * 播放成功声音
     */
    public final void playSuccessSound() {
        // Plays sample ID 1 at full left and right volume, priority 0, no loop, normal rate.
        soundPool.play(1, 1.0f, 1.0f, 0, 0, 1.0f); // 1 是加载的音频ID，0 是优先级和循环次数，1.0f 是音量和播放速率
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_take_photo) {
            //拍照
            takePhoto();
        } else if (v.getId() == R.id.tv_re_take) {
            //重拍
            showPreviewState();
        } else if (v.getId() == R.id.tv_back) {
            //后退
            onBackPressed();
        } else if (v.getId() == R.id.ll_flash_lamp) {
            //开启闪光灯
            toggleFlashLamp();
        }
    }

    /**
     * 识别次数用完后，提示转入人工复核
     */
    public final void showRetryDialog() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }

        SpannableStringBuilder sb = new SpannableStringBuilder("本次交易系统自动核验未通过，将转入人工复核，请确认本次交易车牌号为");
        // The expected plate is appended and coloured over its own range: start is the new length
        // minus the plate length, so a 30-character prefix and a 7-character plate give 30 to 37.
        sb.append(plateNumber).setSpan(new ForegroundColorSpan(getResources().getColor(R.color.error_color)), sb.length() - plateNumber.length(), sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The same range is enlarged to 24; true makes the size density-independent.
        sb.setSpan(new AbsoluteSizeSpan(24, true), sb.length() - plateNumber.length(), sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        CommonDialog.Builder builder = new CommonDialog.Builder(context);
        builder.setCancelable(true);
        builder.setCanceledOnTouchOutside(true);
        builder.setMessage(sb);

        builder.setPositiveButton("确定", view -> {
            dialog.cancel();

            // Confirming posts the latest event with imgCode set to all mismatching codes joined
            // by commas, e.g. A1, B2, C3 become "A1,B2,C3", then closes; with no event, only the
            // dialog closes.
            if (scanEvent != null) {
                if (!imageCodes.isEmpty()) {
                    StringBuilder strings = new StringBuilder();

                    for (int i = 0; i < imageCodes.size(); i++) {
                        strings.append(imageCodes.get(i));
                        if (i < imageCodes.size() - 1) {
                            strings.append(",");
                        }
                    }

                    scanEvent.imgCode = strings.toString();
                }

                EventBus.getDefault().post(scanEvent);
                finish();
            }
        });
        // Cancel returns to the live preview without restoring attempts, so the next mismatch
        // opens this dialog again.
        builder.setNegativeButton("取消", view -> {
            dialog.cancel();

            showPreviewState();
        });
        dialog = builder.create();
        dialog.show();
    }

    /**
     * 预览状态
     */
    public final void showPreviewState() {
        // Restores the capture button, flash control and live camera, and hides every result view;
        // the box returns to its success background while errorMessage still guards Back.
        takePhotoButton.setVisibility(View.VISIBLE);
        flashLampLayout.setVisibility(View.VISIBLE);

        previewImage.setVisibility(View.GONE);
        previewView.setVisibility(View.VISIBLE);

        scanTipText.setVisibility(View.GONE);
        retakeText.setVisibility(View.GONE);
        newPlateLayout.setVisibility(View.GONE);
        scanBox.setBackgroundResource(R.drawable.sdk_shape_scan_box_success);

        oldPlateText.setTextColor(getResources().getColor(R.color.text1_color));
        newPlateText.setTextColor(getResources().getColor(R.color.text1_color));
    }

    public final void toggleFlashLamp() {
        // Needs camera bound by startCamera, else does nothing; the torch request follows the
        // toggled flag, and label, colour and icon are switched to match.
        if (camera == null) return;
        flashOn = !flashOn;

        camera.getCameraControl().enableTorch(flashOn);
        flashLampText.setText(flashOn ? R.string.close_flash_lamp : R.string.open_flash_lamp);
        flashLampText.setTextColor(getResources().getColor(flashOn ? R.color.base_color : R.color.text2_color));
        flashLampIcon.setImageResource(flashOn ? R.mipmap.ic_flash_lamp_open : R.mipmap.ic_flash_lamp_close);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }

        // Released after super.onDestroy; the pool cannot play afterwards, so the field is cleared
        // too.
        soundPool.release();// 释放SoundPool对象
        soundPool = null;
    }

    /**
     * Launch entry point; the extras keys written here must match the ones read in initView.
     */
    public static void start(Context context, String plate, int uploadQuantity, String requestData) {
        Intent starter = new Intent(context, ScanPlateNumberActivity.class);
        starter.putExtra("key_plateNumber", plate);
        starter.putExtra("key_uploadTimes", uploadQuantity);
        starter.putExtra("key_requestData", requestData);
        context.startActivity(starter);
    }

}
