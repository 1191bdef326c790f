package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import cn.lorlavel.wzlibrary.WzActivity;
import webhelper.FileChooserChromeClient;

/**
 * The main page's file input, as the Reapal pages have it; the main screen hands its results to onResult.
 */
public class WzChromeClient extends FileChooserChromeClient {

    public WzChromeClient(WzActivity activity) {
        super(activity);
    }

    public void onResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_FILE_CHOOSER || filePathCallback == null) {
            return;
        }
        Uri[] result = null;
        if (resultCode == Activity.RESULT_OK) {
            // No intent back: the camera wrote the photo to cameraUri.
            Uri picked = data == null ? cameraUri : data.getData();
            result = picked == null ? null : new Uri[]{picked};
        }
        filePathCallback.onReceiveValue(result);
        filePathCallback = null;
    }
}
