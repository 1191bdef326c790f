/*
 * Shows message as a short toast on the app context Utils.getApp() returns.
 */
package unnamed;

import android.widget.Toast;

import com.blankj.utilcode.util.Utils;

public class ToastUtils {
    public static void show(String message) {
        Toast.makeText(Utils.getApp(), message, Toast.LENGTH_SHORT).show();
    }
}
