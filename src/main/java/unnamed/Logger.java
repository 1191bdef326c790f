/*
 * Writes to logcat at info level under the WzSdk tag; a null message shows as null.
 */
package unnamed;

import android.util.Log;

public class Logger {
    public static void log(String message) {
        Log.i("WzSdk", String.valueOf(message));
    }
}
