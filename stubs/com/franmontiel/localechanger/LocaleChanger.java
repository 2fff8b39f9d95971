package com.franmontiel.localechanger;

// A stand-in for the library LocaleChanger, which no registry here serves. Written from this
// app's calls only: initialize (MainApplication), setLocale (tools/language),
// onConfigurationChanged (MainApplication) and the activities' LocaleChangerAppCompatDelegate.

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Keeps one chosen locale for the whole app. The choice is stored in preferences of its own, so
 * it survives restarts, and it is applied to the default Locale and the application Resources.
 * Activities get it through LocaleChangerAppCompatDelegate, which calls configureBaseContext.
 */
public final class LocaleChanger {

    private static final String PREFS = "locale_changer";
    private static final String KEY_LANGUAGE = "language";
    private static final String KEY_COUNTRY = "country";
    private static final String KEY_VARIANT = "variant";

    private static Context appContext;
    private static List<Locale> supportedLocales = new ArrayList<>();
    private static Locale currentLocale;

    private LocaleChanger() {
    }

    /**
     * Keeps the supported locales and applies the stored choice if it is one of them, else the
     * device's language if supported, else the first supported locale.
     */
    public static void initialize(Context context, List<Locale> locales) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        supportedLocales = new ArrayList<>(locales);
        Locale chosen = readStoredLocale();
        if (chosen == null || !supportedLocales.contains(chosen)) {
            chosen = findSupported(deviceLocale());
        }
        if (chosen == null && !supportedLocales.isEmpty()) {
            chosen = supportedLocales.get(0);
        }
        currentLocale = chosen;
        apply();
    }

    /**
     * Stores the choice for later starts and applies it. Screens already shown keep their
     * language until they are recreated.
     */
    public static void setLocale(Locale locale) {
        currentLocale = locale;
        if (appContext != null) {
            appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                    .putString(KEY_LANGUAGE, locale.getLanguage())
                    .putString(KEY_COUNTRY, locale.getCountry())
                    .putString(KEY_VARIANT, locale.getVariant())
                    .apply();
        }
        apply();
    }

    /**
     * Applies the chosen locale again after a system configuration change has replaced it.
     */
    public static void onConfigurationChanged() {
        apply();
    }

    /**
     * Returns a context whose resources use the chosen locale, built on the given context's
     * current configuration. Returns the context itself before a locale is chosen.
     */
    public static Context configureBaseContext(Context context) {
        if (currentLocale == null) {
            return context;
        }
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(currentLocale);
        return context.createConfigurationContext(config);
    }

    private static void apply() {
        if (currentLocale == null) {
            return;
        }
        Locale.setDefault(currentLocale);
        if (appContext == null) {
            return;
        }
        Resources res = appContext.getResources();
        Configuration config = new Configuration(res.getConfiguration());
        config.setLocale(currentLocale);
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    private static Locale readStoredLocale() {
        SharedPreferences prefs = appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String language = prefs.getString(KEY_LANGUAGE, null);
        if (language == null) {
            return null;
        }
        return new Locale(language, prefs.getString(KEY_COUNTRY, ""), prefs.getString(KEY_VARIANT, ""));
    }

    /**
     * The system's own locale, which the app's changes to the default Locale and to its own
     * Resources do not touch.
     */
    private static Locale deviceLocale() {
        Configuration system = Resources.getSystem().getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return system.getLocales().get(0);
        }
        return system.locale;
    }

    /** The exact supported match, else the first supported locale with the same language. */
    private static Locale findSupported(Locale locale) {
        if (locale == null) {
            return null;
        }
        if (supportedLocales.contains(locale)) {
            return locale;
        }
        for (Locale supported : supportedLocales) {
            if (supported.getLanguage().equals(locale.getLanguage())) {
                return supported;
            }
        }
        return null;
    }
}
