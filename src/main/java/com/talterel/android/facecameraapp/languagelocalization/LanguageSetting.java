package com.talterel.android.facecameraapp.languagelocalization;

import android.content.Context;

import java.util.Locale;

/**
 * Keeps the chosen language in the app's preferences, where LocalizationActivity reads it.
 */
public class LanguageSetting {
    private static final String PREFERENCE_NAME = "LanguageSetting";
    private static final String KEY_LANGUAGE = "language";

    public static void setLanguage(Context context, Locale locale) {
        context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit().putString(KEY_LANGUAGE, locale.getLanguage()).apply();
    }

    /**
     * Returns the device's language until setLanguage has run once.
     */
    static Locale getLanguage(Context context) {
        return new Locale(context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).getString(KEY_LANGUAGE, Locale.getDefault().getLanguage()));
    }
}
