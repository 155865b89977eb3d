/*
 * Static pass-throughs to android.util.Log at info, debug and error level; tags, messages and
 * throwables pass through unchanged.
 */
package unnamed;

import android.util.Log;

/**
 * The app's log, over android.util.Log.
 */
public final class LogUtil {
    private LogUtil() {
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void error(String tag, String msg, Throwable throwable) {
        Log.e(tag, msg, throwable);
    }
}
