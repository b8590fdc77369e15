/*
 * Settings screen built from the pref_main_page resource. It listens for shared preference changes
 * only between onResume and onPause. A language change offers a restart through a snackbar, and a
 * font size change applies the matching style to MainActivity's theme at once.
 */
package com.garmeria.entekhab.fragments;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garmeria.entekhab.R;
import com.garmeria.entekhab.activities.MainActivity;
import com.garmeria.entekhab.activities.SplashActivity;
import com.garmeria.entekhab.util.AppPreferences;

public class SettingsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Kept from onCreateView so the snackbar has a view to attach to.
     */
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The preferences are added here, which is why onCreatePreferences has nothing to do.
        addPreferencesFromResource(R.xml.pref_main_page);
    }

    @Override
    public void onResume() {
        // Registered on resume and removed on pause, so changes made while the fragment is paused
        // never reach this listener.
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        super.onResume();
    }

    @Override
    public void onPause() {
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Both keys come from string resources; any other changed key is ignored.
        String langKey = getResources().getString(R.string.setting_language_select);
        String fontSizeKey = getResources().getString(R.string.setting_font_size);

        if (key.equals(langKey)) {

            // Offer to restart the app so the new language takes effect
            Snackbar.make(rootView, R.string.restart_message, Snackbar.LENGTH_LONG)
                    .setAction(R.string.do_it, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // FLAG_CANCEL_CURRENT replaces any pending intent with the same
                            // request code. The alarm opens SplashActivity about 100 ms after the
                            // current activity is finished.
                            Intent restartIntent = new Intent(getContext(), SplashActivity.class);
                            int requestCode = 123456;
                            PendingIntent restartPendingIntent = PendingIntent.getActivity(getContext(), requestCode, restartIntent,
                                    PendingIntent.FLAG_CANCEL_CURRENT);
                            AlarmManager alarmManager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
                            alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 100, restartPendingIntent);
                            getActivity().finish();
                        }
                    }).show();

        } else if (key.equals(fontSizeKey)) {

            // Reads the chosen size back from preferences and forces its style onto MainActivity's
            // theme, overriding attributes already set.
            int themeId = AppPreferences.getFontSize(MainActivity.instance).getStyleResId();
            MainActivity.instance.getTheme().applyStyle(themeId, true);

        }
    }
}
