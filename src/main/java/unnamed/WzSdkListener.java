package unnamed;

import android.app.Activity;

import cn.lorlavel.wzlibrary.view.WVJBWebView;

/**
 * What the host hears from the SDK: the main screen's web view was made (to add its own handlers, say).
 */
public interface WzSdkListener {
    void onWebViewCreated(Activity activity, WVJBWebView webView);
}
