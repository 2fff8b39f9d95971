/*
 * Defines constant keys for values kept in the app's default shared preferences, plus one
 * precompiled URL pattern. Other code reads and writes preferences through these strings, so
 * changing a value loses whatever was stored under the old key. MainApplication uses the literals
 * "night_mode" and "arabFontFile" directly, so those must stay equal to SP_NIGHT_MODE and
 * SP_FONT_ARAB_DUA.
 */
package com.talririx.imangadjiev.fortressofthemuslim;

import java.util.regex.Pattern;

public final class Config {
    public static final String SP_REPEAT = "sp_repeat";
    public static final String SP_LAST_PLACE = "last_place";
    public static final String SP_NIGHT_MODE = "night_mode";
    public static final String SP_REMINDERS = "reminders";
    public static final String SP_CHOOSE_FAV = "chooseFav";
    public static final String SP_FAV_MENU = "favMenu";
    public static final String SP_FAV_DUA = "favDua";
    public static final String SP_SPEED_AUDIO = "sp_speed_audio";
    public static final String SP_DIR_DUA = "dir_dua";
    public static final String SP_SHOW_PLAYER = "sp_show_player";
    public static final String SP_OWN_LISTS = "own_lists";
    public final static String SP_COLOR_MENU_DUA = "font_color_menu";
    public final static String SP_SIZE_MENU_DUA = "size_menu";
    public final static String SP_FONT_MENU_DUA = "menuFontFile";
    public final static String SP_COLOR_ARAB_DUA = "color_arab";
    public final static String SP_SIZE_ARAB_DUA = "sizeArabDua";
    public final static String SP_FONT_ARAB_DUA = "arabFontFile";
    public final static String SP_COLOR_TRANSCRIPT_DUA = "color_transcript";
    public final static String SP_SIZE_TRANSCRIPT_DUA = "sizeTranscriptDua";
    public final static String SP_FONT_TRANSCRIPT_DUA = "transcriptFontFile";
    public final static String SP_COLOR_TRANSLITE_DUA = "color_translite";
    public final static String SP_SIZE_TRANSLITE_DUA = "sizeTransliteDua";
    public final static String SP_FONT_TRANSLITE_DUA = "transliteFontFile";
    public final static String SP_COLOR_SOURCE_DUA = "color_source";
    public final static String SP_SIZE_SOURCE_DUA = "sizeSourceDua";
    public final static String SP_FONT_SOURCE_DUA = "sourceFontFile";
    public final static String SP_COLOR_CAT = "font_color_cat";
    public final static String SP_SIZE_CAT = "size_cat";
    public final static String SP_FONT_CAT = "catFontFile";
    public final static String SP_COLOR_SUBCAT = "font_color_subcat";
    public final static String SP_SIZE_SUBCAT = "size_subcat";
    public final static String SP_FONT_SUBCAT = "subcatFontFile";

    /**
     * Visible only inside this package. MainActivity reads it with a default of true, so restoring
     * the last place stays on until false is stored under this key.
     */
    final static String SP_SAVE_LAST_POS = "save_last_place";
    public final static String SP_SHOW_ARABIC = "viewArab";
    public final static String SP_SHOW_TRANSCRIPT = "viewTranscrip";
    public final static String SP_SHOW_TRANSLITE = "viewTranslite";

    /**
     * The bracketed dot matches a literal dot, and both groups are greedy: for the path a/b/c the
     * first group gets a/b and the second gets c.
     */
    public final static Pattern PATTERN_URL_DUA = Pattern.compile("https://duas[.]example/(.*)/(.*)");

    /**
     * Private so the class serves only as a holder of static constants.
     */
    private Config(){

    }
}
