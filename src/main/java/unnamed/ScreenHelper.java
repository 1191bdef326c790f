package unnamed;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

public class ScreenHelper {
    public static boolean isFullScreen(Activity activity) {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    /**
     * Lets the view draw under the status bar, as a full-screen host does.
     */
    public static void setFullScreen(View view) {
        view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }
}
