/*
 * Gives every caller one shared SharedPreferences wrapper, created on first request.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's stored settings, one instance per process. */
public class SettingsManager {
    private static SettingsManager instance;

    private final SharedPreferences preferences;

    private SettingsManager(Context context) {
        // Uses the application context so the singleton keeps no activity alive.
        preferences = context.getApplicationContext().getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so two threads cannot each create an instance.
     */
    public static synchronized SettingsManager getInstance(Context context) {
        if (instance == null) {
            instance = new SettingsManager(context);
        }
        return instance;
    }
}
