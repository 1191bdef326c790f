/*
 * Photographs a fuel-pump display, uploads the picture with the order's request parameters, and
 * acts on the server's validation result. The static start method packs the order values into
 * extras. initView reads them back, shows them and binds the back camera. A tap on the shutter
 * runs takePhoto, which saves a JPEG, shows it upright and passes it to recognizePhoto; that
 * method shrinks the photo off the main thread and uploads it. handleRecognition then either posts
 * a ScanOilPicEvent and closes, or records the failed attempt and, once no uploads remain, asks
 * the user to confirm the order through showConfirmDialog. The shared fields alertDialog,
 * errorMessage, fileCodes, scanEvent and uploadTimes carry state between these steps.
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

import androidx.annotation.NonNull;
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
import cn.lorlavel.wzlibrary.model.RefuelingBeanNew;
import cn.lorlavel.wzlibrary.model.ScanOilPicEvent;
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
import unnamed.MoneyUtils;
import unnamed.ToastUtils;
import unnamed.ImageUtils;
import unnamed.UploadCallback;
import unnamed.ApiClient;
import unnamed.TitleBarListener;

public class ScanOilPicActivity extends BaseCompatActivity implements View.OnClickListener {

    public PreviewView previewView;
    public ImageView previewImage;
    public ImageView takePhotoButton;
    public TextView reTakeText;
    public TextView scanTipText;
    public LinearLayout flashLampLayout;
    public TextView flashLampTipText;
    public ImageView flashLampTipIcon;
    public LinearLayout scanBox;
    public TextView amountText;
    public TextView literText;
    public TextView unitPriceText;
    /**
     * Order amount as passed in; the view only shows it after MoneyUtils.divide by "100" with
     * scale 2. The confirm dialog formats it the same way.
     */
    public String orderPrice;
    public String oilLiter;
    public String oilTypeStr;
    public String unitPrice;
    /**
     * JSON object text whose entries become the form fields of each upload.
     */
    public String requestData;

    /**
     * Tracks the torch state last requested by toggleFlashLamp. takePhoto switches the torch off
     * after a capture when this is true.
     */
    public boolean torchOn = false;
    /**
     * Null until the camera-provider listener in startCamera runs, so takePhoto ignores taps made
     * before then.
     */
    public ImageCapture imageCapture;
    public Camera camera;
    /**
     * Uploads left. It drops by one on each successful upload response, whatever the validation
     * result. Starting from 2, the first failed check leaves 1 and shows no dialog; the second
     * leaves 0 and opens showConfirmDialog.
     */
    public int uploadTimes;
    /**
     * The single dialog slot shared by onBackPressed and showConfirmDialog. Each of them dismisses
     * and clears the old dialog before storing a new one.
     */
    public CommonDialog alertDialog;
    public TitleBar titleBar;
    public SoundPool soundPool;
    /**
     * Empty until a validation fails. Once set, a back press opens a confirmation dialog instead
     * of leaving the screen.
     */
    public String errorMessage;
    /**
     * Rebuilt from every upload result, so it holds the latest filePath and fileCode. It stays
     * null until the first upload succeeds, and the confirm button posts nothing while it is null.
     */
    public ScanOilPicEvent scanEvent = null;
    /**
     * Collects the fileCode of each failed validation. showConfirmDialog joins them into
     * scanEvent.imgCode.
     */
    public List<String> fileCodes;

    @Override
    public int getLayoutId() {
        return R.layout.sdk_activity_scan_oil_pic;
    }

    @Override
    public void initView() {
        titleBar = findViewById(R.id.mTitleBar);
        previewView = findViewById(R.id.previewView);
        previewImage = findViewById(R.id.iv_preview);
        amountText = findViewById(R.id.tv_amount);
        literText = findViewById(R.id.tv_liter);
        unitPriceText = findViewById(R.id.tv_unit_price);
        scanTipText = findViewById(R.id.tv_scan_tip);
        takePhotoButton = findViewById(R.id.iv_take_photo);
        reTakeText = findViewById(R.id.tv_re_take);
        scanBox = findViewById(R.id.rv_box);
        flashLampLayout = findViewById(R.id.ll_flash_lamp);
        flashLampTipText = findViewById(R.id.tv_flash_lamp_tip);
        flashLampTipIcon = findViewById(R.id.iv_flash_lamp_tip);
        findViewById(R.id.iv_take_photo).setOnClickListener(this);
        findViewById(R.id.tv_re_take).setOnClickListener(this);
        findViewById(R.id.tv_back).setOnClickListener(this);
        findViewById(R.id.ll_flash_lamp).setOnClickListener(this);


        titleBar.setTitle(R.string.scan_oil_pic_title);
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

        // Without extras the screen closes before any field is read or the camera starts. The
        // return stops the rest of initView from running on null values.
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            finish();
            return;
        }

        orderPrice = bundle.getString("key_orderPrice");
        oilLiter = bundle.getString("key_oilLiter");
        // getInt yields 0 when the key is missing. In that case the very first failed validation
        // already leads to the confirm dialog.
        uploadTimes = bundle.getInt("key_uploadTimes");
        oilTypeStr = bundle.getString("key_oilTypeStrStr");
        unitPrice = bundle.getString("key_unitPrice");
        requestData = bundle.getString("key_requestData");

        amountText.setText(MoneyUtils.divide(orderPrice, "100", 2));
        // A null fuel type is appended as an empty string after the litres.
        literText.setText(oilLiter + StringUtils.null2Length0(oilTypeStr));
        unitPriceText.setText(MoneyUtils.divide(unitPrice, "100", 2));

        // Camera binding is asynchronous. It finishes later in the provider listener, not before
        // initView returns.
        startCamera();
    }

    @Override
    public void initData() {
        soundPool = new SoundPool.Builder().build();
        // As the only sound loaded into this pool, this sample is the one playAlertSound plays by
        // sample ID 1.
        soundPool.load(this, R.raw.alert, 1);

        fileCodes = new ArrayList<>();
    }

    @Override
    public void onMessageEvent(Object message) {

    }

    @Override
    public void onBackPressed() {
        // Leaving freely is allowed only while no validation has failed. After a failure the user
        // must tap the positive button to finish. Because the dialog is cancelable, tapping
        // outside it keeps the screen open.
        if (!TextUtils.isEmpty(errorMessage)) {
            if (alertDialog != null) {
                if (alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
                alertDialog = null;
            }
            CommonDialog.Builder builder = new CommonDialog.Builder(context);
            builder.setCancelable(true);
            builder.setCanceledOnTouchOutside(true);
            builder.setMessage(errorMessage);
            // The lambda reads the alertDialog field, which is assigned just below, before any
            // click can happen.
            builder.setPositiveButton("确定返回", v -> {
                alertDialog.cancel();
                finish();
            });

            alertDialog = builder.create();
            alertDialog.show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_take_photo) {
            takePhoto();
        } else if (v.getId() == R.id.tv_re_take) {
            resetPreview();
        } else if (v.getId() == R.id.tv_back) {
            onBackPressed();
        } else if (v.getId() == R.id.ll_flash_lamp) {
            toggleFlashLamp();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (alertDialog != null) {
            if (alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
            alertDialog = null;
        }
        // The pool is released and cleared here, so playAlertSound must only run before onDestroy.
        soundPool.release();
        soundPool = null;
    }

    /**
     * Does nothing until startCamera has bound the camera: until the provider future completes,
     * or after a failed bind, camera is null.
     */
    public final void toggleFlashLamp() {
        if (camera == null) return;
        // The flag flips first, and the torch, label, colour and icon all follow the new value.
        torchOn = !torchOn;
        camera.getCameraControl().enableTorch(torchOn);
        flashLampTipText.setText(torchOn ? R.string.close_flash_lamp : R.string.open_flash_lamp);
        flashLampTipText.setTextColor(getResources().getColor(torchOn ? R.color.base_color : R.color.text2_color));
        flashLampTipIcon.setImageResource(torchOn ? R.mipmap.ic_flash_lamp_open : R.mipmap.ic_flash_lamp_close);
    }

    /**
     * Binds preview, still capture and image analysis for the back camera once the provider future
     * completes. The listener runs on the main executor, so the field writes and the previewView
     * reads happen on the UI thread.
     */
    public final void startCamera() {
        ListenableFuture<ProcessCameraProvider> cameraProviderFuture = ProcessCameraProvider.getInstance(this);
        cameraProviderFuture.addListener(() -> {
            try {
                ProcessCameraProvider cameraProvider = cameraProviderFuture.get();
                Preview preview = new Preview.Builder().build();
                // The preview is held at natural rotation whatever the display orientation is.
                preview.setTargetRotation(Surface.ROTATION_0);
                preview.setSurfaceProvider(previewView.getSurfaceProvider());
                CameraSelector cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA;

                // The target size comes from previewView's current width and height when the
                // listener runs. Only the latest frame is kept, so frames are dropped rather than
                // queued.
                ImageAnalysis imageAnalysis =
                        new ImageAnalysis.Builder()
                                .setTargetResolution(new Size(previewView.getWidth(), previewView.getHeight()))
                                .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                                .build();
                // Still photos aim at 335 by 290 dp, converted to pixels.
                imageCapture = new ImageCapture.Builder().setTargetResolution(new Size(DensityUtils.dp2px(335), DensityUtils.dp2px(290))).build();
                // Unbinding first keeps a repeated call from holding the use cases twice.
                cameraProvider.unbindAll();
                // The binding is tied to this activity's lifecycle, so the camera stops and closes
                // with it.
                camera = cameraProvider.bindToLifecycle(ScanOilPicActivity.this, cameraSelector, imageCapture, imageAnalysis, preview);
            } catch (Exception exception) {
                // Failures are only printed. camera then stays null, which leaves the flash toggle
                // inert.
                exception.printStackTrace();
            }
        }, ContextCompat.getMainExecutor(this));
    }

    public final void takePhoto() {
        if (imageCapture == null) return;
        // The loading indicator stays up after a successful save. The upload callbacks in
        // recognizePhoto hide it; both capture-failure paths here hide it directly.
        showLoading();
        // The JPEG goes to the app's own external pictures directory under a generated name.
        File imgFile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), ImageNameGenerator.generate() + ".jpg");

        ImageCapture.OutputFileOptions outputFileOptions = new ImageCapture.OutputFileOptions.Builder(imgFile).build();

        // Callbacks run on the main executor; view updates in onImageSaved still go through
        // runOnUiThread.
        imageCapture.takePicture(outputFileOptions, ContextCompat.getMainExecutor(this),
                new ImageCapture.OnImageSavedCallback() {
                    @Override
                    public void onImageSaved(@NonNull ImageCapture.OutputFileResults outputFileResults) {
                        runOnUiThread(() -> {
                            try {
                                Uri savedUri = outputFileResults.getSavedUri();

                                // The EXIF orientation is read from the saved file's path. A
                                // positive angle rotates the full decoded bitmap so the still
                                // preview appears upright.
                                int degree = ImageUtils.readPictureDegree(UriUtils.uri2File(savedUri).getAbsolutePath());
                                Bitmap updatedBitmap;
                                try (InputStream in = getContentResolver().openInputStream(savedUri)) {
                                    updatedBitmap = BitmapFactory.decodeStream(in);
                                }
                                if (degree > 0) {
                                    updatedBitmap = ImageUtils.rotateBitmap(degree, updatedBitmap);
                                }
                                previewImage.setImageBitmap(updatedBitmap);
                                // The live preview is swapped for the still and the shutter and
                                // flash controls are hidden. resetPreview reverses each of these
                                // changes.
                                previewImage.setVisibility(View.VISIBLE);
                                previewView.setVisibility(View.GONE);
                                takePhotoButton.setVisibility(View.INVISIBLE);
                                flashLampLayout.setVisibility(View.GONE);
                                if (torchOn) {
                                    toggleFlashLamp();
                                }
                                // Recognition works from the same saved Uri and decodes it again
                                // at a smaller size.
                                recognizePhoto(savedUri);
                            } catch (IOException e) {
                                ToastUtils.show("拍照异常");
                                hideLoading();
                            }
                        });
                    }

                    @Override
                    public void onError(@NonNull ImageCaptureException exception) {
                        ToastUtils.show("拍照异常");
                        hideLoading();
                    }
                }
        );
    }

    /**
     * Runs the image work through BackgroundTask. On success it sends the shrunk file with
     * requestData's fields; on failure it hides loading and restores the live preview. The loading
     * indicator started in takePhoto ends in one of these callbacks.
     */
    public void recognizePhoto(Uri uri) {
        // The photo is downsampled to about 1000x1000 bounds, rotated like the preview, and
        // compressed to a file with the 2048 limit. If the decode fails, onError resets the preview.
        BackgroundTask.execute(() -> {
            int degree = ImageUtils.readPictureDegree(UriUtils.uri2File(uri).getAbsolutePath());
            Bitmap bitmap = ImageUtils.decodeSampledBitmap(ScanOilPicActivity.this, uri, 1000, 1000);
            if (bitmap != null) {
                if (degree > 0) {
                    bitmap = ImageUtils.rotateBitmap(degree, bitmap);
                }
                return ImageUtils.compressToFile(ScanOilPicActivity.this, bitmap, 2048);
            }
            throw new IllegalStateException("图片处理失败");
        }, new BackgroundTask.Callback<File>() {
            @Override
            public void onSuccess(File file) {
                // requestData must be a JSON object. A null value is sent as an empty string, an
                // object or array as its JSON text.
                Set<Map.Entry<String, JsonElement>> jsonItemSet = JsonParser.parseString(requestData).getAsJsonObject().entrySet();
                // Example of the conversion: {"a":1,"b":null,"c":{"d":2}} becomes a="1", b="" and
                // c="{"d":2}".
                HashMap<String, String> requestParams = new HashMap<>();
                for (Map.Entry<String, JsonElement> jsonItem : jsonItemSet) {
                    JsonElement value = jsonItem.getValue();
                    requestParams.put(jsonItem.getKey(), StringUtils.null2Length0(value.isJsonNull() ? null : value.isJsonPrimitive() ? value.getAsString() : value.toString()));
                }
                // The compressed file is sent as the multipart part named "file", together with
                // the form fields built above.
                ApiClient.getInstance().upload("file/file/cheerUpPictureUploadVersion3", requestParams, "file", file, new UploadCallback<RefuelingBeanNew>() {
                    @Override
                    public Type getType() {
                        // The type describes the BaseModel wrapper, so the callback receives the
                        // inner RefuelingBeanNew.
                        return new TypeReference<BaseModel<RefuelingBeanNew>>() {
                        }.getType();
                    }

                    @Override
                    public void onSuccess(RefuelingBeanNew beanNew) {
                        hideLoading();
                        // Only successful responses consume an attempt; failed uploads leave the
                        // count unchanged.
                        uploadTimes--;
                        handleRecognition(beanNew);
                    }

                    @Override
                    public void onFailure(String code, String message) {
                        hideLoading();
                        // Code "1099" tells listeners the upload failed and closes the screen. Any
                        // other code returns to the live preview and shows the server message.
                        if (code.equals("1099")) {
                            EventBus.getDefault().post(new UploadFileFailEvent());
                            finish();
                        } else {
                            resetPreview();
                            showToast(message);
                        }
                    }
                });
            }

            @Override
            public void onError(Throwable t) {
                hideLoading();
                // The reset is posted to the UI thread because it changes views.
                runOnUiThread(() -> resetPreview());
            }
        });
    }

    /**
     * Restores the live camera view and the neutral scan-box and text styles. errorMessage and
     * fileCodes are left as they are, so a later back press still asks for confirmation.
     */
    public final void resetPreview() {
        takePhotoButton.setVisibility(View.VISIBLE);
        flashLampLayout.setVisibility(View.VISIBLE);
        previewImage.setVisibility(View.GONE);
        previewView.setVisibility(View.VISIBLE);
        scanTipText.setVisibility(View.GONE);
        reTakeText.setVisibility(View.GONE);
        scanBox.setBackgroundResource(R.drawable.sdk_shape_scan_box_success);
        amountText.setTextColor(getResources().getColor(R.color.text1_color));
        literText.setTextColor(getResources().getColor(R.color.text1_color));
        unitPriceText.setTextColor(getResources().getColor(R.color.text1_color));
    }

    public final void handleRecognition(RefuelingBeanNew beanNew) {
        String scanResultStr;
        scanTipText.setVisibility(View.VISIBLE);
        boolean recognitionSuccess = false;
        // A validationResults of "0" counts as a pass, and any other value counts as a failure.
        if (beanNew.validationResults.equals("0")) {
            scanTipText.setBackgroundResource(R.drawable.sdk_shape_scan_price_success);
            recognitionSuccess = true;
            scanResultStr = "数据校验成功，去下单支付";
            scanTipText.setTextColor(getResources().getColor(R.color.allow_color));

        } else {
            // Each failed attempt's code is kept for the manual-review event that
            // showConfirmDialog builds.
            fileCodes.add(beanNew.fileCode);
            errorMessage = scanResultStr = "数据校验失败，重新拍照";
            scanTipText.setTextColor(getResources().getColor(R.color.error_color));
            scanTipText.setBackgroundResource(R.drawable.sdk_shape_scan_price_error);
            reTakeText.setVisibility(View.VISIBLE);
        }
        scanTipText.setText(scanResultStr);
        // The event is built before the branch, so both the delayed post and the confirm dialog
        // use this result.
        scanEvent = new ScanOilPicEvent(beanNew.filePath, beanNew.fileCode);
        if (recognitionSuccess) {
            playAlertSound();
            // The 500 ms delay keeps the success message and sound visible before the event is
            // posted and the screen closes.
            scanTipText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().post(scanEvent);
                    finish();
                }
            }, 500);
        } else {
            // No uploads left: ask the user to confirm the order for manual review
            if (uploadTimes <= 0) {
                showConfirmDialog();
            }
        }
    }

    /**
     * Builds a confirmation message that repeats the amount, litres, fuel type and unit price. The
     * dialog then lets the user either send the event for manual review or go back and retake the
     * photo.
     */
    public final void showConfirmDialog() {
        if (alertDialog != null) {
            if (alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
            alertDialog = null;
        }
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder("本次交易系统自动核验未通过，将转入人工复核，请确认本次交易金额为");
        String priceStr = MoneyUtils.divide(orderPrice, "100", 2);
        // Each span covers exactly the text just appended. If the builder has length 30 before
        // "123.45" is added, the new length is 36, and 36 − 6 gives the range [30, 36).
        spannableStringBuilder.append(priceStr).setSpan(new ForegroundColorSpan(getResources().getColor(R.color.error_color)), spannableStringBuilder.length() - priceStr.length(), spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // With dip set to true, the value text is sized at 24 dp.
        spannableStringBuilder.setSpan(new AbsoluteSizeSpan(24, true), spannableStringBuilder.length() - priceStr.length(), spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.append("元，燃料加注量为");
        spannableStringBuilder.append(oilLiter).setSpan(new ForegroundColorSpan(getResources().getColor(R.color.error_color)), spannableStringBuilder.length() - oilLiter.length(), spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(new AbsoluteSizeSpan(24, true), spannableStringBuilder.length() - oilLiter.length(), spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The fuel type gets no span and appears in the default style.
        spannableStringBuilder.append(StringUtils.null2Length0(oilTypeStr));
        spannableStringBuilder.append("，燃料单价为");
        priceStr = MoneyUtils.divide(unitPrice, "100", 2);
        spannableStringBuilder.append(priceStr).setSpan(new ForegroundColorSpan(getResources().getColor(R.color.error_color)), spannableStringBuilder.length() - priceStr.length(), spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(new AbsoluteSizeSpan(24, true), spannableStringBuilder.length() - priceStr.length(), spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.append("元。");

        CommonDialog.Builder builder = new CommonDialog.Builder(context);
        builder.setCancelable(true);
        builder.setCanceledOnTouchOutside(true);
        builder.setMessage(spannableStringBuilder);
        builder.setPositiveButton("确定", v -> {
            alertDialog.cancel();
            if (scanEvent != null) {
                // The codes are joined with commas, so ["a","b","c"] becomes "a,b,c". When the
                // list is empty, imgCode keeps whatever value the event was constructed with.
                if (!fileCodes.isEmpty()) {
                    StringBuilder imgCodeBuilder = new StringBuilder();
                    for (int i = 0; i < fileCodes.size(); i++) {
                        imgCodeBuilder.append(fileCodes.get(i));
                        if (i < fileCodes.size() - 1) {
                            imgCodeBuilder.append(",");
                        }
                    }
                    scanEvent.imgCode = imgCodeBuilder.toString();
                }
                EventBus.getDefault().post(scanEvent);
                finish();
            }
        });
        builder.setNegativeButton("取消", v -> {
            alertDialog.cancel();
            // Cancelling returns to the live preview. uploadTimes stays at or below 0, so the next
            // failed check opens this dialog again.
            resetPreview();
        });

        alertDialog = builder.create();
        alertDialog.show();
    }

    public final void playAlertSound() {
        // Plays sample ID 1 at full left and right volume, priority 0, with no loop, at normal
        // rate.
        soundPool.play(1, 1, 1, 0, 0, 1);
    }

    /**
     * Each extra key here must match the key initView reads, including "key_oilTypeStrStr".
     */
    public static void start(
            Context context,
            String orderPrice,
            String oilLiter,
            int uploadTimes,
            String oilTypeStr,
            String unitPrice,
            String requestData
    ) {
        Intent intent = new Intent(context, ScanOilPicActivity.class);
        intent.putExtra("key_orderPrice", orderPrice);
        intent.putExtra("key_oilLiter", oilLiter);
        intent.putExtra("key_uploadTimes", uploadTimes);
        intent.putExtra("key_oilTypeStrStr", oilTypeStr);
        intent.putExtra("key_unitPrice", unitPrice);
        intent.putExtra("key_requestData", requestData);
        context.startActivity(intent);
    }

}
