package webhelper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Answers a page's file input: the user picks a file or takes a photo. The activity hands the result back through
 * filePathCallback (its onActivityResult); without the camera and storage permissions they are asked for first
 * under request code 600.
 */
public class FileChooserChromeClient extends WebChromeClient {
    public static final int REQUEST_PERMISSION = 600;
    public static final int REQUEST_FILE_CHOOSER = 601;

    public ValueCallback<Uri[]> filePathCallback;
    public Uri cameraUri;
    public Activity context;

    public FileChooserChromeClient(Activity activity) {
        this.context = activity;
    }

    public static void handlePermissionDenied(Context context) {
        Toast.makeText(context, "请在设置中开启相机和存储权限", Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> callback, FileChooserParams params) {
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(null);
        }
        filePathCallback = callback;
        if (!PermissionHelper.hasPermission(context)) {
            // The page's input is answered now; it can be tapped again once the permissions are granted.
            filePathCallback.onReceiveValue(null);
            filePathCallback = null;
            ActivityCompat.requestPermissions(context, PermissionHelper.PERMISSIONS, REQUEST_PERMISSION);
            return true;
        }
        File photo = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "web_" + System.currentTimeMillis() + ".jpg");
        cameraUri = FileProvider.getUriForFile(context, context.getPackageName() + ".wzsdk.fileprovider", photo);
        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, cameraUri)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        Intent chooser = Intent.createChooser(params.createIntent(), "选择文件")
                .putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{camera});
        try {
            context.startActivityForResult(chooser, REQUEST_FILE_CHOOSER);
        } catch (ActivityNotFoundException e) {
            filePathCallback.onReceiveValue(null);
            filePathCallback = null;
        }
        return true;
    }
}
