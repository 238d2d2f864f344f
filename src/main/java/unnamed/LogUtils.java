/*
 * Forwards tag and message unchanged to android.util.Log, at debug or error level.
 */
package unnamed;

import android.util.Log;

/**
 * The app's log helper.
 */
public class LogUtils {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
