/*
 * Reads and writes app settings in three SharedPreferences stores: the default preferences for
 * language, font size and notification toggles, a private "Setting" file for the guide flag, and a
 * private "profile" file of string values. Every method takes a Context and reopens its store on
 * each call, so the class itself keeps no state. Profile reads and writes use the text "null" both
 * for a stored null and for an absent key, so hasProfileKey is the way to tell the two apart.
 */
package com.garmeria.entekhab.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class AppPreferences {

    public static SharedPreferences getDefaultPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static SharedPreferences getPreferences(Context context, String preferenceName, int mode) {
        return context.getSharedPreferences(preferenceName, mode);
    }

    public static String getLanguageSelection(Context context) {
        // Returns "1" when no language has been chosen yet.
        return getDefaultPreferences(context).getString("language_select", "1");
    }

    public static FontSize getFontSize(Context context) {
        String fontSizeName = getDefaultPreferences(context).getString("font_size", FontSize.Medium.name());
        // An unset key falls back to Medium's name, so it maps to Medium. A stored name that
        // matches no constant makes valueOf throw IllegalArgumentException.
        return FontSize.valueOf(fontSizeName);
    }

    public static boolean isNotificationEnabled(Context context) {
        // Notifications count as enabled until the key is stored as false, and the ringtone and
        // vibration flags below follow the same rule.
        return getDefaultPreferences(context).getBoolean("notification_state", true);
    }

    public static boolean isNotificationRingtoneEnabled(Context context) {
        return getDefaultPreferences(context).getBoolean("notification_ringtone", true);
    }

    public static boolean isNotificationVibrationEnabled(Context context) {
        return getDefaultPreferences(context).getBoolean("notification_vibration", true);
    }

    public static boolean isGuidePending(Context context) {
        SharedPreferences prefs = getPreferences(context, "Setting", Context.MODE_PRIVATE);
        // True until setGuidePending stores false; this lives in the "Setting" file, not in the
        // default preferences.
        return prefs.getBoolean("guide", true);
    }

    public static void setGuidePending(Context context, boolean guide) {
        SharedPreferences prefs = getPreferences(context, "Setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("guide", guide);
        editor.apply();
    }


    public static SharedPreferences getProfilePreferences(Context context) {
        return getPreferences(context, "profile", Context.MODE_PRIVATE);
    }

    /**
     * Returns whether the synchronous write succeeded.
     */
    public static boolean saveProfileValue(Context context, String key, String value) {

        SharedPreferences profilePref = getProfilePreferences(context);
        SharedPreferences.Editor editor = profilePref.edit();

        // A null value is stored as the text "null", the same default getProfileValue gives for a
        // missing key, so either case reads back as "null".
        if (value != null)
            editor.putString(key, value);
        else
            editor.putString(key, "null");

        // commit writes synchronously and reports success, unlike apply in setGuidePending.
        return editor.commit();
    }

    public static String getProfileValue(Context context, String key) {

        SharedPreferences profilePref = getProfilePreferences(context);
        return profilePref.getString(key, "null");
    }

    public static boolean hasProfileKey(Context context, String key) {
        SharedPreferences profilePref = getProfilePreferences(context);
        // This checks raw presence in the store, so a key saved with a null value (stored as
        // "null") counts as present, while a key never saved does not.
        return profilePref.getAll().containsKey(key);
    }
}
