package unnamed;

import android.app.Activity;
import android.webkit.WebChromeClient;

/**
 * A chrome client for a screen that answers the page's permission requests itself.
 */
public class PermissionWebChromeClient extends WebChromeClient {
    public final Activity activity;

    public PermissionWebChromeClient(Activity activity) {
        this.activity = activity;
    }
}
