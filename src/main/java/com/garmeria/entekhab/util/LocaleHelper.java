/*
 * Maps the stored language choice to a Locale and pushes it into the default locale and the
 * context's resource configuration.
 */
package com.garmeria.entekhab.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import java.util.Locale;

/**
 * Applies the language chosen in settings ("1" Persian, else English) to a context's configuration.
 */
public class LocaleHelper {

    public static Context setLocale(Context context) {
        // Any value other than "1" picks English.
        Locale locale = new Locale(AppPreferences.getLanguageSelection(context).equals("1") ? "fa" : "en");
        // This changes the JVM-wide default, so later String.format and similar calls follow the
        // choice too.
        Locale.setDefault(locale);
        // A copy is edited, so the context's live configuration only changes through
        // updateConfiguration.
        Configuration config = new Configuration(context.getResources().getConfiguration());
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // API 16 has neither setLocale, setLayoutDirection nor createConfigurationContext.
            config.locale = locale;
            context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
            return context;
        }
        config.setLocale(locale);
        config.setLayoutDirection(locale);
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
        // The given context's resources are already updated above. This also returns a new context
        // built from the config, for callers that need one.
        return context.createConfigurationContext(config);
    }

    public static void applyLocale(Activity activity) {
        // The returned context is dropped, so the activity gets only the in-place resource update.
        setLocale(activity);
    }
}
