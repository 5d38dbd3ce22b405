package com.albeto.app.vinters;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Gives a context whose resources follow a language code; the saved choice lives in the
 * LanguageChoices preferences that Language_Selection writes.
 */
public class LocaleHelper {

    public static Context onAttach(Context context, String language) {
        return setLocale(context, language);
    }

    public static String getLanguage(Context context) {
        SharedPreferences sp = context.getSharedPreferences("LanguageChoices", Context.MODE_PRIVATE);
        return sp.getString("language", "en");
    }

    public static Context setLocale(Context context, String language) {
        Locale locale = new Locale(language);
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }
}
