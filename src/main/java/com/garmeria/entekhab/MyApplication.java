/*
 * Application entry point that, on startup, registers a custom serif font, applies the locale
 * through LocaleHelper and sets up remote crash reporting. The locale is also applied to the base
 * context before it is attached and again on every configuration change, so resources keep the
 * chosen language after rotations or system setting changes.
 */
package com.garmeria.entekhab;

import android.content.Context;
import android.content.res.Configuration;
import android.preference.PreferenceManager;

import com.orm.SugarApp;
import com.garmeria.entekhab.util.FontSetter;
import com.garmeria.entekhab.util.LocaleHelper;

import org.acra.ACRA;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;
import org.acra.sender.HttpSender;

@ReportsCrashes(
        formUri = "http://203.0.113.10:5984/acra-reports/_design/acra-storage/_update/report",
        formUriBasicAuthLogin = "YOUR_ACRA_LOGIN",
        formUriBasicAuthPassword = "YOUR_ACRA_PASSWORD",
        httpMethod = HttpSender.Method.PUT,
        mode = ReportingInteractionMode.TOAST,
        reportType = HttpSender.Type.JSON,
        resToastText = R.string.crash_toast_text
        )
public class MyApplication extends SugarApp {
    @Override
    public void onCreate() {
        super.onCreate();
        FontSetter.setFont(getApplicationContext(),
                "SERIF","fonts/bzar.ttf");

        LocaleHelper.setLocale(this);
        initAcra();
    }

    private void initAcra() {
        try {
            // Crash reporting is enabled only when the portal.url property is unset, that is, when
            // the default server is in use; commit writes the flag synchronously, so it is stored
            // before ACRA.init runs.
            PreferenceManager.getDefaultSharedPreferences(this).edit()
                    .putBoolean(ACRA.PREF_ENABLE_ACRA, System.getProperty("portal.url") == null).commit();
            ACRA.init(this);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LocaleHelper.setLocale(this);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.setLocale(base));
    }
}
