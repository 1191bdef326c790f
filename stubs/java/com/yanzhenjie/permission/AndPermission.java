/*
 * Stand-in for AndPermission 1.0's request API. The screens ask with with(activity).requestCode(..).permission(..)
 * .send() and hand the activity's onRequestPermissionsResult to onRequestPermissionsResult(.., listener); the
 * versions on Maven Central (1.0.7 and later) have no such static method and answer through their own activity.
 * Written from the screens' calls, on the platform's permission API through androidx core.
 */
package com.yanzhenjie.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AndPermission {

    public static boolean hasPermission(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Whether one of the denied permissions was refused for good ("don't ask again"): only the settings page can
     * grant it now.
     */
    public static boolean hasAlwaysDeniedPermission(Activity activity, List<String> deniedPermissions) {
        for (String permission : deniedPermissions) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }

    public static Request with(Activity activity) {
        return new Request(activity);
    }

    /**
     * Splits the answer: onSucceed with every permission when all were granted, else onFailed with the denied ones.
     * An empty answer is a request the system cut short (another was under way): neither.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults,
                                                  PermissionListener listener) {
        if (permissions.length == 0) {
            return;
        }
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        if (denied.isEmpty()) {
            listener.onSucceed(requestCode, Arrays.asList(permissions));
        } else {
            listener.onFailed(requestCode, denied);
        }
    }

    public static class Request {
        private final Activity activity;
        private int requestCode;
        private String[] permissions = new String[0];

        Request(Activity activity) {
            this.activity = activity;
        }

        public Request requestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public Request permission(String... permissions) {
            this.permissions = permissions;
            return this;
        }

        /**
         * The system asks the user for what isn't granted; the answer reaches the activity's
         * onRequestPermissionsResult under the request code.
         */
        public void send() {
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        }
    }
}
