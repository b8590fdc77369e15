/*
 * Base for activities that wraps each activity's context through LocaleHelper.setLocale before
 * creation, then calls LocaleHelper.applyLocale right after the platform onCreate.
 */
package com.garmeria.entekhab.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.garmeria.entekhab.util.LocaleHelper;

public abstract class BaseActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocaleHelper.applyLocale(this);
    }
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.setLocale(newBase));
    }
}
