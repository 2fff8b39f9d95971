/*
 * Shows one user-made list of duas with an audio player. The lists are stored as JSON under
 * "own_lists" in the default preferences, and the intent's "id" picks one by its position.
 * reloadData turns that list's entries into a comma-separated set of database ids in duas. The
 * cursor loader queries those rows, and onLoadFinished hands them to the adapter and, if any row
 * has an audio URL, builds the player playlist through updatePlaylist. The checkboxes and the
 * player's visibility are stored in preferences and read back on resume, so duas must be built
 * before the loader or playlist queries run.
 */
package com.talririx.imangadjiev.fortressofthemuslim.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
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
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talririx.imangadjiev.fortressofthemuslim.R;
import com.talririx.imangadjiev.fortressofthemuslim.adapters.dua_adapter;
import com.talririx.imangadjiev.fortressofthemuslim.items.itemDua;
import com.talririx.imangadjiev.fortressofthemuslim.items.itemOwnList;
import com.talririx.imangadjiev.fortressofthemuslim.tools.DatabaseHelper;
import com.talririx.imangadjiev.fortressofthemuslim.tools.fontSettings;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class own_List_Activity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Comma-separated dua ids such as "1,5", put into the SQL IN clause by both onCreateLoader and
     * updatePlaylist; reloadData replaces it before each load.
     */
    private StringBuilder duas = new StringBuilder();
    private dua_adapter duaAdapter;
    private RecyclerView rv;
    private CheckBox viewArab, viewTranscript, viewTranslite;
    private JcPlayerView jcPlayerView;
    private SharedPreferences sp;
    private SharedPreferences.Editor sp_edit;
    private LocaleChangerAppCompatDelegate localeChangerAppCompatDelegate;
    /**
     * Position in the list returned by getLists, not a database id.
     */
    private int idList;
    /**
     * Layout manager state kept between onRestoreInstanceState and onResume, where it is applied.
     */
    private Parcelable mListState;
    private DatabaseHelper sqlHelper;
    private static final int PULSE_ANIMATION_DURATION = 200;
    private FloatingActionButton fabPlayer;
    private final Gson gson = new Gson();
    /**
     * Set by onLoadFinished and read by the scroll listener, so the FAB only reappears for a list
     * with at least one audio URL.
     */
    boolean audioExists = false;

    @Override
    public AppCompatDelegate getDelegate() {
        // The wrapper is created on the first call and reused, so every later call returns the
        // same delegate.
        if (localeChangerAppCompatDelegate == null) {
            localeChangerAppCompatDelegate = new LocaleChangerAppCompatDelegate(super.getDelegate());
        }
        return localeChangerAppCompatDelegate;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_own_lists);

        // One helper is shared by the adapter, the background loader and updatePlaylist, and
        // onDestroy closes it.
        sqlHelper = new DatabaseHelper(getApplicationContext(), getString(R.string.db_name));

        sp = PreferenceManager.getDefaultSharedPreferences(this);
        sp_edit = sp.edit();

        viewArab = findViewById(R.id.checkBoxArab);
        viewTranscript = findViewById(R.id.checkBoxTranscrip);
        viewTranslite = findViewById(R.id.checkBoxTranslite);
        fabPlayer = findViewById(R.id.fabPlayer);

        jcPlayerView = findViewById(R.id.jcplayer);

        rv = findViewById(R.id.rv);
        Toolbar toolbar = findViewById(R.id.toolbar);

        // Zero-based, so the default 1 selects the second saved list, and get(idList) below needs
        // it to be smaller than the list size.
        idList = getIntent().getIntExtra("id", 1);

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getLists().get(idList).getName());
        }

        toolbar.setTitle(getLists().get(idList).getName());
        toolbar.setNavigationIcon(R.drawable.ic_backpace);
        toolbar.setNavigationOnClickListener(view -> finish());

        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Scrolling down always hides the FAB. Scrolling up brings it back only while the
                // user has the player hidden and the list has audio.
                if (dy > 0) {
                    fabPlayer.hide();
                } else if (dy < 0 && audioExists && !sp.getBoolean("sp_show_player", true)) {
                    fabPlayer.show();
                }
            }
        });
        fabPlayer.setOnClickListener(view -> {
            jcPlayerView.setVisibility(View.VISIBLE);
            fabPlayer.hide();
            sp_edit.putBoolean("sp_show_player", true).apply();
        });

        // The adapter starts empty and gets its rows later from setData in onLoadFinished.
        duaAdapter = new dua_adapter(this, new ArrayList<>(), "DUA", sqlHelper.getReadableDatabase(), null, jcPlayerView);
        rv.setAdapter(duaAdapter);
        rv.setHasFixedSize(true);
        rv.setItemAnimator(new DefaultItemAnimator());
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv.setLayoutManager(layoutManager);

        viewArab.setOnClickListener(view -> {
            // Saves the new setting, which onResume reads back, and rebinds every row.
            sp_edit.putBoolean("viewArab", viewArab.isChecked()).apply();
            duaAdapter.notifyDataSetChanged();
        });

        viewTranscript.setOnClickListener(view -> {
            sp_edit.putBoolean("viewTranscrip", viewTranscript.isChecked()).apply();
            duaAdapter.notifyDataSetChanged();
        });

        viewTranslite.setOnClickListener(view -> {
            sp_edit.putBoolean("viewTranslite", viewTranslite.isChecked()).apply();
            duaAdapter.notifyDataSetChanged();
        });

        // Keeps the screen on while this list is open, for reading or listening.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Player visibility is set from preferences first, and then the load may hide the player
        // again if the list has no audio.
        initializePlayer();
        reloadData();
    }


    private void initializePlayer() {
        ImageButton ibHide = findViewById(R.id.ibHide);

        // A missing key counts as true, so on first use the player is shown and the FAB hidden.
        if (sp.getBoolean("sp_show_player", true)) {
            jcPlayerView.setVisibility(View.VISIBLE);
            fabPlayer.hide();
        } else {
            jcPlayerView.setVisibility(View.GONE);
            fabPlayer.show();
        }

        // Hiding saves false, which lets an upward scroll bring the FAB back.
        ibHide.setOnClickListener(view -> {
            YoYo.with(Techniques.Pulse).duration(PULSE_ANIMATION_DURATION).playOn(ibHide);
            fabPlayer.show();
            jcPlayerView.setVisibility(View.GONE);
            sp_edit.putBoolean("sp_show_player", false).apply();
        });

    }

    /**
     * Queries the same rows as the loader and adds one playlist entry per row, in cursor order.
     * For id 5 with dir "/files" it checks "/files/dua5.mp3": if that file exists the entry plays
     * it, with the from_memory title prefix, and otherwise it streams the row's url_mp3, with the
     * from_internet prefix. The id string is also the entry's id.
     */
    public void updatePlaylist() {

        ArrayList<JcAudio> jcAudios = new ArrayList<>();
        // Uses the app's files directory when no download folder has been saved.
        String dir = sp.getString("dir_dua", getFilesDir().getAbsolutePath());
        Cursor cursor = sqlHelper.getReadableDatabase().rawQuery("SELECT * FROM dua WHERE _id IN (" + duas + ") ", null);

        if (cursor != null && cursor.moveToFirst()) {

            for (int i = 0; i < cursor.getCount(); i++) {
                File audioFileOffline = new File(dir + File.separator + "dua" + cursor.getInt(cursor.getColumnIndex("_id")) + ".mp3");

                if (audioFileOffline.exists()) {
                    jcAudios.add(JcAudio.createFromFilePath(getString(R.string.from_memory) + ": " + getString(R.string.fdua) + " " + cursor.getInt(cursor.getColumnIndex("_id")), audioFileOffline.toString(), String.valueOf(cursor.getInt(cursor.getColumnIndex("_id")))));

                } else {
                    jcAudios.add(JcAudio.createFromURL(getString(R.string.from_internet) + ": " + getString(R.string.fdua) + " " + cursor.getInt(cursor.getColumnIndex("_id")), cursor.getString(cursor.getColumnIndex("url_mp3")), String.valueOf(cursor.getInt(cursor.getColumnIndex("_id")))));
                }

                cursor.moveToNext();
            }

            cursor.close();
        }
        // Runs even when the cursor had no rows, which gives the player an empty playlist.
        jcPlayerView.initPlaylist(jcAudios, duaAdapter, rv);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // save RecyclerView state
        if (rv != null && rv.getLayoutManager() != null) {
            // Only the scroll position of the layout manager is saved; the rows come back from the
            // loader.
            mListState = rv.getLayoutManager().onSaveInstanceState();
            outState.putParcelable("rvOwn", mListState);
        }
    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // restore RecyclerView state
        mListState = savedInstanceState.getParcelable("rvOwn");
    }

    private List<itemOwnList> getLists() {
        String json = sp.getString("own_lists", null);
        // The TypeToken keeps the generic element type, so Gson builds itemOwnList objects instead
        // of plain maps.
        Type type = new TypeToken<List<itemOwnList>>() {
        }.getType();
        // Each call parses the JSON again, so edits made elsewhere to the saved lists show up on
        // the next call.
        return json == null ? new ArrayList<itemOwnList>() : gson.fromJson(json, type);
    }

    public void reloadData() {

        duas = new StringBuilder();

        for (String duaIndex : getLists().get(idList).getListDua()) {
            // Stored entries are zero-based indexes and database ids are one-based, so entries "0"
            // and "4" give "1,5,".
            duas.append(Integer.parseInt(duaIndex) + 1).append(",");
        }

        if (duas.length() != 0) {
            // Removes the trailing comma, so "1,5," becomes "1,5".
            duas.deleteCharAt(duas.length() - 1);
        }

        // restartLoader makes onCreateLoader run again with the new duas, whereas initLoader on an
        // existing loader would keep its old query.
        if (getSupportLoaderManager().getLoader(0) != null) {
            getSupportLoaderManager().restartLoader(0, null, this);
        } else {
            getSupportLoaderManager().initLoader(0, null, this);
        }

    }


    @Override
    public void onResume() {
        super.onResume();

        // All three text kinds show by default.
        viewArab.setChecked(sp.getBoolean("viewArab", true));
        viewTranscript.setChecked(sp.getBoolean("viewTranscrip", true));
        viewTranslite.setChecked(sp.getBoolean("viewTranslite", true));

        // Puts the list back at its saved scroll position after recreation.
        if (mListState != null && rv != null && rv.getLayoutManager() != null) {
            rv.getLayoutManager().onRestoreInstanceState(mListState);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (jcPlayerView != null) {
            jcPlayerView.kill();
        }
        // On a configuration change the kept loader still queries through this helper.
        if (!isChangingConfigurations()) {
            sqlHelper.close();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (jcPlayerView != null) {
            // Posts the player notification on pause, which keeps playback controls reachable
            // outside the activity.
            jcPlayerView.createNotification(R.mipmap.ic_launcher);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.own_list_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.fontSettings) {
            fontSettings fontSettings = new fontSettings();
            // The font dialog gets the adapter, so it can redraw the rows with the new sizes.
            fontSettings.getSettingsDua(this, duaAdapter);
        }
        return super.onOptionsItemSelected(item);
    }


    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // duas is copied into the query string here, so any later change needs a restart, as
        // reloadData does.
        return new myCursorLoader(getApplicationContext(), sqlHelper, "SELECT * FROM dua WHERE _id IN (" + duas + ") ");
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {

        // An empty or null result leaves the adapter, playlist and player views as they were.
        if (data != null && data.moveToFirst()) {
            List<itemDua> list = new ArrayList<>();
            // Reset before the scan, so a reload of a list without audio clears the old value.
            audioExists = false;

            for (int i = 0; i < data.getCount(); i++) {
                list.add(new itemDua(data.getInt(data.getColumnIndex("_id")), data.getInt(data.getColumnIndex("whose")), data.getString(data.getColumnIndex("arab")), data.getString(data.getColumnIndex("transcript")), data.getString(data.getColumnIndex("translite")), data.getString(data.getColumnIndex("source")), data.getString(data.getColumnIndex("url_mp3"))));
                // One row with a non-null URL is enough to count the whole list as having audio.
                if (data.getString(data.getColumnIndex("url_mp3")) != null) {
                    audioExists = true;
                }
                data.moveToNext();
            }

            duaAdapter.setData(list);
            if (audioExists) {
                updatePlaylist();
            } else {
                // With no audio, the player and its FAB are both removed from view, and the scroll
                // listener will not bring the FAB back.
                jcPlayerView.setVisibility(View.GONE);
                fabPlayer.setVisibility(View.GONE);
            }

        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
    }

    /**
     * Runs the raw query on the loader's background thread. CursorLoader then delivers the cursor
     * to onLoadFinished. The class is static and takes the application context, so the loader
     * holds no reference to the activity across configuration changes.
     */
    private static class myCursorLoader extends CursorLoader {

        private final String query;
        private final DatabaseHelper db;

        myCursorLoader(Context context, DatabaseHelper db, String query) {
            super(context);
            this.query = query;
            this.db = db;
        }

        @Override
        public Cursor loadInBackground() {
            // Every run opens a new cursor through the shared helper with the query fixed at
            // construction.
            return db.getReadableDatabase().rawQuery(query, null);
        }
    }

}
