package com.talririx.imangadjiev.fortressofthemuslim.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.talririx.imangadjiev.fortressofthemuslim.MainApplication;
import com.talririx.imangadjiev.fortressofthemuslim.R;

/**
 * Stores the "night_mode" flag and sets the seven text colour preferences to match it.
 */
public class night_mode {

    private AlertDialog ad;

    //Class for enabling UI design that makes it easier on the eyes in the dark
    //Just change default colors and refresh layout with new colors

    public void getUI(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = sp.edit();
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_night_mode, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        SwitchCompat switchNightMode = dialogView.findViewById(R.id.switchNightMode);
        switchNightMode.setChecked(sp.getBoolean("night_mode", false));

        // Flips the stored flag instead of reading isChecked. This stays in step because the
        // switch starts from the same flag. Every toggle closes the dialog and recreates the
        // activity, so context must be an AppCompatActivity.
        switchNightMode.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if (sp.getBoolean("night_mode", false)) {
                // turn night mode off for whole app
                editor.putBoolean("night_mode", false).apply();
                setColorsForDay(context);
                MainApplication.setNightMode(false);
            } else {
                editor.putBoolean("night_mode", true).apply();
                setColorsForNight(context);
                MainApplication.setNightMode(true);
            }
            ad.dismiss();
            ((AppCompatActivity) context).recreate();
        });
        builder.setView(dialogView);
        // Only OK or a toggle closes the dialog, and the switch has already saved the change.
        builder.setCancelable(false)
                .setPositiveButton(context.getResources().getString(android.R.string.ok), (dialog, which) ->
                        dialog.dismiss()
                );
        ad = builder.create();
        ad.show();
    }

    /**
     * Overwrites these colour keys with white, and the earlier colours are not kept.
     */
    private void setColorsForNight(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("color_arab", Color.WHITE).apply();
        editor.putInt("font_color_cat", Color.WHITE).apply();
        editor.putInt("font_color_menu", Color.WHITE).apply();
        editor.putInt("color_source", Color.WHITE).apply();
        editor.putInt("font_color_subcat", Color.WHITE).apply();
        editor.putInt("color_transcript", Color.WHITE).apply();
        editor.putInt("color_translite", Color.WHITE).apply();
    }

    /**
     * Sets the same keys to black, so leaving night mode does not bring back earlier custom
     * colours.
     */
    private void setColorsForDay(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("color_arab", Color.BLACK).apply();
        editor.putInt("font_color_cat", Color.BLACK).apply();
        editor.putInt("font_color_menu", Color.BLACK).apply();
        editor.putInt("color_source", Color.BLACK).apply();
        editor.putInt("font_color_subcat", Color.BLACK).apply();
        editor.putInt("color_transcript", Color.BLACK).apply();
        editor.putInt("color_translite", Color.BLACK).apply();
    }

}
