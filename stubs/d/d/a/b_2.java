// Stand-in for the rate-prompt library: counts launches and days since install, asks once both thresholds are met.
package d.d.a;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public class b_2 {
    private static final String PREFS = "rate_prompt";
    private static e_2 config;

    public static class e_2 {
        final int installDays;
        final int launchTimes;

        public e_2(int installDays, int launchTimes) {
            this.installDays = installDays;
            this.launchTimes = launchTimes;
        }
    }

    public static void d(e_2 configuration) {
        config = configuration;
    }

    /** Counts a launch; the first one stores the install date. */
    public static void f(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        if (!prefs.contains("install_date")) {
            editor.putLong("install_date", System.currentTimeMillis());
        }
        editor.putInt("launch_times", prefs.getInt("launch_times", 0) + 1).apply();
    }

    /** Shows the rate dialog when both thresholds are met and it was never answered. */
    public static boolean k(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        long days = (System.currentTimeMillis() - prefs.getLong("install_date", System.currentTimeMillis())) / 86400000L;
        if (prefs.getBoolean("answered", false) || prefs.getInt("launch_times", 0) < config.launchTimes
                || days < config.installDays) {
            return false;
        }
        new AlertDialog.Builder(context)
                .setTitle("Rate this app")
                .setMessage("If you enjoy this app, please take a moment to rate it.")
                .setPositiveButton("Rate now", (dialog, which) -> {
                    answer(prefs);
                    try {
                        context.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + context.getPackageName())));
                    } catch (ActivityNotFoundException ignored) {
                    }
                })
                .setNegativeButton("No, thanks", (dialog, which) -> answer(prefs))
                .show();
        return true;
    }

    private static void answer(SharedPreferences prefs) {
        prefs.edit().putBoolean("answered", true).apply();
    }
}
