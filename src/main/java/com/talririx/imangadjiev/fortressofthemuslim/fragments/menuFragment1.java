/*
 * Shows the dua menu. It creates a menu_adapter with the "DUA" source tag and no favorites
 * fragment, loads every row of the menu table through a CursorLoader, and hands the rows to the
 * adapter behind a leading entry with id 1000. Each change of text in the options-menu SearchView
 * is passed to the adapter's filter. The list's scroll state is saved under "rvDuaMenu" and
 * restored in onResume. The options menu also opens the download window and the font settings, and
 * the font settings receive the adapter.
 */
package com.talririx.imangadjiev.fortressofthemuslim.fragments;

import android.app.SearchManager;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.futuremind.recyclerviewfastscroll.FastScroller;
import com.talririx.imangadjiev.fortressofthemuslim.MainActivity;
import com.talririx.imangadjiev.fortressofthemuslim.R;
import com.talririx.imangadjiev.fortressofthemuslim.adapters.menu_adapter;
import com.talririx.imangadjiev.fortressofthemuslim.items.itemMenu;
import com.talririx.imangadjiev.fortressofthemuslim.tools.DatabaseHelper;
import com.talririx.imangadjiev.fortressofthemuslim.tools.downloadWindow;
import com.talririx.imangadjiev.fortressofthemuslim.tools.fontSettings;

import java.util.ArrayList;
import java.util.List;

public class menuFragment1 extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Layout manager state. It is filled in onActivityCreated from the saved bundle or in
     * onSaveInstanceState, and applied in onResume.
     */
    private Parcelable mListState;
    private menu_adapter menuAdapter;
    private RecyclerView rv;
    private SearchView searchView = null;
    private SearchView.OnQueryTextListener queryTextListener;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentLayout = inflater.inflate(R.layout.menu_fragment_1, container, false);
        rv = fragmentLayout.findViewById(R.id.rv);
        FastScroller fastScroller = fragmentLayout.findViewById(R.id.fastscroll);
        rv.setHasFixedSize(true);
        rv.setItemAnimator(new DefaultItemAnimator());
        // Starts with an empty list so the view has an adapter before the loader delivers. With
        // "DUA", unchecking a favorite only updates the preference, so no fragment is needed.
        menuAdapter = new menu_adapter(getActivity(), new ArrayList<>(), "DUA", null);
        rv.setAdapter(menuAdapter);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        rv.setLayoutManager(llm);
        fastScroller.setRecyclerView(rv);
        // Loader id 0, with this fragment as the callbacks. The rows arrive in onLoadFinished.
        getLoaderManager().initLoader(0, null, this);
        return fragmentLayout;
    }
    public menu_adapter getAdapter() {
        return menuAdapter;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds every row, so favorites and font settings changed while the fragment was away
        // show on return.
        if (menuAdapter != null)
            menuAdapter.notifyDataSetChanged();
        // Scroll position is restored only when both a saved state and a layout manager exist.
        if (mListState != null)
            if (rv != null) {
                if (rv.getLayoutManager() != null)
                    rv.getLayoutManager().onRestoreInstanceState(mListState);
            }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (rv != null) {
            if (rv.getLayoutManager() != null) {
                // The state is also kept in the field, so onResume can restore it even when the
                // fragment is not recreated.
                mListState = rv.getLayoutManager().onSaveInstanceState();
                outState.putParcelable("rvDuaMenu", mListState);
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null)
            mListState = savedInstanceState.getParcelable("rvDuaMenu");
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Queries through the database helper held statically by MainActivity.
        return new MyCursorLoader(getActivity(), MainActivity.sqlHelper);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
        if (data != null) {
            // An empty result leaves the adapter unchanged, and no id 1000 entry is added.
            if (data.moveToFirst()) {
                List<itemMenu> objects = new ArrayList<>();
                // Leading "dua from Quran" entry, marked with id 1000
                objects.add(new itemMenu(1000, 50, getString(R.string.dua_from_quran)));
                // Reads one row per pass, starting at the row moveToFirst selected, and moves the
                // cursor forward after each row. Column indexes are looked up by name every time.
                for (int i = 0; i < data.getCount(); i++) {
                    objects.add(new itemMenu(data.getInt( data.getColumnIndex("_id")),
                            data.getInt( data.getColumnIndex("how_many_dua")),
                            data.getString( data.getColumnIndex("name"))));
                    data.moveToNext();
                }
                // setData copies this list, so the adapter does not keep it.
                menuAdapter.setData(objects);
            }
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) { }

    /**
     * Loads the whole menu table on a background thread through the given helper.
     */
    private static class MyCursorLoader extends CursorLoader {

        DatabaseHelper db;

        MyCursorLoader(Context context, DatabaseHelper db) {
            super(context);
            this.db = db;
        }

        @Override
        public Cursor loadInBackground() {
            return db.getReadableDatabase().rawQuery("SELECT * FROM menu", null);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Required for this fragment's onCreateOptionsMenu to be called.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.mainmenu, menu);
        MenuItem searchMenuItem = menu.findItem(R.id.action_search);
        if (getActivity() !=  null) {
            SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
            if (searchMenuItem != null)
                searchView = (SearchView) searchMenuItem.getActionView();
            if (searchView != null) {
                if (searchManager != null) {
                    searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
                }
                // Every text change refilters, and clearing the text shows all rows again.
                // Submitting only logs the query.
                queryTextListener = new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextChange(String newText) {
                        if (menuAdapter != null)
                            menuAdapter.getFilter().filter(newText);
                        return true;
                    }

                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        Log.i("onQueryTextSubmit", query);
                        return true;
                    }
                };
                searchView.setOnQueryTextListener(queryTextListener);
            }
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem menuItem) {
        // The download and font items go on to reattach the search listener. The search item
        // returns false without reattaching it.
        switch (menuItem.getItemId()) {
            case R.id.action_download:
                new downloadWindow().getDownloadWindow(getActivity(), MainActivity.sqlHelper.getReadableDatabase(), null);
                break;
            case R.id.action_font_settings:
                new fontSettings().getSettingsMenu(getActivity(), menuAdapter);
                break;
            case R.id.action_search:
                return false;
        }
        searchView.setOnQueryTextListener(queryTextListener);
        return super.onOptionsItemSelected(menuItem);
    }
}
