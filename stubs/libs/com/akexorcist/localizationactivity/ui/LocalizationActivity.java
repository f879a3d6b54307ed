/*
 * Replacement for the LocalizationActivity library (com.akexorcist.localizationactivity), written
 * from the app's callers: an AppCompatActivity base that keeps the chosen language in
 * SharedPreferences, applies it to the activity's context when the activity is created, and
 * recreates the activity when the language changes.
 */
package com.akexorcist.localizationactivity.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import java.util.Locale;

public class LocalizationActivity extends AppCompatActivity {
    private static final String PREFS = "localization_activity";
    private static final String KEY_LANGUAGE = "language";
    private static final String KEY_COUNTRY = "country";

    /** The language the current context was built with. */
    private Locale appliedLocale;

    @Override
    protected void attachBaseContext(Context newBase) {
        appliedLocale = loadLanguage(newBase);
        Configuration config = new Configuration(newBase.getResources().getConfiguration());
        config.setLocale(appliedLocale);
        super.attachBaseContext(newBase.createConfigurationContext(config));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Locale.setDefault(appliedLocale != null ? appliedLocale : getCurrentLanguage());
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The language may have been changed by another screen while this one was in the back.
        if (appliedLocale != null && !appliedLocale.equals(getCurrentLanguage())) {
            recreate();
        }
    }

    public Locale getCurrentLanguage() {
        return loadLanguage(this);
    }

    public void setLanguage(String language) {
        setLanguage(new Locale(language));
    }

    public void setLanguage(Locale locale) {
        if (locale == null || locale.equals(getCurrentLanguage())) return;
        saveLanguage(this, locale);
        Locale.setDefault(locale);
        recreate();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The saved language; the first read stores the device default so it stays stable. */
    private static Locale loadLanguage(Context context) {
        SharedPreferences sp = prefs(context);
        String language = sp.getString(KEY_LANGUAGE, null);
        if (language == null) {
            Locale def = new Locale(Locale.getDefault().getLanguage(), Locale.getDefault().getCountry());
            saveLanguage(context, def);
            return def;
        }
        return new Locale(language, sp.getString(KEY_COUNTRY, ""));
    }

    private static void saveLanguage(Context context, Locale locale) {
        prefs(context).edit()
                .putString(KEY_LANGUAGE, locale.getLanguage())
                .putString(KEY_COUNTRY, locale.getCountry())
                .apply();
    }
}
