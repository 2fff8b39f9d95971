/*
 * Builds three font-settings dialogs, one for the dua view, one for the menu and one for the
 * category lists. Each dialog loads the stored font file, text size and text color for its rows
 * from the default shared preferences into its controls and a preview text, then saves every
 * change the moment it is made. Each public method first assigns the shared sp and sp_edit fields,
 * which the size, font-saving and color helpers read afterwards. Radio groups pick a font file,
 * plus and minus icons step the size, and a color button opens an AmbilWarnaDialog picker. The
 * dialogs cannot be cancelled; OK notifies the given adapter, if any, and dismisses.
 */
package com.talririx.imangadjiev.fortressofthemuslim.tools;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.talririx.imangadjiev.fortressofthemuslim.R;
import com.talririx.imangadjiev.fortressofthemuslim.adapters.dua_adapter;
import com.talririx.imangadjiev.fortressofthemuslim.adapters.groupAdapter;
import com.talririx.imangadjiev.fortressofthemuslim.adapters.menu_adapter;

import yuku.ambilwarna.AmbilWarnaDialog;

public class fontSettings {
    /**
     * Default shared preferences and their editor. Each getSettings method reassigns both before
     * building its dialog. setTextSizeAndText, clickChangeSize, checkRb and setColorAndClick read
     * these fields when they run, not a captured copy, so one of those methods must have run
     * first.
     */
    private SharedPreferences sp;
    private SharedPreferences.Editor sp_edit;

   /**
    * Opens the dua-view dialog with four rows: Arabic text, transcript, translite and source. Each
    * row has a font group, a size stepper and a color button. adapter may be null, and then OK
    * only dismisses.
    */
   public void getSettingsDua(Context context, final dua_adapter adapter) {
        sp=PreferenceManager.getDefaultSharedPreferences(context);
        sp_edit=sp.edit();
        LayoutInflater inflater=LayoutInflater.from(context);
        // With a null root, the layout_* attributes on the layout's top view are not applied; the
        // view is handed to the dialog builder instead.
        View dialogView=inflater.inflate(R.layout.dialog_font_settings, null);
        AlertDialog.Builder builder=new AlertDialog.Builder(context);
        ImageView ivPlusMenu=dialogView.findViewById(R.id.ivPlusMenu);
        ImageView ivPlusTranscript=dialogView.findViewById(R.id.ivPlusTranscript);
        ImageView ivPlusTranslite=dialogView.findViewById(R.id.ivPlusTranslite);
        ImageView ivPlusSource=dialogView.findViewById(R.id.ivPlusSource);
        ImageView ivMinusMenu=dialogView.findViewById(R.id.ivMinusMenu);
        ImageView ivMinusTranscript=dialogView.findViewById(R.id.ivMinusTranscript);
        ImageView ivMinusTranslite=dialogView.findViewById(R.id.ivMinusTranslite);
        ImageView ivMinusSource=dialogView.findViewById(R.id.ivMinusSource);
        TextView tvCSizeMenu=dialogView.findViewById(R.id.tvCSizeMenu);
        TextView tvCSizeTranscript=dialogView.findViewById(R.id.tvCSizeTranscript);
        TextView tvCSizeTranslite=dialogView.findViewById(R.id.tvCSizeTranslite);
        TextView tvCSizeSource=dialogView.findViewById(R.id.tvCSizeSource);
        TextView tvExampleArab=dialogView.findViewById(R.id.tvExampleArab);
        TextView tvExampleTranscript=dialogView.findViewById(R.id.tvExampleTranscript);
        TextView tvExampleTranslite=dialogView.findViewById(R.id.tvExampleTranslite);
        TextView tvExampleSource=dialogView.findViewById(R.id.tvExampleSource);
        RadioGroup rgArab=dialogView.findViewById(R.id.rgArab);
        RadioGroup rgTranscript=dialogView.findViewById(R.id.rgTranscript);
        RadioGroup rgTranslite=dialogView.findViewById(R.id.rgTranslite);
        RadioGroup rgSource=dialogView.findViewById(R.id.rgSource);
        Button bColorMenu=dialogView.findViewById(R.id.bColorMenu);
        Button bColorTranscript=dialogView.findViewById(R.id.bColorTranscript);
        Button bColorTranslite=dialogView.findViewById(R.id.bColorTranslite);
        Button bColorSource=dialogView.findViewById(R.id.bColorSource);
        // Only a stored name listed in a case checks a button; any other value leaves the group
        // unchecked and the preview in its layout typeface. The Arabic key falls back to
        // me_quran.ttf when unset.
        switch (sp.getString("arabFontFile", "me_quran.ttf")){
            case "me_quran.ttf":
                setFont(context, rgArab, tvExampleArab, R.id.rbArab0, "me_quran.ttf");
                break;
            case "arial.ttf":
                setFont(context, rgArab, tvExampleArab, R.id.rbArab1, "arial.ttf");
                break;
            case "Al_Qalam_Quran.ttf":
                setFont(context, rgArab, tvExampleArab, R.id.rbArab2, "Al_Qalam_Quran.ttf");
                break;
            case "Abbas.ttf":
                setFont(context, rgArab, tvExampleArab, R.id.rbArab3, "Abbas.ttf");
                break;
        }
        // In the transcript, translite and source groups, button 0 is GOTHIC.TTF and button 1 is
        // GOTHICB.TTF. The transcript default of GOTHICB.TTF therefore checks rbTranscript1, while
        // the other two rows default to GOTHIC.TTF and button 0.
        switch (sp.getString("transcriptFontFile", "GOTHICB.TTF")){
            case "GOTHICB.TTF":
                setFont(context, rgTranscript, tvExampleTranscript, R.id.rbTranscript1, "GOTHICB.TTF");
                break;
            case "GOTHIC.TTF":
                setFont(context, rgTranscript, tvExampleTranscript, R.id.rbTranscript0, "GOTHIC.TTF");
                break;
            case "arabic.TTF":
                setFont(context, rgTranscript, tvExampleTranscript, R.id.rbTranscript2, "arabic.TTF");
                break;
            case "roboto.ttf":
                setFont(context, rgTranscript, tvExampleTranscript, R.id.rbTranscript3, "roboto.ttf");
                break;
        }
        switch (sp.getString("transliteFontFile", "GOTHIC.TTF")){
            case "GOTHICB.TTF":
                setFont(context, rgTranslite, tvExampleTranslite, R.id.rbTranslite1, "GOTHICB.TTF");
                break;
            case "GOTHIC.TTF":
                setFont(context, rgTranslite, tvExampleTranslite, R.id.rbTranslite0, "GOTHIC.TTF");
                break;
            case "arabic.TTF":
                setFont(context, rgTranslite, tvExampleTranslite, R.id.rbTranslite2, "arabic.TTF");
                break;
            case "roboto.ttf":
                setFont(context, rgTranslite, tvExampleTranslite, R.id.rbTranslite3, "roboto.ttf");
                break;
        }
        // Source uses the same default and the same button order as translite.
        switch (sp.getString("sourceFontFile", "GOTHIC.TTF")){
            case "GOTHICB.TTF":
                setFont(context, rgSource, tvExampleSource, R.id.rbSource1, "GOTHICB.TTF");
                break;
            case "GOTHIC.TTF":
                setFont(context, rgSource, tvExampleSource, R.id.rbSource0, "GOTHIC.TTF");
                break;
            case "arabic.TTF":
                setFont(context, rgSource, tvExampleSource, R.id.rbSource2, "arabic.TTF");
                break;
            case "roboto.ttf":
                setFont(context, rgSource, tvExampleSource, R.id.rbSource3, "roboto.ttf");
                break;
        }
        // One listener serves all four groups. It passes the group that fired to
        // onDuaFontChecked, which stores and previews the chosen font.
        FontSettingsCheckedListener checkedListener = new FontSettingsCheckedListener(this, rgArab, context, tvExampleArab,
                rgTranscript, tvExampleTranscript, rgTranslite, tvExampleTranslite, rgSource, tvExampleSource);
        // Listeners go on only after the initial checks above, so opening the dialog does not fire
        // them or write fonts back to preferences.
        rgArab.setOnCheckedChangeListener(checkedListener);
        rgTranscript.setOnCheckedChangeListener(checkedListener);
        rgTranslite.setOnCheckedChangeListener(checkedListener);
        rgSource.setOnCheckedChangeListener(checkedListener);
        // The widgets named Menu drive the Arabic row, using the keys sizeArabDua and color_arab.
        // The source row falls back to R.integer.size_number; the other three fall back to
        // size_text_menu.
        setTextSizeAndText(tvCSizeMenu, tvExampleArab, "sizeArabDua", context.getResources().getInteger(R.integer.size_text_menu));
        setTextSizeAndText(tvCSizeTranscript, tvExampleTranscript, "sizeTranscriptDua", context.getResources().getInteger(R.integer.size_text_menu));
        setTextSizeAndText(tvCSizeTranslite, tvExampleTranslite, "sizeTransliteDua", context.getResources().getInteger(R.integer.size_text_menu));
        setTextSizeAndText(tvCSizeSource, tvExampleSource, "sizeSourceDua", context.getResources().getInteger(R.integer.size_number));
        // Plus and minus for one row use the same key and default, so the value shown stays
        // consistent whichever button is pressed.
        ivPlusMenu.setOnClickListener(clickChangeSize(true, tvCSizeMenu, tvExampleArab, "sizeArabDua", context.getResources().getInteger(R.integer.size_text_menu)));
        ivPlusTranscript.setOnClickListener(clickChangeSize(true, tvCSizeTranscript, tvExampleTranscript, "sizeTranscriptDua", context.getResources().getInteger(R.integer.size_text_menu)));
        ivPlusTranslite.setOnClickListener(clickChangeSize(true, tvCSizeTranslite, tvExampleTranslite, "sizeTransliteDua", context.getResources().getInteger(R.integer.size_text_menu)));
        ivPlusSource.setOnClickListener(clickChangeSize(true, tvCSizeSource, tvExampleSource, "sizeSourceDua", context.getResources().getInteger(R.integer.size_number)));
        ivMinusMenu.setOnClickListener(clickChangeSize(false, tvCSizeMenu, tvExampleArab, "sizeArabDua", context.getResources().getInteger(R.integer.size_text_menu)));
        ivMinusTranscript.setOnClickListener(clickChangeSize(false, tvCSizeTranscript, tvExampleTranscript, "sizeTranscriptDua", context.getResources().getInteger(R.integer.size_text_menu)));
        ivMinusTranslite.setOnClickListener(clickChangeSize(false, tvCSizeTranslite, tvExampleTranslite, "sizeTransliteDua", context.getResources().getInteger(R.integer.size_text_menu)));
        ivMinusSource.setOnClickListener(clickChangeSize(false, tvCSizeSource, tvExampleSource, "sizeSourceDua", context.getResources().getInteger(R.integer.size_number)));
        // Each row keeps its color under its own key, separate from the keys used by the menu and
        // category dialogs.
        setColorAndClick(context, bColorMenu, tvExampleArab, "color_arab");
        setColorAndClick(context, bColorTranscript, tvExampleTranscript, "color_transcript");
        setColorAndClick(context, bColorTranslite, tvExampleTranslite, "color_translite");
        setColorAndClick(context, bColorSource, tvExampleSource, "color_source");
        builder.setView(dialogView);
        // setCancelable(false) stops back presses and outside taps from closing the dialog, so OK
        // is the only way out. Every change is already saved by then; OK only asks the adapter to
        // rebind its items.
        builder.setCancelable(false).setPositiveButton(context.getString(android.R.string.ok), (dialog, id) -> {
            if(adapter!=null){
                adapter.notifyDataSetChanged();
            }
            dialog.dismiss();
        });
        AlertDialog dialog=builder.create();
        dialog.show();
    }

    /**
     * Handles a check in any of the dua dialog's four radio groups, called by
     * FontSettingsCheckedListener. It dispatches on the group that fired and stores the font file
     * named for the checked id under that row's key.
     */
    void onDuaFontChecked(RadioGroup rgArab, Context context, TextView tvExampleArab,
                          RadioGroup rgTranscript, TextView tvExampleTranscript,
                          RadioGroup rgTranslite, TextView tvExampleTranslite,
                          RadioGroup rgSource, TextView tvExampleSource,
                          RadioGroup group, int checkedId) {
        // Groups are matched by reference, so these must be the same RadioGroup objects the
        // listener was set on. A checkedId not listed under the matching group, such as -1 when a
        // group is cleared, saves nothing.
        if (group == rgArab) {
            // These id-to-file pairs must match the reading switches in getSettingsDua. A file
            // saved here but missing there would leave the group unchecked the next time the
            // dialog opens.
            switch (checkedId) {
                case R.id.rbArab0:
                    checkRb(context, tvExampleArab, "arabFontFile", "me_quran.ttf");
                    break;
                case R.id.rbArab1:
                    checkRb(context, tvExampleArab, "arabFontFile", "arial.ttf");
                    break;
                case R.id.rbArab2:
                    checkRb(context, tvExampleArab, "arabFontFile", "Al_Qalam_Quran.ttf");
                    break;
                case R.id.rbArab3:
                    checkRb(context, tvExampleArab, "arabFontFile", "Abbas.ttf");
                    break;
            }
        } else if (group == rgTranscript) {
            // Same button order as the reading switch: 0 is GOTHIC.TTF, 1 is GOTHICB.TTF, 2 is
            // arabic.TTF and 3 is roboto.ttf.
            switch (checkedId) {
                case R.id.rbTranscript0:
                    checkRb(context, tvExampleTranscript, "transcriptFontFile", "GOTHIC.TTF");
                    break;
                case R.id.rbTranscript1:
                    checkRb(context, tvExampleTranscript, "transcriptFontFile", "GOTHICB.TTF");
                    break;
                case R.id.rbTranscript2:
                    checkRb(context, tvExampleTranscript, "transcriptFontFile", "arabic.TTF");
                    break;
                case R.id.rbTranscript3:
                    checkRb(context, tvExampleTranscript, "transcriptFontFile", "roboto.ttf");
                    break;
            }
        } else if (group == rgTranslite) {
            switch (checkedId) {
                case R.id.rbTranslite0:
                    checkRb(context, tvExampleTranslite, "transliteFontFile", "GOTHIC.TTF");
                    break;
                case R.id.rbTranslite1:
                    checkRb(context, tvExampleTranslite, "transliteFontFile", "GOTHICB.TTF");
                    break;
                case R.id.rbTranslite2:
                    checkRb(context, tvExampleTranslite, "transliteFontFile", "arabic.TTF");
                    break;
                case R.id.rbTranslite3:
                    checkRb(context, tvExampleTranslite, "transliteFontFile", "roboto.ttf");
                    break;
            }
        } else if (group == rgSource) {
            switch (checkedId) {
                case R.id.rbSource0:
                    checkRb(context, tvExampleSource, "sourceFontFile", "GOTHIC.TTF");
                    break;
                case R.id.rbSource1:
                    checkRb(context, tvExampleSource, "sourceFontFile", "GOTHICB.TTF");
                    break;
                case R.id.rbSource2:
                    checkRb(context, tvExampleSource, "sourceFontFile", "arabic.TTF");
                    break;
                case R.id.rbSource3:
                    checkRb(context, tvExampleSource, "sourceFontFile", "roboto.ttf");
                    break;
            }
        }
    }

    /**
     * Single-row dialog for the menu list. It uses the keys size_menu, menuFontFile and
     * font_color_menu, with size_text_menu and GOTHIC.TTF as defaults. menuAdapter may be null.
     */
    public void getSettingsMenu(Context context, final menu_adapter menuAdapter) {
        sp=PreferenceManager.getDefaultSharedPreferences(context);
        sp_edit=sp.edit();
        LayoutInflater inflater=LayoutInflater.from(context);
        View dialogView=inflater.inflate(R.layout.dialog_menu_font_settings, null);
        Button bColorMenu=dialogView.findViewById(R.id.bColorMenu);
        TextView tvCSizeMenu=dialogView.findViewById(R.id.tvCSizeMenu);
        TextView tvExample=dialogView.findViewById(R.id.tvExampleMenu);
        ImageView ivPlusMenu=dialogView.findViewById(R.id.ivPlusMenu);
        ImageView ivMinusMenu=dialogView.findViewById(R.id.ivMinusMenu);
        RadioGroup rgMenu = dialogView.findViewById(R.id.rgMenu);
        setTextSizeAndText(tvCSizeMenu, tvExample, "size_menu", context.getResources().getInteger(R.integer.size_text_menu));
        ivPlusMenu.setOnClickListener(clickChangeSize(true, tvCSizeMenu, tvExample, "size_menu", context.getResources().getInteger(R.integer.size_text_menu)));
        ivMinusMenu.setOnClickListener(clickChangeSize(false, tvCSizeMenu, tvExample, "size_menu", context.getResources().getInteger(R.integer.size_text_menu)));
        // The stored font is checked before the group gets its listener, so showing the saved
        // choice writes nothing.
        switch (sp.getString("menuFontFile","GOTHIC.TTF")){
            case "GOTHIC.TTF":
                setFont(context, rgMenu, tvExample, R.id.rbMenu0, "GOTHIC.TTF");
                break;
            case "GOTHICB.TTF":
                setFont(context, rgMenu, tvExample, R.id.rbMenu1, "GOTHICB.TTF");
                break;
            case "arabic.TTF":
                setFont(context, rgMenu, tvExample, R.id.rbMenu2, "arabic.TTF");
                break;
            case "roboto.ttf":
                setFont(context, rgMenu, tvExample, R.id.rbMenu3, "roboto.ttf");
                break;
        }
        // Each pick saves the file under menuFontFile and restyles the preview at once. An
        // unlisted id, such as -1, does nothing.
        rgMenu.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId){
                case R.id.rbMenu0:
                    checkRb(context, tvExample, "menuFontFile", "GOTHIC.TTF");
                    break;
                case R.id.rbMenu1:
                    checkRb(context, tvExample, "menuFontFile", "GOTHICB.TTF");
                    break;
                case R.id.rbMenu2:
                    checkRb(context, tvExample, "menuFontFile", "arabic.TTF");
                    break;
                case R.id.rbMenu3:
                    checkRb(context, tvExample, "menuFontFile", "roboto.ttf");
                    break;
            }
        });
        // Color key for the menu row; it is black until a color is picked.
        setColorAndClick(context, bColorMenu, tvExample, "font_color_menu");
        AlertDialog.Builder builder=new AlertDialog.Builder(context);
        builder.setView(dialogView);
        builder.setCancelable(false).setPositiveButton(context.getString(android.R.string.ok), (dialog, id) -> {
            if(menuAdapter != null){
                menuAdapter.notifyDataSetChanged();
            }
            dialog.dismiss();
        });
        AlertDialog dialog=builder.create();
        dialog.show();
    }

    /**
     * Two-row dialog for categories and subcategories. The category size falls back to
     * R.integer.size_group_menu and the subcategory size to size_text_menu. Both font keys default
     * to GOTHIC.TTF.
     */
    public void getSettingsCats(Context context, final groupAdapter adapter) {
        sp=PreferenceManager.getDefaultSharedPreferences(context);
        sp_edit=sp.edit();
        LayoutInflater inflater=LayoutInflater.from(context);
        View dialogView=inflater.inflate(R.layout.dialog_font_settings_cats, null);
        ImageView ivPlusCat=dialogView.findViewById(R.id.ivPlusCat);
        ImageView ivPlusSubcat=dialogView.findViewById(R.id.ivPlusSubcat);
        ImageView ivMinusCat=dialogView.findViewById(R.id.ivMinusCat);
        ImageView ivMinusSubcat=dialogView.findViewById(R.id.ivMinusSubcat);
        TextView tvCSizeCat=dialogView.findViewById(R.id.tvCSizeCat);
        TextView tvCSizeSubcat=dialogView.findViewById(R.id.tvCSizeSubcat);
        RadioGroup rgCat=dialogView.findViewById(R.id.rgCat);
        RadioGroup rgSubcat=dialogView.findViewById(R.id.rgSubcat);
        Button bColorCat=dialogView.findViewById(R.id.bColorCat);
        Button bColorSubcat=dialogView.findViewById(R.id.bColorSubcat);
        TextView tvExampleCat=dialogView.findViewById(R.id.tvExampleCat);
        TextView tvExampleSubcat=dialogView.findViewById(R.id.tvExampleSubcat);
        setTextSizeAndText(tvCSizeCat, tvExampleCat, "size_cat", context.getResources().getInteger(R.integer.size_group_menu));
        setTextSizeAndText(tvCSizeSubcat, tvExampleSubcat, "size_subcat", context.getResources().getInteger(R.integer.size_text_menu));
        ivPlusCat.setOnClickListener(clickChangeSize(true, tvCSizeCat, tvExampleCat, "size_cat", context.getResources().getInteger(R.integer.size_group_menu)));
        ivPlusSubcat.setOnClickListener(clickChangeSize(true, tvCSizeSubcat, tvExampleSubcat, "size_subcat", context.getResources().getInteger(R.integer.size_text_menu)));
        ivMinusCat.setOnClickListener(clickChangeSize(false, tvCSizeCat, tvExampleCat, "size_cat", context.getResources().getInteger(R.integer.size_group_menu)));
        ivMinusSubcat.setOnClickListener(clickChangeSize(false, tvCSizeSubcat, tvExampleSubcat, "size_subcat", context.getResources().getInteger(R.integer.size_text_menu)));
        // Button order matches the other dialogs: 0 is GOTHIC.TTF, 1 is GOTHICB.TTF, 2 is
        // arabic.TTF and 3 is roboto.ttf. A stored value outside these leaves the group unchecked.
        switch (sp.getString("catFontFile","GOTHIC.TTF")){
            case "GOTHIC.TTF":
                setFont(context, rgCat, tvExampleCat, R.id.rbCat0, "GOTHIC.TTF");
                break;
            case "GOTHICB.TTF":
                setFont(context, rgCat, tvExampleCat, R.id.rbCat1, "GOTHICB.TTF");
                break;
            case "arabic.TTF":
                setFont(context, rgCat, tvExampleCat, R.id.rbCat2, "arabic.TTF");
                break;
            case "roboto.ttf":
                setFont(context, rgCat, tvExampleCat, R.id.rbCat3, "roboto.ttf");
        }
        switch (sp.getString("subcatFontFile","GOTHIC.TTF")){
            case "GOTHIC.TTF":
                setFont(context, rgSubcat, tvExampleSubcat, R.id.rbSubcat0, "GOTHIC.TTF");
                break;
            case "GOTHICB.TTF":
                setFont(context, rgSubcat, tvExampleSubcat, R.id.rbSubcat1, "GOTHICB.TTF");
                break;
            case "arabic.TTF":
                setFont(context, rgSubcat, tvExampleSubcat, R.id.rbSubcat2, "arabic.TTF");
                break;
            case "roboto.ttf":
                setFont(context, rgSubcat, tvExampleSubcat, R.id.rbSubcat3, "roboto.ttf");
        }
        // The group is compared by reference; an rgCat pick saves under catFontFile and updates
        // tvExampleCat.
        rgCat.setOnCheckedChangeListener((group, checkedId) -> {
            if (group == rgCat) {
                switch (checkedId) {
                    case R.id.rbCat0:
                        checkRb(context, tvExampleCat, "catFontFile", "GOTHIC.TTF");
                        break;
                    case R.id.rbCat1:
                        checkRb(context, tvExampleCat, "catFontFile", "GOTHICB.TTF");
                        break;
                    case R.id.rbCat2:
                        checkRb(context, tvExampleCat, "catFontFile", "arabic.TTF");
                        break;
                    case R.id.rbCat3:
                        checkRb(context, tvExampleCat, "catFontFile", "roboto.ttf");
                        break;
                }
            } else if (group == rgSubcat) {
                switch (checkedId) {
                    case R.id.rbSubcat0:
                        checkRb(context, tvExampleSubcat, "subcatFontFile", "GOTHIC.TTF");
                        break;
                    case R.id.rbSubcat1:
                        checkRb(context, tvExampleSubcat, "subcatFontFile", "GOTHICB.TTF");
                        break;
                    case R.id.rbSubcat2:
                        checkRb(context, tvExampleSubcat, "subcatFontFile", "arabic.TTF");
                        break;
                    case R.id.rbSubcat3:
                        checkRb(context, tvExampleSubcat, "subcatFontFile", "roboto.ttf");
                        break;
                }
            }
        });
        // Same dispatch as the rgCat listener, set on rgSubcat; a subcategory pick saves under
        // subcatFontFile and updates tvExampleSubcat.
        rgSubcat.setOnCheckedChangeListener((group, checkedId) -> {
            if (group == rgCat) {
                switch (checkedId) {
                    case R.id.rbCat0:
                        checkRb(context, tvExampleCat, "catFontFile", "GOTHIC.TTF");
                        break;
                    case R.id.rbCat1:
                        checkRb(context, tvExampleCat, "catFontFile", "GOTHICB.TTF");
                        break;
                    case R.id.rbCat2:
                        checkRb(context, tvExampleCat, "catFontFile", "arabic.TTF");
                        break;
                    case R.id.rbCat3:
                        checkRb(context, tvExampleCat, "catFontFile", "roboto.ttf");
                        break;
                }
            } else if (group == rgSubcat) {
                switch (checkedId) {
                    case R.id.rbSubcat0:
                        checkRb(context, tvExampleSubcat, "subcatFontFile", "GOTHIC.TTF");
                        break;
                    case R.id.rbSubcat1:
                        checkRb(context, tvExampleSubcat, "subcatFontFile", "GOTHICB.TTF");
                        break;
                    case R.id.rbSubcat2:
                        checkRb(context, tvExampleSubcat, "subcatFontFile", "arabic.TTF");
                        break;
                    case R.id.rbSubcat3:
                        checkRb(context, tvExampleSubcat, "subcatFontFile", "roboto.ttf");
                        break;
                }
            }
        });
        // Category and subcategory colors use their own keys, font_color_cat and
        // font_color_subcat.
        setColorAndClick(context, bColorCat, tvExampleCat, "font_color_cat");
        setColorAndClick(context, bColorSubcat, tvExampleSubcat, "font_color_subcat");
        AlertDialog.Builder builder=new AlertDialog.Builder(context);
        builder.setView(dialogView);
        // OK is the only way to close the dialog; the adapter, when given, is told to rebind after
        // the saved changes.
        builder.setCancelable(false).setPositiveButton(context.getString(android.R.string.ok), (dialog, id) -> {
            if(adapter!=null){
                adapter.notifyDataSetChanged();
            }
            dialog.dismiss();
        });
        AlertDialog dialog=builder.create();
        dialog.show();
    }

    /**
     * Checks the button before setting the preview. check() fires any OnCheckedChangeListener
     * already on the group, which is why callers attach theirs only after calling this.
     */
    private void setFont(Context context, RadioGroup radioGroup, TextView exampleView,
                         int rbId, String font){
        radioGroup.check(rbId);
        exampleView.setTypeface(Typefaces.get(context, font));
    }
    /**
     * Saves the font file with apply(), which updates the in-memory preferences at once and writes
     * to disk in the background. It then restyles the preview with the typeface Typefaces.get
     * returns for that file.
     */
    private void checkRb(Context context, TextView tvExample, String spString, String fontName){
        sp_edit.putString(spString, fontName).apply();
        tvExample.setTypeface(Typefaces.get(context, fontName));
    }
    /**
     * Reads the stored size, or defValue when the key is absent, and shows it both as a number and
     * as the preview's text size. TextView.setTextSize(int) treats it as scaled pixels (sp).
     */
    private void setTextSizeAndText(TextView currentSize, TextView exampleText, String spString, int defValue){
        int size=sp.getInt(spString, defValue);
        currentSize.setText(String.valueOf(size));
        exampleText.setTextSize(size);
    }
    /**
     * Returns a click listener that steps one size key by one. It rereads the key on every click
     * instead of keeping a counter. Example: stored 14; plus saves and shows 15, then minus goes
     * back to 14. Plus has no upper limit.
     */
    private View.OnClickListener clickChangeSize(boolean plus, TextView currentSize, TextView exampleText,
                                                 String spString, int defValue){
        return v -> {
            int size=sp.getInt(spString, defValue);
            if(plus){
                size++;
            } else{
                // Zero is the floor for minus: 1 goes to 0, and 0 stays 0.
                if(size!=0){
                    size--;
                }
            }
            // The value is saved before the views change, so the next click, from either paired
            // button, reads the new size.
            sp_edit.putInt(spString, size).apply();
            currentSize.setText(String.valueOf(size));
            exampleText.setTextSize(size);
        };
    }
    /**
     * Paints the button background and the preview text with the stored color, falling back to
     * Color.BLACK. A fresh picker is built on every click, so it always opens at the currently
     * stored color.
     */
    private void setColorAndClick(Context context, Button button, TextView textView, String key){
        button.setBackgroundColor(sp.getInt(key, Color.BLACK));
        textView.setTextColor(sp.getInt(key, Color.BLACK));
        button.setOnClickListener(v -> colorPicker(context, key, button, textView).show());
    }
    /**
     * Uses its own preferences handle and editor, not the sp fields, so it does not depend on them
     * being set. The picker starts at the stored color or black.
     */
    private AmbilWarnaDialog colorPicker(Context context, String sp_string, Button b, TextView textView) {
        SharedPreferences sp=PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit=sp.edit();
        AmbilWarnaDialog dialog = new AmbilWarnaDialog(context, sp.getInt(sp_string, Color.BLACK), new AmbilWarnaDialog.OnAmbilWarnaListener() {
            // Cancel leaves the stored color, the button and the preview unchanged.
            public void onCancel(AmbilWarnaDialog dialog) {
            }
            // OK saves the chosen color under sp_string and repaints the button and preview to
            // match what setColorAndClick will show next time.
            public void onOk(AmbilWarnaDialog dialog, int color) {
                edit.putInt(sp_string, color).apply();
                b.setBackgroundColor(color);
                textView.setTextColor(color);
            }
        });
        return dialog;
    }
}
