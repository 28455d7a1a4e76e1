// Stand-in for the unserved LockPattern library: pattern settings kept in the app's default SharedPreferences.
package group.pals.android.lib.ui.lockpattern.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Stores the lock pattern and the auto-save flag in the app's default shared preferences. A
 * pattern is kept as the string of its cell digits; a null pattern removes it.
 */
public class SecurityPrefs {

    private static final String KEY_PATTERN = "group.pals.android.lib.ui.lockpattern.pattern";
    private static final String KEY_AUTO_SAVE_PATTERN = "group.pals.android.lib.ui.lockpattern.auto_save_pattern";

    private SecurityPrefs() {
    }

    private static SharedPreferences prefs(Context context) {
        // Uses the app's default preferences here; the library keeps its settings in a preferences
        // file of its own.
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Returns the stored pattern, or null when none is stored.
     */
    public static char[] getPattern(Context context) {
        String pattern = prefs(context).getString(KEY_PATTERN, null);
        return pattern == null ? null : pattern.toCharArray();
    }

    public static void setPattern(Context context, char[] pattern) {
        if (pattern == null) {
            prefs(context).edit().remove(KEY_PATTERN).apply();
        } else {
            prefs(context).edit().putString(KEY_PATTERN, new String(pattern)).apply();
        }
    }

    /**
     * True when LockPatternActivity saves a newly created pattern itself.
     */
    public static boolean isAutoSavePattern(Context context) {
        return prefs(context).getBoolean(KEY_AUTO_SAVE_PATTERN, false);
    }

    public static void setAutoSavePattern(Context context, boolean autoSave) {
        prefs(context).edit().putBoolean(KEY_AUTO_SAVE_PATTERN, autoSave).apply();
    }
}
