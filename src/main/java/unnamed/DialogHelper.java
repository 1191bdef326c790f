package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import cn.lorlavel.wzlibrary.ui.CommonDialog;
import cn.lorlavel.wzlibrary.ui.LoadingDialog;

public class DialogHelper {
    private static final DialogHelper INSTANCE = new DialogHelper();

    public static DialogHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Opens the location settings (location true) or the app's settings. For the location settings it also shows
     * a dialog that waits for the user to come back, which the screen dismisses in onResume; otherwise null.
     */
    public LoadingDialog showSettingDialog(Activity activity, boolean location) {
        // Only the location case returns a dialog; the app settings page returns null at once.
        if (location) {
            activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        } else {
            PermissionHelper.openSettings(activity);
            return null;
        }
        LoadingDialog dialog = new LoadingDialog(activity, "请开启定位服务");
        dialog.show();
        return dialog;
    }

    public void showCallDialog(Activity activity, String phone) {
        // The one-slot array lets the button lambdas reach a dialog that exists only after
        // create() returns.
        CommonDialog[] dialog = new CommonDialog[1];
        dialog[0] = new CommonDialog.Builder(activity)
                .setMessage("拨打电话 " + phone)
                .setNegativeButton("取消", v -> dialog[0].cancel())
                .setPositiveButton("拨打", v -> {
                    dialog[0].cancel();
                    // The dialog is closed before the dialer opens, so it is gone when the user
                    // comes back.
                    PhoneDialer.getInstance().dial(activity, phone);
                })
                .create();
        dialog[0].show();
    }

    public void showTipDialog(Activity activity, String message, View.OnClickListener listener) {
        // The dialog can't be cancelled by back or by a touch outside, so the button is the only
        // way out and the listener always runs.
        CommonDialog[] dialog = new CommonDialog[1];
        dialog[0] = new CommonDialog.Builder(activity)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setMessage(message)
                .setPositiveButton("确定", v -> {
                    // The dialog is cancelled before the listener runs, so the listener may open
                    // another dialog or finish the screen.
                    dialog[0].cancel();
                    listener.onClick(v);
                })
                .create();
        dialog[0].show();
    }
}
