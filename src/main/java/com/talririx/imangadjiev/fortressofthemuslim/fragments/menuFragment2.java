/*
 * Shows the user's favorites in one list: either chapters from the menu table or prayers from the
 * dua table, chosen by two radio buttons whose choice is kept in the "chooseFav" preference (1 or
 * 2). reloadData turns the matching preference ID set into an SQL IN list and fills the
 * RecyclerView. In prayer mode it also rebuilds the JcPlayerView playlist through updatePlaylist,
 * then calls checkShowPlayer to choose between the visible player and the floating button. The
 * "sp_show_player" preference is shared by the hide button, the floating button and the scroll
 * listener, so the player's shown or hidden state survives reloads. onResume reloads data and then
 * reapplies a saved scroll state, and the options menu adds search, font settings and download
 * dialogs.
 */
package com.talririx.imangadjiev.fortressofthemuslim.fragments;

import android.app.SearchManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.example.jean.jcplayer.JcAudio;
import com.example.jean.jcplayer.JcPlayerView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.talririx.imangadjiev.fortressofthemuslim.MainActivity;
import com.talririx.imangadjiev.fortressofthemuslim.R;
import com.talririx.imangadjiev.fortressofthemuslim.adapters.dua_adapter;
import com.talririx.imangadjiev.fortressofthemuslim.adapters.menu_adapter;
import com.talririx.imangadjiev.fortressofthemuslim.items.itemDua;
import com.talririx.imangadjiev.fortressofthemuslim.items.itemMenu;
import com.talririx.imangadjiev.fortressofthemuslim.tools.downloadWindow;
import com.talririx.imangadjiev.fortressofthemuslim.tools.fontSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class menuFragment2 extends Fragment{

    private RecyclerView rv;
    /**
     * Prayer rows from the last prayer-mode load, replaced by a new list on each reload; its size
     * decides whether the player and the font dialog are offered.
     */
    private List<itemDua> objects_dua = new ArrayList<>();
    /**
     * Chapter rows from the last chapter-mode load, replaced by a new list on each reload and
     * handed to menuAdapter through setData.
     */
    private List<itemMenu> objects_menu = new ArrayList<>();
    private RadioGroup rgFavChoose;
    private RadioButton rbFavChapters, rbFavPrayers;
    private TextView tvHeader;
    public SharedPreferences sp;
    private SharedPreferences.Editor editor;
    private menu_adapter menuAdapter;
    private dua_adapter duaAdapter;
    /**
     * Last fully visible row before a chapter reload; a value above 0 makes the rebuilt list
     * smooth-scroll back there, and -1 (no fully visible row) skips the scroll.
     */
    private int oldPos = 0;
    private JcPlayerView jcPlayerView;
    private FloatingActionButton fabPlayer;

    private ImageButton ibHide;

    private static final int PULSE_ANIMATION_DURATION = 200;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.menu_fragment_2, container, false);

        sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // One editor is shared by every listener below; each put is followed by apply, so the
        // value is visible to later getInt and getBoolean calls at once.
        editor = sp.edit();

        rv = root.findViewById(R.id.rv);
        jcPlayerView = root.findViewById(R.id.jcplayer);
        fabPlayer = root.findViewById(R.id.fabPlayer);
        ibHide = root.findViewById(R.id.ibHide);

        rv.setHasFixedSize(true);
        rv.setItemAnimator(new DefaultItemAnimator());
        // The chapter adapter starts empty and is reused across reloads through setData, while
        // reloadData creates a new prayer adapter each time.
        menuAdapter = new menu_adapter(getActivity(), new ArrayList<>(), "FAV", this);
        rv.setAdapter(menuAdapter);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        rv.setLayoutManager(llm);

        tvHeader = root.findViewById(R.id.tvHeader);
        // Default text, shown whenever a reload finds no favorites.
        tvHeader.setText(getString(R.string.no_favorites));

        rgFavChoose = root.findViewById(R.id.rgFavChoose);
        rbFavChapters = root.findViewById(R.id.rbFavChapters);
        rbFavPrayers = root.findViewById(R.id.rbFavPrayers);
        // Switching to chapters also hides the floating button and stops the player, because
        // checkShowPlayer only ever shows audio controls in prayer mode.
        rbFavChapters.setOnClickListener(view -> {
            if (rbFavChapters.isChecked()) {
                editor.putInt("chooseFav", 1).apply();
                reloadData();
                fabPlayer.hide();
                jcPlayerView.setVisibility(View.GONE);
                jcPlayerView.kill();
            }
        });
        // checkShowPlayer must run after reloadData, because it reads objects_dua and
        // hasAudioUrl, which reloadData sets.
        rbFavPrayers.setOnClickListener(view -> {
            if (rbFavPrayers.isChecked()) {
                editor.putInt("chooseFav", 2).apply();
                reloadData();
                checkShowPlayer();
            }
        });

        // A missing preference defaults to 1, which means chapters; setChecked does not fire the
        // click listeners, so nothing loads here and the first load comes from reloadData in
        // onResume.
        if (sp.getInt("chooseFav", 1) == 2)
            rbFavPrayers.setChecked(true);
        else
            rbFavChapters.setChecked(true);

        // Only in prayer mode: scrolling down (dy > 0) hides the floating button. Scrolling up
        // shows it again only if the user had hidden the player, so the button never appears next
        // to an open player.
        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                if (sp.getInt("chooseFav", 1) == 2) {
                    if (dy > 0) {//check for scroll down
                        fabPlayer.hide();
                    } else if (dy < 0) {
                        if (!sp.getBoolean("sp_show_player", true)) {
                            fabPlayer.show();
                        }
                    }
                }
            }
        });

        // Reopens the player and stores true, so checkShowPlayer keeps it open on later reloads.
        fabPlayer.setOnClickListener(view -> {
            jcPlayerView.setVisibility(View.VISIBLE);
            fabPlayer.hide();
            editor.putBoolean("sp_show_player", true).apply();
        });

        // Runs checkShowPlayer before any data is loaded; on a new fragment objects_dua is empty
        // and hasAudioUrl is false, so the player starts hidden and stopped until onResume
        // reloads.
        initializePlayer();

        return root;
    }

    /**
     * Does nothing when called before onCreateView has assigned the player view.
     */
    public void killJcPlayer() {
        if (jcPlayerView != null) jcPlayerView.kill();
    }

    /**
     * Set by a prayer-mode reload when at least one loaded row has a non-null url_mp3;
     * checkShowPlayer needs it to be true before it shows the player.
     */
    boolean hasAudioUrl = false;

    private void initializePlayer() {
        checkShowPlayer();
        // The hide button pulses, swaps the player for the floating button and stores false, so
        // later reloads and upward scrolls offer the button instead of the player.
        ibHide.setOnClickListener(view -> {
            YoYo.with(Techniques.Pulse).duration(PULSE_ANIMATION_DURATION).playOn(ibHide);
            fabPlayer.show();
            jcPlayerView.setVisibility(View.GONE);
            editor.putBoolean("sp_show_player", false).apply();
        });
    }

    /**
     * The player or its button appears only when prayer mode, at least one favorite prayer and
     * some audio URL all hold. In chapter mode, or when every favorite prayer has a null url_mp3,
     * the player is hidden and killed instead.
     */
    private void checkShowPlayer() {
        if (sp.getInt("chooseFav", 1) == 2 && objects_dua.size() > 0 && hasAudioUrl) {
            if (sp.getBoolean("sp_show_player", true)) {
                jcPlayerView.setVisibility(View.VISIBLE);
                fabPlayer.hide();
            } else {
                jcPlayerView.setVisibility(View.GONE);
                fabPlayer.show();
            }
        } else {
            jcPlayerView.setVisibility(View.GONE);
            jcPlayerView.kill();
            fabPlayer.hide();
        }
    }

    /**
     * Takes the same comma-separated ID list that reloadData built and queries dua again. For each
     * row it prefers the downloaded file dirDua/dua<id>.mp3 and otherwise streams url_mp3; for
     * example, id 12 with the default directory looks for .../files/dua12.mp3. The id string is
     * the third argument in both JcAudio factories, and reloadData assigns duaAdapter before
     * calling this, so the player receives the current adapter.
     */
    public void updatePlaylist(String favsID) {
        ArrayList<JcAudio> jcAudios = new ArrayList<>();
        // When "dir_dua" was never set, the app's internal files directory is used.
        String dirDua = sp.getString("dir_dua", getActivity().getFilesDir().getAbsolutePath());
        SQLiteDatabase db = MainActivity.sqlHelper.getReadableDatabase();
        Cursor cursorDuaSound = db.rawQuery("SELECT * FROM dua WHERE _id IN (" + favsID + ")", null);
        if (cursorDuaSound != null && cursorDuaSound.moveToFirst()) {
            for (int i = 0; i < cursorDuaSound.getCount(); i++) {
                File audioFile = new File(dirDua + File.separator + "dua" + cursorDuaSound.getInt(cursorDuaSound.getColumnIndex("_id")) + ".mp3");
                //play the local file if it was downloaded, otherwise stream it from the URL
                if (audioFile.exists())
                    jcAudios.add(JcAudio.createFromFilePath(getString(R.string.from_memory) + ": " + getString(R.string.fdua) + " " + cursorDuaSound.getInt(cursorDuaSound.getColumnIndex("_id")), audioFile.toString(), String.valueOf(cursorDuaSound.getInt(cursorDuaSound.getColumnIndex("_id")))));
                else
                    jcAudios.add(JcAudio.createFromURL(getString(R.string.from_internet) + ": " + getString(R.string.fdua) + " " + cursorDuaSound.getInt(cursorDuaSound.getColumnIndex("_id")), cursorDuaSound.getString(cursorDuaSound.getColumnIndex("url_mp3")), String.valueOf(cursorDuaSound.getInt(cursorDuaSound.getColumnIndex("_id")))));
                cursorDuaSound.moveToNext();
            }
            cursorDuaSound.close();
        }

        // initPlaylist runs even when no rows matched, with an empty list.
        jcPlayerView.initPlaylist(jcAudios, duaAdapter, rv);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading comes first, so the layout state reapplied below acts on the freshly set rows.
        reloadData();

        if (mListState != null) {
            if (rv != null) {
                if (rv.getLayoutManager() != null) {
                    rv.getLayoutManager().onRestoreInstanceState(mListState);
                }
            }
        }
    }

    /**
     * Layout state taken either from the saved Bundle in onActivityCreated or from the latest
     * onSaveInstanceState; onResume reapplies it whenever it is non-null.
     */
    private Parcelable mListState;
    private static final String KEY_RECYCLER_STATE = "rvDuaFav";

    @Override
    public void onSaveInstanceState(@NonNull Bundle state) {
        super.onSaveInstanceState(state);
        if (rv != null) {
            if (rv.getLayoutManager() != null) {
                // The assignment also keeps the state in mListState, so a later onResume without
                // re-creation restores the same position.
                state.putParcelable(KEY_RECYCLER_STATE, mListState = rv.getLayoutManager().onSaveInstanceState());
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            mListState = savedInstanceState.getParcelable(KEY_RECYCLER_STATE);
        }
    }


    /**
     * menuAdapter is created in onCreateView and never set back to null, so after that this is
     * always true.
     */
    public boolean hasAdapter() {
        return menuAdapter != null || duaAdapter != null;
    }

    public void reloadData() {
        //get full list of favorites: chapters (1) or prayers (2)
        if (sp.getInt("chooseFav", 1) == 1) {
            // Copies the stored set and joins its IDs: {"3","7"} becomes "3,7," and the trailing
            // comma is dropped to give "3,7", in no defined order. With no favorites the string is
            // empty and the query reads IN (), which SQLite accepts and which matches no rows.
            String[] favsID = new HashSet<>(sp.getStringSet("favMenu", new HashSet<>())).toArray(new String[0]);
            StringBuilder favsIDbuilder = new StringBuilder();
            for (String s : favsID) {
                favsIDbuilder.append(s);
                favsIDbuilder.append(",");
            }
            if (favsIDbuilder.length() > 0) {
                favsIDbuilder.deleteCharAt(favsIDbuilder.length() - 1);
            }

            // The position must be read before the adapter gets new data.
            if (hasAdapter()) {
                if (rv.getLayoutManager() != null) {
                    oldPos = ((LinearLayoutManager) rv.getLayoutManager()).findLastCompletelyVisibleItemPosition();
                }
            }

            SQLiteDatabase db = MainActivity.sqlHelper.getReadableDatabase();
            Cursor cursorMenu = db.rawQuery("SELECT * FROM menu WHERE _id IN (" + favsIDbuilder.toString() + ")", null);
            objects_menu = new ArrayList<>();
            if (cursorMenu != null && cursorMenu.moveToFirst()) {
                for (int i = 0; i < cursorMenu.getCount(); i++) {
                    objects_menu.add(new itemMenu(cursorMenu.getInt(cursorMenu.getColumnIndex("_id")), cursorMenu.getInt(cursorMenu.getColumnIndex("how_many_dua")), cursorMenu.getString(cursorMenu.getColumnIndex("name"))));
                    cursorMenu.moveToNext();
                }
                if (objects_menu.size() != 0) {
                    tvHeader.setVisibility(View.GONE);
                    rv.setVisibility(View.VISIBLE);
                    // Reattaches the reused adapter, because an earlier empty reload may have
                    // detached it with setAdapter(null).
                    menuAdapter.setData(objects_menu);
                    rv.setAdapter(menuAdapter);
                    if (oldPos > 0)
                        if (rv.getLayoutManager() != null) {
                            rv.getLayoutManager().smoothScrollToPosition(rv, null, oldPos);
                        }
                }
            }
            if (cursorMenu != null && !cursorMenu.isClosed()) {
                cursorMenu.close();
            }
            // Covers both an empty result and a null cursor: the adapter is detached, the list is
            // hidden and the no-favorites text is shown.
            if (objects_menu == null || objects_menu.size() <= 0) {
                rv.setAdapter(null);
                tvHeader.setVisibility(View.VISIBLE);
                rv.setVisibility(View.GONE);
            }
        } else {
            String[] favsID = new HashSet<>(sp.getStringSet("favDua", new HashSet<>())).toArray(new String[0]);
            StringBuilder favsIDbuilder = new StringBuilder();
            for (String s : favsID) {
                favsIDbuilder.append(s);
                favsIDbuilder.append(",");
            }
            if (favsIDbuilder.length() > 0) {
                favsIDbuilder.deleteCharAt(favsIDbuilder.length() - 1);
            }

            // Reset before the loop, so a reload whose rows have no audio clears a true left over
            // from an earlier load.
            hasAudioUrl = false;

            SQLiteDatabase db = MainActivity.sqlHelper.getReadableDatabase();
            Cursor cursorDua = db.rawQuery("SELECT * FROM dua WHERE _id IN (" + favsIDbuilder.toString() + ")", null);
            objects_dua = new ArrayList<>();
            if (cursorDua != null && cursorDua.moveToFirst()) {
                for (int i = 0; i < cursorDua.getCount(); i++) {
                    objects_dua.add(new itemDua(cursorDua.getInt(cursorDua.getColumnIndex("_id")), cursorDua.getInt(cursorDua.getColumnIndex("whose")), cursorDua.getString(cursorDua.getColumnIndex("arab")), cursorDua.getString(cursorDua.getColumnIndex("transcript")), cursorDua.getString(cursorDua.getColumnIndex("translite")), cursorDua.getString(cursorDua.getColumnIndex("source")), cursorDua.getString(cursorDua.getColumnIndex("url_mp3"))));
                    // A single non-null url_mp3 among the favorites is enough to set the flag.
                    if (cursorDua.getString(cursorDua.getColumnIndex("url_mp3")) != null)
                        hasAudioUrl = true;
                    cursorDua.moveToNext();
                }
                if (objects_dua.size() != 0) {
                    tvHeader.setVisibility(View.GONE);
                    rv.setVisibility(View.VISIBLE);
                    // A new adapter is made on each reload and given the player view;
                    // updatePlaylist then builds the playlist from the same ID list.
                    duaAdapter = new dua_adapter(getActivity(), objects_dua, "FAV", MainActivity.sqlHelper.getReadableDatabase(), this, jcPlayerView);
                    rv.setAdapter(duaAdapter);
                    updatePlaylist(favsIDbuilder.toString());
                }
            }
            if (cursorDua != null && !cursorDua.isClosed()) {
                cursorDua.close();
            }
            // Runs after objects_dua and hasAudioUrl are final; with no prayers it hides and kills
            // the player before the empty view is shown.
            checkShowPlayer();
            if (objects_dua == null || objects_dua.size() <= 0) {
                rv.setAdapter(null);
                rv.setVisibility(View.GONE);
                tvHeader.setVisibility(View.VISIBLE);
            }
        }
    }

    private SearchView searchView = null;
    private SearchView.OnQueryTextListener queryTextListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.mainmenu, menu);

        MenuItem searchItem = menu.findItem(R.id.action_search);
        if (getActivity() != null) {
            SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);

            searchView = (SearchView) searchItem.getActionView();
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
            queryTextListener = new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextChange(String newText) {
                    // Only the chapter adapter is filtered, so typing while in prayer mode has no
                    // effect on the prayer list.
                    if (menuAdapter != null) {
                        menuAdapter.getFilter().filter(newText);
                    }
                    return true;
                }

                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Submitting is only logged; returning true marks it as handled.
                    Log.i("onQueryTextSubmit", query);

                    return true;
                }
            };
            searchView.setOnQueryTextListener(queryTextListener);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_search:
                // Returning false leaves the search item's click unconsumed.
                return false;
            case R.id.action_font_settings:
                // The dialog follows the checked radio button; nothing happens while the matching
                // adapter is null, and a toast replaces the dialog when that list is empty.
                switch (rgFavChoose.getCheckedRadioButtonId()) {
                    case R.id.rbFavChapters:
                        if (menuAdapter != null) {
                            if (objects_menu.size() > 0)
                                new fontSettings().getSettingsMenu(getActivity(), menuAdapter);
                            else
                                Toast.makeText(getActivity(), getString(R.string.no_favorites), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case R.id.rbFavPrayers:
                        if (duaAdapter != null) {
                            if (objects_dua.size() > 0)
                                new fontSettings().getSettingsDua(getActivity(), duaAdapter);
                            else
                                Toast.makeText(getActivity(), getString(R.string.no_favorites), Toast.LENGTH_SHORT).show();
                        }
                        break;
                }
                break;
            case R.id.action_download:

                // Chapter mode opens the download window with no adapter; prayer mode passes
                // duaAdapter.
                switch (rgFavChoose.getCheckedRadioButtonId()) {
                    case R.id.rbFavChapters:
                        new downloadWindow().getDownloadWindow(getActivity(), MainActivity.sqlHelper.getReadableDatabase(), null);
                        break;
                    case R.id.rbFavPrayers:
                        new downloadWindow().getDownloadWindow(getActivity(), MainActivity.sqlHelper.getReadableDatabase(), duaAdapter);
                        break;
                }
                break;
        }
        searchView.setOnQueryTextListener(queryTextListener);
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops playback when the fragment is destroyed.
        killJcPlayer();
    }

    @Override
    public void onPause() {
        super.onPause();
        // In prayer mode, pausing the fragment makes the player post its notification with the
        // launcher icon.
        if (jcPlayerView != null) {
            if (sp.getInt("chooseFav", 1) == 2) {
                jcPlayerView.createNotification(R.mipmap.ic_launcher);
            }
        }
    }
}
