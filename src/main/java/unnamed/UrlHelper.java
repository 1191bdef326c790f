/*
 * Builds the SDK's main page address by choosing the environment's base url and appending the
 * status bar height, converted to dp, as the statusHeight query parameter.
 */
package unnamed;

import android.app.Activity;

import cn.lorlavel.wzlibrary.R;
import cn.lorlavel.wzlibrary.WzSdk;
import cn.lorlavel.wzlibrary.model.SdkEnv;
import fr.velrilio.rhhlface.frReapalLib.ui.RbFrWebViewActivity;

public class UrlHelper {
    /**
     * The main page of the SDK's environment (string resources sdk_h5_url_*), told the status bar's height in dp.
     */
    public static String buildUrl(Activity activity) {
        SdkEnv env = WzSdk.getEnv();
        // DEBUG and UAT each have their own string; any other environment, null included, gets the
        // release url.
        int url = env == SdkEnv.DEBUG ? R.string.sdk_h5_url_debug
                : env == SdkEnv.UAT ? R.string.sdk_h5_url_uat : R.string.sdk_h5_url_release;
        // getIdentifier returns 0 when the dimen is missing, so the height, and then statusHeight,
        // become 0.
        int statusBar = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int height = statusBar > 0 ? activity.getResources().getDimensionPixelSize(statusBar) : 0;
        return String.format("%s?statusHeight=%d", activity.getString(url), RbFrWebViewActivity.px2dp(activity, height));
    }
}
