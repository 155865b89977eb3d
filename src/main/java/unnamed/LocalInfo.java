/*
 * Process-wide holder of the application context, which MainApplication.onCreate sets and the rest
 * of the app reads from here. The context is null until then, and getHostCode needs it.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The app's context and what is known of the app and its user.
 */
public class LocalInfo {
    private static final String TAG = "LocalInfo";
    private static final LocalInfo INSTANCE = new LocalInfo();

    private Context context;

    /** The app's version name, read when the context is set. */
    public String clientVersion;

    public static LocalInfo getInstance() {
        return INSTANCE;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
        try {
            // If the package is not found, the error is logged and clientVersion keeps its earlier
            // value, which is null the first time.
            clientVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.error(TAG, "no package info", e);
        }
    }

    /** The saved host code, "" until one is saved. */
    public String getHostCode() {
        // TAG doubles as the preferences file name, so renaming it would lose the saved host code.
        return context.getSharedPreferences(TAG, Context.MODE_PRIVATE).getString("host_code", "");
    }
}
