/*
 * Shows categories in an expandable list whose children are chapter names, filled by two chained
 * loaders. Loader 1 reads all chapter names from the menu table into name_menus, and only when
 * that returns rows does it start loader 0, which reads the categories sorted by name. Each
 * category's subcat value lists positions in name_menus, so that list has to be filled first.
 * Tapping a child opens newDua with the child view's tag as its id, and a "posCat" intent extra
 * can preselect and expand one group. The search box and the font dialog both act on the group
 * adapter once it exists.
 */
package com.talririx.imangadjiev.fortressofthemuslim.fragments;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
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
import android.widget.ExpandableListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.talririx.imangadjiev.fortressofthemuslim.MainActivity;
import com.talririx.imangadjiev.fortressofthemuslim.R;
import com.talririx.imangadjiev.fortressofthemuslim.activity.newDua;
import com.talririx.imangadjiev.fortressofthemuslim.adapters.groupAdapter;
import com.talririx.imangadjiev.fortressofthemuslim.tools.DatabaseHelper;
import com.talririx.imangadjiev.fortressofthemuslim.tools.downloadWindow;
import com.talririx.imangadjiev.fortressofthemuslim.tools.fontSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class menuFragmentCats extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private ExpandableListView catsEListView;
    /**
     * Chapter names in the menu query's row order; subcat numbers index this list by position, not
     * by _id.
     */
    private List<String> name_menus = new ArrayList<String>();
    /**
     * One child list per category, in the same order as the groups; it is cleared and rebuilt on
     * each category load.
     */
    private ArrayList<ArrayList<Map<String, String>>> childDataList = new ArrayList<>();
    private groupAdapter adapter;
    /**
     * Group to expand, taken from the launching intent; 999999 means no group was given.
     */
    private int posCat;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.menu_fragment_cats, container, false);
        if (getActivity() != null) {
            if (getActivity().getIntent() != null) {
                posCat = getActivity().getIntent().getIntExtra("posCat", 999999);
            }
        }

        catsEListView = root.findViewById(R.id.expandableListView);
        // Starts only the chapter-name loader; the category loader is started from onLoadFinished
        // once the names exist.
        getLoaderManager().initLoader(1, null, this);

        return root;
    }

    private Parcelable mListState;
    private static final String KEY_EXP_LIST_STATE = "rvDuaFav";

    @Override
    public void onResume() {
        super.onResume();

        if (mListState != null) {
            if (catsEListView != null) {
                // Reapplies the list state saved in onSaveInstanceState or read back in
                // onActivityCreated.
                catsEListView.onRestoreInstanceState(mListState);
            }
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle state) {
        super.onSaveInstanceState(state);

        if (catsEListView != null) {
            state.putParcelable(KEY_EXP_LIST_STATE, mListState = catsEListView.onSaveInstanceState());
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            mListState = savedInstanceState.getParcelable(KEY_EXP_LIST_STATE);
        }
    }

    private SearchView searchView = null;
    private SearchView.OnQueryTextListener queryTextListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {
        // ID 1 gives the chapter-name query; any other ID, which here is 0, gives the category
        // query whose subcat column holds the index lists.
        if (id == 1)
            return new MyCursorLoader(getActivity(), MainActivity.sqlHelper, "SELECT _id,name,how_many_dua FROM menu");
        else
            return new MyCursorLoader(getActivity(), MainActivity.sqlHelper, "SELECT _id,name,subcat FROM cats ORDER BY name");
    }

    /**
     * A CursorLoader that runs a fixed raw SQL string against the helper's readable database in
     * loadInBackground, instead of querying a ContentResolver.
     */
    private static class MyCursorLoader extends CursorLoader {

        DatabaseHelper db;
        String expression;

        MyCursorLoader(Context context, DatabaseHelper db, String expression) {
            super(context);
            this.db = db;
            this.expression = expression;
        }

        @Override
        public Cursor loadInBackground() {
            return db.getReadableDatabase().rawQuery(expression, null);
        }
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor cursor) {
        // Case 0 builds the category groups and case 1 fills the chapter names.
        switch (loader.getId()) {
            case 0:

                if (cursor != null && cursor.moveToFirst()) {
                    List<String> listDataHeader = new ArrayList<>();
                    List<String> subcats = new ArrayList<>();
                    ArrayList<Map<String, String>> groupData = new ArrayList<>();

                    // Names and subcats are collected in the same row order, so group i pairs with
                    // subcats.get(i).
                    for (int i = 0; i < cursor.getCount(); i++) {
                        listDataHeader.add(cursor.getString(cursor.getColumnIndex("name")));
                        subcats.add(cursor.getString(cursor.getColumnIndex("subcat")));
                        cursor.moveToNext();
                    }

                    // Each group map holds a single "groupName" entry.
                    for (String group : listDataHeader) {
                        Map<String, String> curGroupMap = new HashMap<>();
                        groupData.add(curGroupMap);
                        curGroupMap.put("groupName", group);
                    }
                    childDataList.clear();
                    for (String subcat : subcats) {
                        ArrayList<Map<String, String>> childData = new ArrayList<>();
                        //go through every subcat value; if it contains ",", split the IDs by a comma and get a subcat name for each ID
                        if (subcat.contains(",")) {
                            // For example, subcat "2,5" gives two children, name_menus.get(2) and
                            // name_menus.get(5), while "7" takes the else branch and gives one
                            // child. Every part has to parse as an int inside name_menus' range,
                            // or parseInt or get throws.
                            String[] subChild = subcat.split(",");
                            for (String aSubChild : subChild) {
                                Map<String, String> curChildMap = new HashMap<>();
                                curChildMap.put("name_menu", name_menus.get(Integer.parseInt(aSubChild)));
                                childData.add(curChildMap);
                            }
                        } else {
                            Map<String, String> curChildMap = new HashMap<>();
                            curChildMap.put("name_menu", name_menus.get(Integer.parseInt(subcat)));
                            childData.add(curChildMap);
                        }
                        childDataList.add(childData);
                    }

                    // Besides the groups and children, the adapter also receives the raw subcats
                    // list.
                    adapter =
                            new groupAdapter(
                                    getActivity(),
                                    groupData,
                                    childDataList,
                                    subcats);
                    catsEListView.setAdapter(adapter);
                    // The clicked child view's tag is parsed as an int and sent as the "id" extra;
                    // returning false leaves the click unconsumed.
                    catsEListView.setOnChildClickListener((parent, v, groupPosition, childPosition, id) -> {

                        Intent innerIntent = new Intent(getActivity(), newDua.class);
                        innerIntent.putExtra("id", Integer.parseInt(String.valueOf(v.getTag())));
                        startActivity(innerIntent);
                        return false;
                    });


                    // Only when the intent supplied an index and the first tab is selected does
                    // the list jump to and expand that group; this is reapplied after every
                    // category load.
                    if (posCat != 999999) {
                        if (MainActivity.tabLayout.getSelectedTabPosition() == 0) {
                            catsEListView.setSelection(posCat);
                            catsEListView.expandGroup(posCat);
                        }
                    }
                }
                break;
            case 1:
                if (cursor != null && cursor.moveToFirst()) {
                    // The name list is rebuilt in full before loader 0 starts; when the menu query
                    // returns no rows, the categories are never loaded.
                    name_menus.clear();
                    for (int i = 0; i < cursor.getCount(); i++) {
                        name_menus.add(cursor.getString(cursor.getColumnIndex("name")));
                        cursor.moveToNext();
                    }
                    // If loader 0 already exists, initLoader reuses it instead of running the
                    // query again.
                    getLoaderManager().initLoader(0, null, this);
                }
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.mainmenu, menu);

        MenuItem searchItem = menu.findItem(R.id.action_search);
        if (getActivity() != null) {
            SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);

            if (searchItem != null) {
                searchView = (SearchView) searchItem.getActionView();
            }
            if (searchView != null) {
                if (searchManager != null) {
                    searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));

                    queryTextListener = new SearchView.OnQueryTextListener() {
                        @Override
                        public boolean onQueryTextChange(String newText) {
                            // Filtering is left to groupAdapter, once the categories have loaded.
                            if (adapter != null)
                                adapter.filterData(newText);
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
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_search:
                return false;
            case R.id.action_font_settings:
                // adapter stays null until the categories have loaded.
                new fontSettings().getSettingsCats(getActivity(), adapter);
                break;
            case R.id.action_download:
                // The download window is opened without an adapter.
                new downloadWindow().getDownloadWindow(getActivity(), MainActivity.sqlHelper.getReadableDatabase(), null);
                break;
        }
        searchView.setOnQueryTextListener(queryTextListener);

        return super.onOptionsItemSelected(item);
    }
}
