/*
 * Opens this app's system settings page, where the user can switch its permissions on.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class PermissionHelper {
    /**
     * The app's settings page, where its permissions are switched on.
     */
    public static void openSettings(Activity activity) {
        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null)));
    }

    /**
     * Opens the same page as openSettings.
     */
    public static void openPrivilegePage(Activity activity) {
        openSettings(activity);
    }
}
