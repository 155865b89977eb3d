/*
 * Settings in the app_settings preferences file, fetched through LocalInfo's context on every
 * access, so the context must be set first. Writes use apply, which saves in the background.
 */
package unnamed

import android.content.Context
import android.content.SharedPreferences

/**
 * The app's settings, kept in SharedPreferences.
 */
object AppSettings {
    private val preferences: SharedPreferences
        get() = LocalInfo.getInstance().context.getSharedPreferences("app_settings", Context.MODE_PRIVATE)

    /** Whether push is on; false until set. */
    val pushEnabled = BooleanSetting("push_enabled")

    /**
     * Setting null removes the key, so the getter then reads null again.
     */
    var userId: String?
        get() = preferences.getString("user_id", null)
        set(value) = preferences.edit().putString("user_id", value).apply()

    class BooleanSetting(private val key: String) {
        // Never reads null: a missing key reads false, and setting null stores false.
        var value: Boolean?
            get() = preferences.getBoolean(key, false)
            set(value) = preferences.edit().putBoolean(key, value ?: false).apply()
    }
}
