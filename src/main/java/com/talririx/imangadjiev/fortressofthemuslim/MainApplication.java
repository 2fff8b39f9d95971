/*
 * Sets up process-wide state before any activity starts: the file downloader library, the locale
 * changer with the languages listed in resources, and the night mode read from preferences. Only
 * on the first launch, guarded by the setMyOptions flag, it stores a default Arabic font file
 * name. setNightMode switches between forced night and forced day. onConfigurationChanged passes
 * configuration changes on to the locale changer.
 */
package com.talririx.imangadjiev.fortressofthemuslim;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatDelegate;

import com.franmontiel.localechanger.LocaleChanger;
import com.liulishuo.filedownloader.FileDownloader;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MainApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        FileDownloader.setup(this);

        List<Locale> supportedLocales = new ArrayList<>();
        for(String locale: getResources().getStringArray(R.array.lng_values)) {
            supportedLocales.add(new Locale(locale));
        }
        LocaleChanger.initialize(getApplicationContext(), supportedLocales);

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor ed = sp.edit();

        // Same key as Config.SP_NIGHT_MODE; when the key is absent, day mode is used.
        setNightMode(sp.getBoolean("night_mode", false));

        if (sp.getBoolean("setMyOptions", true)) {
            ed.putString("arabFontFile", "me_quran.ttf").apply();
            ed.putBoolean("setMyOptions", false).apply();
        }
    }

    public static void setNightMode(boolean enabled) {
        if (enabled) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        LocaleChanger.onConfigurationChanged();
    }
}
