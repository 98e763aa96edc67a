package com.talterel.android.facecameraapp.languagelocalization;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;

/**
 * An Activity whose layouts use the language stored by LanguageSetting. The language is applied
 * when the Activity is created; the running Activity is not recreated when it changes.
 */
public class LocalizationActivity extends Activity {
    @Override
    protected void attachBaseContext(Context base) {
        Configuration configuration = new Configuration(base.getResources().getConfiguration());
        configuration.setLocale(LanguageSetting.getLanguage(base));
        super.attachBaseContext(base.createConfigurationContext(configuration));
    }
}
