/*
 * Shows the duas of one chapter in a RecyclerView. A LoaderManager cursor loader reads them from
 * the dua table. When any row has an audio URL, the rows also go into a JcPlayerView playlist,
 * which plays a downloaded mp3 when one exists and otherwise the URL. The chapter comes from the
 * "id" intent extra, where 1000 selects a fixed set of ids rather than a menu chapter; picking
 * another chapter in the dialog resets posDua and restarts loader 1. Display toggles, player
 * visibility and favourite chapters live in default SharedPreferences and are reapplied in
 * onResume, while onPause and onDestroy record the chapter and its first visible position in
 * history.
 */
package com.talririx.imangadjiev.fortressofthemuslim.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.app.LocaleChangerAppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.example.jean.jcplayer.JcAudio;
import com.example.jean.jcplayer.JcPlayerView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.talririx.imangadjiev.fortressofthemuslim.R;
import com.talririx.imangadjiev.fortressofthemuslim.adapters.dua_adapter;
import com.talririx.imangadjiev.fortressofthemuslim.items.historyItem;
import com.talririx.imangadjiev.fortressofthemuslim.items.itemDua;
import com.talririx.imangadjiev.fortressofthemuslim.tools.DatabaseHelper;
import com.talririx.imangadjiev.fortressofthemuslim.tools.downloadWindow;
import com.talririx.imangadjiev.fortressofthemuslim.tools.extra;
import com.talririx.imangadjiev.fortressofthemuslim.tools.fontSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * Implements the loader callbacks itself, so onCreateLoader reads idMenu at the moment the loader
 * is created or restarted; idMenu must therefore be set before initLoader or restartLoader runs.
 */
public class newDua extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor>{

    /**
     * Length in milliseconds of the pulse played on the hide button.
     */
    private static final int PULSE_ANIMATION_DURATION = 200;

    /**
     * The chapter-choice dialog, kept so that a second tap on the title dismisses the old dialog
     * before a new one is built, and so that a pick in the list can close it.
     */
    private AlertDialog alert;
    private DatabaseHelper sqlHelper;
    /**
     * Chapter number, 1-based into R.array.menu_list, so it is read at index idMenu-1; 1000
     * selects the fixed id set, which has no menu entry.
     */
    private int idMenu;
    private CheckBox viewArab,viewTranscript, viewTranslate;
    private RecyclerView rv;
    private dua_adapter duaAdapter;
    /**
     * Adapter position to scroll to after each load; it comes from the "nDua" extra and is reset
     * to 0 when another chapter is chosen.
     */
    private int posDua = 0;
    private JcPlayerView jcPlayerView;
    private FloatingActionButton fabPlayer;
    private SharedPreferences sp;
    private SharedPreferences.Editor sp_edit;
    /**
     * Favourite toggle in the options menu; it stays null until onCreateOptionsMenu has run, and
     * checkChapterIsFav writes its title.
     */
    private MenuItem favMenu;
    /**
     * LinearLayoutManager state taken from onRestoreInstanceState and applied in onResume, so a
     * recreated activity returns to its scroll position.
     */
    private Parcelable mListState;
    private LocaleChangerAppCompatDelegate localeChangerAppCompatDelegate = null;

    /**
     * Creates the LocaleChangerAppCompatDelegate around the default delegate on the first call and
     * returns that same instance on every later call.
     */
    @Override
    public AppCompatDelegate getDelegate() {
        if (localeChangerAppCompatDelegate == null) {
            localeChangerAppCompatDelegate = new LocaleChangerAppCompatDelegate(super.getDelegate());
        }
        return localeChangerAppCompatDelegate;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_dua);

        // The helper must exist before the adapter and the loader are built, because both of them
        // read through it.
        sqlHelper = new DatabaseHelper(getApplicationContext(), getString(R.string.db_name));
        sp = PreferenceManager.getDefaultSharedPreferences(this);
        sp_edit = sp.edit();

        viewArab = findViewById(R.id.checkBoxArab);
        viewTranscript = findViewById(R.id.checkBoxTranscrip);
        viewTranslate = findViewById(R.id.checkBoxTranslite);
        fabPlayer = findViewById(R.id.fabPlayer);
        jcPlayerView = findViewById(R.id.jcplayer);
        rv = findViewById(R.id.rv);

        Intent intent = getIntent();
        // Without extras this opens chapter 1 at its first item.
        idMenu = intent.getIntExtra("id",1);
        posDua = intent.getIntExtra("nDua",0);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setNavigationIcon(R.drawable.ic_backpace);
        toolbar.setNavigationOnClickListener(v -> {
            finish();
        });

        // Hide fab if scroll list
        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Scrolling down always hides the button. Scrolling up shows it only while the
                // player is hidden by preference and the chapter has audio.
                if (dy > 0) {// Вниз
                    fabPlayer.hide();
                } else if (dy < 0) {// Вверх
                    if(audioExists && !sp.getBoolean("sp_show_player", true)) {
                        fabPlayer.show();
                    }
                }
            }
        });

        // Reopening the player from the fab also stores the choice, so onResume and
        // initializePlayer show the player next time.
        fabPlayer.setOnClickListener(v -> {
            jcPlayerView.setVisibility(View.VISIBLE);
            fabPlayer.hide();
            sp_edit.putBoolean("sp_show_player",true).apply();
        });

        TextView tvThisChapter = findViewById(R.id.tvThisChapter);
        // Chapter 1000 has no entry in menu_list, so it gets a fixed title, no drawable and no
        // chapter picker. Every other id indexes the array at idMenu-1, so id 3 shows element 2.
        // abbreviate caps the title at 60 characters, so an 80-character title becomes its first
        // 57 characters plus "...".
        if(idMenu == 1000){
            tvThisChapter.setText(getText(R.string.dua_from_quran));
            tvThisChapter.setCompoundDrawables(null,null,null,null);
        }else{
            CharSequence titleThisChapter = getResources().getTextArray(R.array.menu_list)[idMenu-1];
            tvThisChapter.setText(StringUtils.abbreviate(titleThisChapter.toString(),60));
            tvThisChapter.setOnClickListener(v -> {
                if(alert != null){
                    alert.dismiss();
                }
                View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_choose_chapter,null,false);
                ListView listView = dialogView.findViewById(R.id.listView);
                listView.setAdapter(new ArrayAdapter<>(this,R.layout.item_listview_dialog_menu,getResources().getStringArray(R.array.menu_list)));
                listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                // List positions are 0-based while chapter ids start at 1, so the current chapter
                // is checked and scrolled to at idMenu-1.
                listView.setItemChecked(idMenu -1, true);
                listView.setSelection(idMenu -1);
                listView.setOnItemClickListener((parent, view, position, id) -> {
                    // posDua and idMenu change before restartLoader because onCreateLoader builds
                    // its query from idMenu and onLoadFinished scrolls to posDua; tapping position
                    // 4 opens chapter 5 at its top.
                    posDua = 0;
                    tvThisChapter.setText(StringUtils.abbreviate(getResources().getTextArray(R.array.menu_list)[position].toString(),60));
                    idMenu = position +1;
                    checkChapterIsFav();
                    getSupportLoaderManager().restartLoader(1, null, this);

                    if(alert != null ){
                        alert.dismiss();
                    }
                });

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setView(dialogView);
                alert = builder.create();
                alert.show();
            });
        }

        // The adapter starts with an empty list; rows only arrive through setData in
        // onLoadFinished, so work that needs the list belongs there.
        duaAdapter = new dua_adapter(this, new ArrayList<>(), "DUA", sqlHelper.getReadableDatabase(), null,jcPlayerView);
        rv.setAdapter(duaAdapter);
        rv.setHasFixedSize(true);
        rv.setItemAnimator(new DefaultItemAnimator());
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        rv.setLayoutManager(llm);

        // Loader id 1 is the same id that restartLoader uses on a chapter change, so that loader
        // is replaced rather than a second one being added. After a configuration change,
        // initLoader reuses the existing loader and its last result instead of querying again.
        getSupportLoaderManager().initLoader(1,null,this);

        // Each toggle writes its preference key and rebinds every row with notifyDataSetChanged;
        // onResume reads the same keys back into the boxes.
        viewArab.setOnClickListener(v -> {
            sp_edit.putBoolean("viewArab", viewArab.isChecked()).apply();
            duaAdapter.notifyDataSetChanged();
        });
        viewTranscript.setOnClickListener(v -> {
            sp_edit.putBoolean("viewTranscrip", viewTranscript.isChecked()).apply();
            duaAdapter.notifyDataSetChanged();
        });
        viewTranslate.setOnClickListener(v -> {
            sp_edit.putBoolean("viewTranslite", viewTranslate.isChecked()).apply();
            duaAdapter.notifyDataSetChanged();
        });

        // Keeps the screen on for as long as this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Sets player visibility from the stored preference before any data has loaded;
        // onLoadFinished calls this again when audio exists and hides both controls otherwise.
        initializePlayer();
    }

    /**
     * Set by onLoadFinished when at least one row has a non-null url_mp3; the scroll listener
     * shows the fab only while this is true.
     */
    boolean audioExists = false;

    /**
     * Applies the sp_show_player preference, default true, so that exactly one of the player and
     * the fab is visible. It also wires the hide button to swap them and store false. Calling it
     * again only re-sets the same listener.
     */
    private void initializePlayer(){
        ImageButton ibHide = findViewById(R.id.ibHide);
        if(sp.getBoolean("sp_show_player", true)){
            jcPlayerView.setVisibility(View.VISIBLE);
            fabPlayer.hide();
        }else{
            jcPlayerView.setVisibility(View.GONE);
            fabPlayer.show();
        }
        ibHide.setOnClickListener(v -> {
            YoYo.with(Techniques.Pulse).duration(PULSE_ANIMATION_DURATION).playOn(ibHide);
            fabPlayer.show();
            jcPlayerView.setVisibility(View.GONE);
            sp_edit.putBoolean("sp_show_player", false).apply();
        });
    }

    /**
     * Runs its own query and builds one JcAudio per row in cursor order. Each track is the file
     * dua<_id>.mp3 in the dir_dua folder, which defaults to the app files dir, if that file
     * exists; otherwise it is the row's url_mp3. For _id 290 in the default folder, it checks
     * <filesDir>/dua290.mp3. Each track's id string is the row's _id.
     */
    public void updatePlaylist(){
        List<JcAudio> jcAudios = new ArrayList<>();
        String itemId = "";
        String dir = sp.getString("dir_dua",getFilesDir().getAbsolutePath());
        Cursor cursor = null;
        // These are the same two queries as in onCreateLoader; a change to one must be made in
        // both, or the playlist and the list will differ.
        if(idMenu == 1000){
            cursor = sqlHelper.getReadableDatabase().rawQuery("SELECT * FROM dua WHERE _id IN (282,283,284,285,286,287,288,289,290,291,292,293,294,295,296,297,298,299,300,301,302,303,304,305,306,307,308,309,310,311,312,313,314,315,316,317,318,319,320,321,322,323,324,325,326,327,328,329,330,331)",null);
        }else{
            cursor= sqlHelper.getReadableDatabase().rawQuery("SELECT * FROM dua WHERE whose="+idMenu,null);
        }
        // An empty result leaves the track list empty, and initPlaylist still receives that empty
        // list.
        if(cursor != null && cursor.moveToFirst()){
            for(int i = 0; i< cursor.getCount(); i++){
                File f = new File(dir+File.separator+"dua"+cursor.getInt(cursor.getColumnIndex("_id"))+".mp3");
                // The title prefix tells the user whether the track plays from storage or from the
                // network.
                if(f.exists()){
                    itemId = String.valueOf(cursor.getInt(cursor.getColumnIndex("_id")));
                    jcAudios.add(JcAudio.createFromFilePath(getString(R.string.from_memory)+": "+getString(R.string.fdua)+" "+cursor.getInt(cursor.getColumnIndex("_id")),f.toString(),itemId));
                }else{
                    itemId = String.valueOf(cursor.getInt(cursor.getColumnIndex("_id")));
                    jcAudios.add(JcAudio.createFromURL(getString(R.string.from_internet)+": "+getString(R.string.fdua)+" "+cursor.getInt(cursor.getColumnIndex("_id")),cursor.getString(cursor.getColumnIndex("url_mp3")),itemId));
                }

                cursor.moveToNext();
            }
            cursor.close();
        }
        jcPlayerView.initPlaylist(jcAudios,duaAdapter,rv);
    }

    @Override
    public void onResume() {
        super.onResume();

        viewArab.setChecked(sp.getBoolean("viewArab",true));
        viewTranscript.setChecked(sp.getBoolean("viewTranscrip",true));
        viewTranslate.setChecked(sp.getBoolean("viewTranslite",true));

        if(sp.getBoolean("sp_show_player", true)){
            jcPlayerView.setVisibility(View.VISIBLE);
            fabPlayer.hide();
        }else{
            jcPlayerView.setVisibility(View.GONE);
            fabPlayer.show();
        }

        // Restores the scroll position only for real chapters, and only when
        // onRestoreInstanceState supplied a state; id 1000 never saves one.
        if(idMenu != 1000 && mListState != null && rv != null && rv.getLayoutManager() != null) {
            rv.getLayoutManager().onRestoreInstanceState(mListState);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(jcPlayerView != null){
            jcPlayerView.kill();
        }
        // Id 1000 is skipped because menu_list has no entry for it; for chapter 5 with row 3 as
        // the first visible item, the entry is (5, its title, 3, false).
        if(idMenu != 1000 && rv.getLayoutManager() != null){
            extra extra = new extra();
            CharSequence titleThisChapter = getResources().getTextArray(R.array.menu_list)[idMenu-1];
            historyItem historyItem = new historyItem(
                    idMenu,
                    titleThisChapter.toString(),
                    ((LinearLayoutManager)rv.getLayoutManager()).findFirstVisibleItemPosition(),
                    false);
            extra.putInHistory(this,historyItem);
        }
        // On a configuration change the kept loader still queries through this helper.
        if(!isChangingConfigurations()){
            sqlHelper.close();
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // Has the player post its notification with the launcher icon when the activity leaves the
        // foreground.
        if(jcPlayerView != null){
            jcPlayerView.createNotification(R.mipmap.ic_launcher);
        }
        // History is also written here because onDestroy is not guaranteed to run.
        if(idMenu != 1000 && rv.getLayoutManager() != null){
            extra extra = new extra();
            CharSequence titleThisChapter = getResources().getTextArray(R.array.menu_list)[idMenu-1];
            historyItem historyItem = new historyItem(
                    idMenu,
                    titleThisChapter.toString(),
                    ((LinearLayoutManager)rv.getLayoutManager()).findFirstVisibleItemPosition(),
                    false);
            extra.putInHistory(this,historyItem);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The state is kept both in the field and in the bundle under "rvDua"; id 1000 stores
        // nothing, so a restore finds null there.
        if(idMenu != 1000 && rv != null && rv.getLayoutManager() != null){
            mListState = rv.getLayoutManager().onSaveInstanceState();
            outState.putParcelable("rvDua",mListState);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs after onStart and before onResume, so onResume finds mListState ready to apply.
        mListState = savedInstanceState.getParcelable("rvDua");

    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.dua_menu,menu);
        favMenu = menu.findItem(R.id.adFavButton);
        favMenu.setVisible(idMenu != 1000);

        Set<String> favMenuIds = sp.getStringSet("favMenu",new HashSet<>());
        if(favMenuIds.contains(String.valueOf(idMenu))){
            favMenu.setTitle(getString(R.string.remove_from_favorites));
        }else{
            favMenu.setTitle(getString(R.string.addFavorite));
        }
        return true;
    }

    /**
     * Uses the same title logic as onCreateOptionsMenu and runs after a chapter change, so the
     * menu matches the new idMenu.
     */
    private void checkChapterIsFav(){
        Set<String> favMenuIds = sp.getStringSet("favMenu",new HashSet<>());
        if(favMenuIds.contains(String.valueOf(idMenu))){
            favMenu.setTitle(getString(R.string.remove_from_favorites));
        }else{
            favMenu.setTitle(getString(R.string.addFavorite));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.fontSettings:
                fontSettings fontSettings = new fontSettings();
                fontSettings.getSettingsDua(this,duaAdapter);
                break;
            case R.id.downloadDua:
                downloadWindow downloadWindow = new downloadWindow();
                downloadWindow.getDownloadWindow(this,sqlHelper.getReadableDatabase(),duaAdapter);
                break;
            case R.id.adFavButton:
                // The set returned by getStringSet is copied before it is edited and a fresh set
                // is stored, because SharedPreferences does not promise to see changes made to the
                // returned instance.
                Set<String> favMenuIds = sp.getStringSet("favMenu",new HashSet<>());
                Set<String> temp = new HashSet<>(favMenuIds);
                if(!temp.contains(String.valueOf(idMenu))){
                    temp.add(String.valueOf(idMenu));
                    sp_edit.putStringSet("favMenu",new HashSet<>(temp)).apply();
                    item.setTitle(getString(R.string.remove_from_favorites));
                    Toast.makeText(getApplicationContext(), R.string.add_favorite, Toast.LENGTH_SHORT).show();
                }else{
                    temp.remove(String.valueOf(idMenu));
                    sp_edit.putStringSet("favMenu",new HashSet<>(temp)).apply();
                    item.setTitle(getString(R.string.addFavorite));
                    Toast.makeText(getApplicationContext(), R.string.delete_favorite, Toast.LENGTH_SHORT).show();
                }
                break;

        }
        // Returns the superclass result for every item, including the three handled above.
        return super.onOptionsItemSelected(item);

    }


    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        if(idMenu == 1000){
            return new myCursorLoader(getApplicationContext(), sqlHelper, "SELECT * FROM dua WHERE _id IN (282,283,284,285,286,287,288,289,290,291,292,293,294,295,296,297,298,299,300,301,302,303,304,305,306,307,308,309,310,311,312,313,314,315,316,317,318,319,320,321,322,323,324,325,326,327,328,329,330,331)");
        }else{
            return new myCursorLoader(getApplicationContext(), sqlHelper, "SELECT * FROM dua WHERE whose="+idMenu);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if(cursor != null && cursor.moveToFirst()){
            List<itemDua> data = new ArrayList<>();
            // Reset on every load, so a chapter without any url_mp3 hides the player even after a
            // chapter that had audio.
            audioExists = false;
            for(int i=0; i<cursor.getCount(); i++){

                itemDua item = new itemDua(
                        cursor.getInt(cursor.getColumnIndex("_id")),
                        cursor.getInt(cursor.getColumnIndex("whose")),
                        cursor.getString(cursor.getColumnIndex("arab")),
                        cursor.getString(cursor.getColumnIndex("transcript")),
                        cursor.getString(cursor.getColumnIndex("translite")),
                        cursor.getString(cursor.getColumnIndex("source")),
                        cursor.getString(cursor.getColumnIndex("url_mp3"))
                );
                data.add(item);
                if(cursor.getString(cursor.getColumnIndex("url_mp3")) != null){
                    audioExists = true;
                }
                cursor.moveToNext();
            }

            duaAdapter.setData(data);
            if(rv.getLayoutManager() != null){
                // posDua is applied on every load, so after a chapter change it is 0 and the list
                // starts at the top.
                rv.getLayoutManager().scrollToPosition(posDua);
            }
            // With audio, visibility is reapplied and the playlist is rebuilt for the new chapter.
            // Without audio, the player and the fab are both removed, and the scroll listener
            // keeps the fab hidden because audioExists is false.
            if(audioExists){
                initializePlayer();
                updatePlaylist();
            }else{
                jcPlayerView.setVisibility(View.GONE);
                fabPlayer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Runs one raw query on the loader's background thread; CursorLoader delivers the cursor to
     * onLoadFinished on the main thread and closes cursors it replaces.
     */
    private static class myCursorLoader extends CursorLoader {

        private final String query;
        private final DatabaseHelper db;

        myCursorLoader(Context context, DatabaseHelper db, String query){
            super(context);
            this.query = query;
            this.db = db;
        }

        @Override
        public Cursor loadInBackground() {
            return db.getReadableDatabase().rawQuery(query, null);
        }
    }

}
