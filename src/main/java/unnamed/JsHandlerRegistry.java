/*
 * Maps a main-page message type to the JsHandler for it. The map is filled once in the static
 * block and only read afterwards.
 */
package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import java.util.HashMap;
import java.util.Map;

/**
 * Handlers of main-page messages by type.
 */
public class JsHandlerRegistry {
    /**
     * findFor returns null for any type missing from this map.
     */
    private static final Map<String, JsHandler> HANDLERS = new HashMap<>();

    static {
        // appDownloadUrl: the app's new version; the system downloads and installs it once installing is allowed.
        HANDLERS.put("appDownloadUrl", (webView, jsBean) -> {
            // The web view's context must be an Activity, or this cast throws.
            Activity activity = (Activity) webView.getContext();
            // On Android 8 and later, without install permission it opens the unknown-sources
            // screen under APP_INSTALL and returns without starting the download.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !activity.getPackageManager().canRequestPackageInstalls()) {
                activity.startActivityForResult(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                        Uri.parse("package:" + activity.getPackageName())), RequestCodes.APP_INSTALL);
                return;
            }
            try {
                // The URL goes to whatever app views it, which does the download.
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(jsBean.url)));
            } catch (ActivityNotFoundException e) {
                ToastUtils.show("无法下载");
            }
        });
    }

    public static JsHandler findFor(String type) {
        return HANDLERS.get(type);
    }
}
