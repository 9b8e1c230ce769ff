package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The rate dialog's stored state. Counts start at 1, so the first visit shows the dialog.
 */
public class RatePrefs {
    /** Cleared by "remind me later" for the rest of the process. */
    public static boolean rateEnabled = true;

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("rate_prefs", Context.MODE_PRIVATE);
    }

    public static int getInt(Context context, String key) {
        return prefs(context).getInt(key, 1);
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }
}
