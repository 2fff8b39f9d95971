package com.talririx.imangadjiev.fortressofthemuslim.utils;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import com.talririx.imangadjiev.fortressofthemuslim.R;

import java.util.Locale;

public class MyContextWrapper {

    //So that the selected language does not change for the old default language
    // and does not return to the old design
    public static ContextWrapper wrap(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        Resources res = context.getResources();

        Configuration config = res.getConfiguration();
        config.locale = new Locale(settings.getString("myLocale", context.getString(R.string.language)));
        res.updateConfiguration(config, res.getDisplayMetrics());

        return new ContextWrapper(context);
    }
}
