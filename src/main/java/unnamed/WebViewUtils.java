/*
 * Applies one shared set of WebView settings: JavaScript, DOM and database storage, geolocation,
 * fitting the page to the screen, fixed text scale and media that may play on its own.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.webkit.WebSettings;

import cn.lorlavel.wzlibrary.view.WVJBWebView;

/**
 * The settings the SDK's plain web screens share.
 */
public class WebViewUtils {
    @SuppressLint("SetJavaScriptEnabled")
    public static void init(WVJBWebView webView, Activity activity) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setGeolocationDatabasePath(activity.getFilesDir().getPath());
        // The page's viewport meta is honoured, and overview mode zooms out so the page fits the
        // screen width.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // Keeps page text at 100% whatever the system font size.
        settings.setTextZoom(100);
        settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setDefaultTextEncodingName("utf-8");
    }
}
