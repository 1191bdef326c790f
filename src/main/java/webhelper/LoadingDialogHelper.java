package webhelper;

import android.app.ProgressDialog;

/**
 * Holds the loading dialog that a page shows while it loads.
 */
public class LoadingDialogHelper {
    private static final LoadingDialogHelper INSTANCE = new LoadingDialogHelper();
    public ProgressDialog dialog;

    public static LoadingDialogHelper getInstance() {
        return INSTANCE;
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
