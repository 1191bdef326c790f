/*
 * Two fields, takePhotoOptions and photoFile, hold the photo in progress. prepareTakePhoto sets
 * them, openCamera and launchCamera read them, and onActivityResult takes them and clears them.
 * Control goes from requestCameraPermission or openCamera, through an optional hint dialog and the
 * camera app, to onActivityResult. From there the photo goes through processPhoto on a background
 * task and then to upload. A loading dialog covers the steps from the camera's result until the
 * upload or the processing fails or the upload succeeds. Subclasses only supply
 * createTakePhotoOptions and decide when to start.
 */
package cn.lorlavel.wzlibrary.ui;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.alibaba.fastjson2.TypeReference;
import com.yanzhenjie.permission.AndPermission;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import cn.lorlavel.wzlibrary.model.BaseModel;
import cn.lorlavel.wzlibrary.model.UpdateEvent;
import cn.lorlavel.wzlibrary.model.UploadFileFailEvent;
import cn.lorlavel.wzlibrary.model.WaterMarkInfo;
import unnamed.ApiClient;
import unnamed.BackgroundTask;
import unnamed.ImageNameGenerator;
import unnamed.ImageUtils;
import unnamed.UploadCallback;

/**
 * A screen that takes photos for its page: the device's camera app takes one into a file of the SDK's, the photo
 * is scaled to the options' size, turned upright and marked as the options ask, compressed under their
 * maximum size and uploaded; the backend's answer is posted as an UpdateEvent.
 */
public abstract class AbsTakePhotoActivity extends BaseCompatActivity {
    /**
     * onActivityResult acts only on this request code; any other code goes to super and nothing
     * more.
     */
    public static final int REQUEST_TAKE_PHOTO = 2101;
    /**
     * The path is relative; ApiClient is given it as it is.
     */
    public static final String UPLOAD_PATH = "file/file/upload";

    /**
     * From API 33 (TIRAMISU) the set is READ_MEDIA_IMAGES and CAMERA. Below that it is CAMERA with
     * read and write external storage.
     */
    public final String[] takePhotoPermissions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
            ? new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.CAMERA}
            : new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Null between photos; set by prepareTakePhoto and cleared by onTakePhotoReset.
     */
    public TakePhotoOptions takePhotoOptions;
    public File photoFile;

    /**
     * How the next photo is taken and treated; read each time a photo starts.
     */
    public abstract TakePhotoOptions createTakePhotoOptions();

    public void prepareTakePhoto() {
        takePhotoOptions = createTakePhotoOptions();
        // The camera app writes the full image into this new file in the app's own Pictures
        // folder; the name comes from ImageNameGenerator.
        photoFile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), ImageNameGenerator.generate() + ".jpg");
    }

    public void onTakePhotoReset() {
        takePhotoOptions = null;
        photoFile = null;
    }

    /**
     * Opens the camera, or asks for its permissions under requestCode (the screen opens it once they are granted).
     */
    public void requestCameraPermission(int requestCode) {
        // With every permission already granted, the camera opens at once under a fixed title.
        // Otherwise only the permission request is sent, tagged with requestCode.
        if (AndPermission.hasPermission(this, takePhotoPermissions)) {
            openCamera("拍摄");
        } else {
            AndPermission.with(this).requestCode(requestCode).permission(takePhotoPermissions).send();
        }
    }

    /**
     * A hint, when the options carry one, comes first in a dialog titled title.
     */
    public void openCamera(String title) {
        // Options are prepared lazily, so callers may skip prepareTakePhoto. Options prepared
        // earlier and not yet reset are reused as they are.
        if (takePhotoOptions == null) {
            prepareTakePhoto();
        }
        TakePhotoOptions options = takePhotoOptions;
        // A null or empty hint name and a null or empty hint image mean no dialog: the camera
        // opens straight away.
        if (TextUtils.isEmpty(options.hintName) && TextUtils.isEmpty(options.hintImage)) {
            launchCamera();
            return;
        }
        ImageView hintImage = new ImageView(this);
        hintImage.setAdjustViewBounds(true);
        if (!TextUtils.isEmpty(options.hintImage)) {
            // The hint image is downloaded off the main thread while the dialog already shows. It
            // fills in when the download ends, and a failed download leaves the view empty.
            BackgroundTask.execute(() -> {
                try (InputStream in = new URL(options.hintImage).openStream()) {
                    return BitmapFactory.decodeStream(in);
                }
            }, new BackgroundTask.Callback<Bitmap>() {
                @Override
                public void onSuccess(Bitmap bitmap) {
                    hintImage.setImageBitmap(bitmap);
                }

                @Override
                public void onError(Throwable t) {
                }
            });
        }
        // Only the positive button goes on to the camera. The negative one clears the options and
        // the file, so the next openCamera prepares fresh ones.
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setIcon(options.frontImage)
                .setMessage(options.hintName)
                .setView(hintImage)
                .setPositiveButton(title, (dialog, which) -> launchCamera())
                .setNegativeButton("取消", (dialog, which) -> onTakePhotoReset())
                .show();
    }

    public void launchCamera() {
        // The authority must match a FileProvider declared for the package under this name;
        // otherwise getUriForFile throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".wzsdk.fileprovider", photoFile);
        // EXTRA_OUTPUT makes the camera app save the full-size image into photoFile, and the write
        // grant lets it write to the URI.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uri)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            startActivityForResult(intent, REQUEST_TAKE_PHOTO);
        } catch (ActivityNotFoundException e) {
            showToast("未找到相机");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_TAKE_PHOTO) {
            return;
        }
        // The state is copied to locals and reset before the result is checked. A cancelled shot
        // therefore leaves nothing stale behind, and the background work uses only the locals.
        TakePhotoOptions options = takePhotoOptions;
        File photo = photoFile;
        onTakePhotoReset();
        // options is null when this instance prepared no photo, since the fields are not saved
        // with the activity's state.
        if (resultCode != RESULT_OK || options == null) {
            return;
        }
        // The loading dialog stays up until upload's callback or the processing error hides it.
        showLoading();
        BackgroundTask.execute(() -> processPhoto(options, photo), new BackgroundTask.Callback<File>() {
            @Override
            public void onSuccess(File file) {
                upload(file);
            }

            @Override
            public void onError(Throwable t) {
                hideLoading();
                showToast("照片处理失败");
            }
        });
    }

    /**
     * The photo as it is uploaded: scaled, upright, marked and compressed.
     */
    public File processPhoto(TakePhotoOptions options, File photo) throws IOException {
        // Decoded down toward the options' width and height, which default to 1000 × 1000. A photo
        // that cannot be decoded throws, and onActivityResult's onError then shows the failure
        // toast.
        Bitmap bitmap = ImageUtils.decodeSampledBitmap(this, Uri.fromFile(photo), options.width, options.height);
        if (bitmap == null) {
            throw new IOException("can't decode " + photo);
        }
        int degree = ImageUtils.readPictureDegree(photo.getPath());
        // Turned only for a positive angle from readPictureDegree; for 0 the bitmap is kept as it
        // is.
        if (degree > 0) {
            bitmap = ImageUtils.rotateBitmap(degree, bitmap);
        }
        // Marking runs when either flag is set; mark itself then draws only the parts that are on.
        if (options.addTag || options.waterMark) {
            bitmap = mark(bitmap, options);
        }
        // maxFileSize is in kilobytes, so the default 2048 means about 2 MB. A null file is raised
        // as an IOException, like a failed decode.
        File file = ImageUtils.compressToFile(this, bitmap, options.maxFileSize);
        if (file == null) {
            throw new IOException("can't write the photo");
        }
        return file;
    }

    /**
     * The tag (time, coordinates, address) at the bottom left; the water mark (the app's name) across the middle.
     */
    public Bitmap mark(Bitmap bitmap, TakePhotoOptions options) {
        // Drawn on a mutable ARGB_8888 copy, because a Canvas needs a mutable bitmap and the
        // decoded one may not be.
        Bitmap marked = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(marked);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The text scales with the width, with 12 px as its least size. A 1000 px wide photo gets
        // 1000 / 30 ≈ 33.3, while a 300 px one would get 10 and so uses 12.
        float textSize = Math.max(12, marked.getWidth() / 30f);
        paint.setTextSize(textSize);
        paint.setShadowLayer(2, 1, 1, Color.BLACK);
        if (options.waterMark) {
            // Half-transparent white (alpha 0x80).
            paint.setColor(0x80FFFFFF);
            String name = String.valueOf(getApplicationInfo().loadLabel(getPackageManager()));
            // x centres the name across the width; y puts its baseline at half the height.
            canvas.drawText(name, (marked.getWidth() - paint.measureText(name)) / 2, marked.getHeight() / 2f, paint);
        }
        if (options.addTag) {
            paint.setColor(Color.WHITE);
            List<String> lines = new ArrayList<>();
            // The time stamped is when the photo is processed, after the camera returns.
            lines.add(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
            WaterMarkInfo info = options.waterMarkInfo;
            // Without location info, only the time line is drawn.
            if (info != null) {
                lines.add("经度: " + info.longitude + "  纬度: " + info.latitude);
                lines.add(info.address);
            }
            // y is the first line's baseline, chosen so that the last baseline sits half a text
            // size above the bottom. With 3 lines, a size of 33.3 and a height of 1000, y = 1000 −
            // 66.7 − 16.7 = 916.7, and the baselines fall at 916.7, 950 and 983.3.
            float y = marked.getHeight() - textSize * (lines.size() - 1) - textSize / 2;
            for (String line : lines) {
                canvas.drawText(line, textSize / 2, y, paint);
                y += textSize;
            }
        }
        return marked;
    }

    public void upload(File file) {
        ApiClient.getInstance().upload(UPLOAD_PATH, null, "file", file, new UploadCallback<Map<String, Object>>() {
            @Override
            public Type getType() {
                // This type describes the BaseModel envelope with a map as its data, so that
                // onSuccess receives just the data map.
                return new TypeReference<BaseModel<Map<String, Object>>>() {
                }.getType();
            }

            @Override
            public void onSuccess(Map<String, Object> data) {
                hideLoading();
                EventBus.getDefault().post(new UpdateEvent(data));
            }

            @Override
            public void onFailure(String code, String message) {
                hideLoading();
                // Code "1099" is handed on as an event, and no toast is shown for it. Every other
                // failure shows the backend's message.
                if ("1099".equals(code)) {
                    EventBus.getDefault().post(new UploadFileFailEvent());
                } else {
                    showToast(message);
                }
            }
        });
    }

    /**
     * How a photo is taken and treated; the setters keep what they get.
     */
    public static class TakePhotoOptions {
        public boolean crop;
        public boolean waterMark;
        /**
         * Defaults: 1000 × 1000 for decoding, and 2048 KB as the size to compress under.
         */
        public int width = 1000;
        public int height = 1000;
        public int maxFileSize = 2048;
        /**
         * A drawable resource id used as the hint dialog's icon.
         */
        public int frontImage;
        public boolean addTag;
        public WaterMarkInfo waterMarkInfo;
        public String hintName;
        public String hintImage;

        public TakePhotoOptions(boolean crop, boolean waterMark) {
            this.crop = crop;
            this.waterMark = waterMark;
        }

        public TakePhotoOptions setSize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        /**
         * In kilobytes.
         */
        public TakePhotoOptions setMaxFileSize(int maxFileSize) {
            this.maxFileSize = maxFileSize;
            return this;
        }

        public TakePhotoOptions setFrontImage(int frontImage) {
            this.frontImage = frontImage;
            return this;
        }

        /**
         * The flag and the location are set together; a null location gives a tag with the time
         * only.
         */
        public TakePhotoOptions setAddTag(boolean addTag, WaterMarkInfo waterMarkInfo) {
            this.addTag = addTag;
            this.waterMarkInfo = waterMarkInfo;
            return this;
        }

        public TakePhotoOptions setWaterMark(boolean waterMark) {
            this.waterMark = waterMark;
            return this;
        }

        public TakePhotoOptions setHint(String hintName, String hintImage) {
            this.hintName = hintName;
            this.hintImage = hintImage;
            return this;
        }

        public TakePhotoOptions setCrop(boolean crop) {
            this.crop = crop;
            return this;
        }
    }
}
