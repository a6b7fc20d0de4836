/*
 * Wraps a context so its resources use the language saved under the helper's preference key, or
 * the default locale's language when none is saved. It also makes that locale the JVM default.
 */
package com.ps.speedo_driver.services;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Gives each screen a context in the app's stored language, or the device's while none is stored.
 */
public class LocaleHelper {

    private static final String PREF_NAME = "locale_helper";
    private static final String SELECTED_LANGUAGE = "Locale.Helper.Selected.Language";

    public static Context onAttach(Context context) {
        String language = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                .getString(SELECTED_LANGUAGE, Locale.getDefault().getLanguage());
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        // The current configuration is copied so only the locale differs in the returned context.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }
}
