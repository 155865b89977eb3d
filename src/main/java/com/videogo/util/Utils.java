/*
 * Static helpers for three jobs: dropping StreamManager's reusable tokens on a network change,
 * telling whether an activity is started from MainApplication's counter reached through
 * LocalInfo's context, and showing short toasts.
 */
package com.videogo.util;

import android.content.Context;
import android.widget.Toast;

import com.hikvision.hikconnect.main.MainApplication;

import unnamed.LocalInfo;
import unnamed.StreamManager;

public final class Utils {
    private Utils() {
    }

    /** Tokens handed out on the previous network are not given to new clients. */
    public static void onNetworkChanged() {
        StreamManager.getInstance().clientManager.clearTokens();
    }

    /** True while one of the app's activities is started. */
    public static boolean isAppForeground() {
        Context context = LocalInfo.getInstance().getContext();
        // False whenever LocalInfo's context is not the MainApplication, including while it is
        // still null before onCreate sets it.
        return context instanceof MainApplication && ((MainApplication) context).getStartedActivities() > 0;
    }

    public static void showToast(Context context, int resId) {
        // A null context shows nothing instead of failing.
        if (context != null) {
            Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
        }
    }
}
