/*
 * Builds and shows a language picker dialog: a single-choice list of language titles with flag
 * icons, with the stored language pre-checked. On OK, the code at the checked row of lng_values
 * goes to LocaleChanger and is saved under "myLocale", where MyContextWrapper reads it later. The
 * activity is then recreated so the screens reload in the new language, which requires the context
 * to be a MainActivity.
 */
package com.talririx.imangadjiev.fortressofthemuslim.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.franmontiel.localechanger.LocaleChanger;
import com.talririx.imangadjiev.fortressofthemuslim.MainActivity;
import com.talririx.imangadjiev.fortressofthemuslim.R;
import com.talririx.imangadjiev.fortressofthemuslim.adapters.language_adapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class language {

    //Class for choosing settings "Language"

    public void getChoosingUI(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = sp.edit();
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_choose_language, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final ListView listView = dialogView.findViewById(R.id.listView);

        String[] titles = context.getResources().getStringArray(R.array.lng_titles);
        String[] values = context.getResources().getStringArray(R.array.lng_values);
        List<String> languageTitles = new ArrayList<>();
        List<Integer> languageIcons = new ArrayList<>();
        Collections.addAll(languageTitles, titles);
        // Titles and icons are paired by position, so a value other than these five codes adds no
        // icon and shifts every later icon out of line with its title.
        for (String value : values) {
            switch (value) {
                case "en":
                    languageIcons.add(R.drawable.ic_en);
                    break;
                case "ru":
                    languageIcons.add(R.drawable.ic_ru);
                    break;
                case "fr":
                    languageIcons.add(R.drawable.ic_fr);
                    break;
                case "kk":
                    languageIcons.add(R.drawable.ic_kk);
                    break;
                case "ms":
                    languageIcons.add(R.drawable.ic_ms);
                    break;
            }
        }
        language_adapter adapter = new language_adapter(context, languageTitles, languageIcons);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(adapter);

        // Rows are matched to lng_values by index, with R.string.language as the fallback when
        // nothing is stored; for example, a stored "fr" at index 2 checks row 2 and scrolls to it.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (sp.getString("myLocale", context.getString(R.string.language)).equals
                    (context.getResources().getStringArray(R.array.lng_values)[i])) {
                listView.setItemChecked(i, true);
                listView.setSelection(i);
            }
        }

        builder.setView(dialogView);
        // Not cancelable, so only the OK and Cancel buttons close the dialog, and Cancel leaves
        // the locale unchanged.
        builder.setCancelable(false)
                .setPositiveButton(context.getResources().getString(android.R.string.ok), (dialog, which) -> {
                    // The checked row picks the code; for example, row 1 holding "ru" becomes new
                    // Locale("ru").
                    LocaleChanger.setLocale(new Locale((context.getResources().getStringArray(R.array.lng_values)[listView.getCheckedItemPosition()])));
                    // apply() saves the preference in the background, and the saved code is what
                    // MyContextWrapper.wrap applies when the activity is recreated.
                    editor.putString("myLocale", context.getResources().getStringArray(R.array.lng_values)[listView.getCheckedItemPosition()]).apply();
                    dialog.dismiss();
                    ((MainActivity) context).recreate();
                })
                .setNegativeButton(context.getString(android.R.string.cancel), (dialog, which) -> dialog.dismiss()
                );
        AlertDialog ad = builder.create();
        ad.show();
    }
}
