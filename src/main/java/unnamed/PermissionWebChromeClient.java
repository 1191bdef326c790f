package unnamed;

import android.app.Activity;
import android.webkit.WebChromeClient;

/**
 * A chrome client for a screen that answers the page's permission requests itself.
 */
public class PermissionWebChromeClient extends WebChromeClient {
    public PermissionWebChromeClient(Activity activity) {
    }
}
