/*
 * Opens the app's SQLite database through SQLiteAssetHelper, which copies it from the APK assets.
 * It also publishes the table and column names that other code uses to build raw queries against
 * the menu, cats and dua tables.
 */
package com.talririx.imangadjiev.fortressofthemuslim.tools;

import android.content.Context;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

public class DatabaseHelper extends SQLiteAssetHelper {

    private static final int DATABASE_VERSION = 1;

    // database tables
    public static final String MENU_TABLE = "menu";
    public static final String CAT_TABLE = "cats";
    public static final String DUA_TABLE = "dua";

    // columns menu
    public static final String ID_MENU_COLUMN = "_id";
    public static final String NAME_MENU_COLUMN = "name";
    /**
     * The cats table's id column uses the same "_id" name as the menu table's.
     */
    public static final String ID_CAT_COLUMN = "_id";
    public static final String SUBCAT_COLUMN = "subcat";

    // columns dua table
    public static final String ID_DUA_COLUMN = "_id";
    public static final String DUA_ARAB_COLUMN = "arab";
    public static final String DUA_TRANSLITE_COLUMN = "translite";
    public static final String DUA_TRANSCRIPT_COLUMN = "transcript";
    public static final String DUA_SOURCE_COLUMN = "source";
    public static final String DUA_URL_MP3 = "url_mp3";
    public static final String DUA_WHOSE_COLUMN= "whose";

    // columns count from dua
    public static final String DUA_COUNT = "count";

    // how many duas from table dua
    public static final String HOW_MANY_DUA = "how_many_dua";


    public DatabaseHelper(Context context, String databaseName) {
        super(context, databaseName, null, DATABASE_VERSION);
        // Forced upgrade makes the library replace the local copy with the asset database when
        // DATABASE_VERSION rises, so no upgrade scripts are needed.
        setForcedUpgrade();

    }
}
