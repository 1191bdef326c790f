package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the dialer with the number filled in; the user places the call.
 */
public class PhoneDialer {
    private static final PhoneDialer INSTANCE = new PhoneDialer();

    public static PhoneDialer getInstance() {
        return INSTANCE;
    }

    public void dial(Activity activity, String phone) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
        } catch (ActivityNotFoundException e) {
            ToastUtils.show("无法拨打电话");
        }
    }
}
