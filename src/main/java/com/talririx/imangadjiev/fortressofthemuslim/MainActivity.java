/*
 * Hosts the main screen: a toolbar, a navigation drawer and a pager of four fragment tabs.
 * initializeWindow builds all of this once the layout is set, and it creates or reuses the
 * fragments first because the pager adapter is filled from those fields. Tabs and drawer items are
 * kept in step: a drawer item selects a tab, and the tab listener then checks the matching drawer
 * item and refreshes or stops fragments. The database helper and tab layout are published in
 * static fields. Other drawer items open helper dialogs, external links or the download-folder
 * picker.
 */
package com.talririx.imangadjiev.fortressofthemuslim;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.app.LocaleChangerAppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.github.angads25.filepicker.model.DialogConfigs;
import com.github.angads25.filepicker.model.DialogProperties;
import com.github.angads25.filepicker.view.FilePickerDialog;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.talririx.imangadjiev.fortressofthemuslim.fragments.menuFragment1;
import com.talririx.imangadjiev.fortressofthemuslim.fragments.menuFragment2;
import com.talririx.imangadjiev.fortressofthemuslim.fragments.menuFragmentCats;
import com.talririx.imangadjiev.fortressofthemuslim.fragments.menuFragmentOwnLists;
import com.talririx.imangadjiev.fortressofthemuslim.reminder.reminders;
import com.talririx.imangadjiev.fortressofthemuslim.tools.DatabaseHelper;
import com.talririx.imangadjiev.fortressofthemuslim.tools.MyTabLayout;
import com.talririx.imangadjiev.fortressofthemuslim.tools.downloadWindow;
import com.talririx.imangadjiev.fortressofthemuslim.tools.extra;
import com.talririx.imangadjiev.fortressofthemuslim.tools.language;
import com.talririx.imangadjiev.fortressofthemuslim.tools.night_mode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    private NavigationView navigationView;
    private menuFragment1 fr_all_chapters;
    private menuFragment2 fr_fav;
    private menuFragmentOwnLists fr_lists;
    private menuFragmentCats fr_cats;
    private LocaleChangerAppCompatDelegate localeChangerAppCompatDelegate;
    /**
     * Static so other classes can reach it; initializeWindow replaces it on each creation of the
     * activity, so after a recreate it holds the newest helper.
     */
    public static DatabaseHelper sqlHelper;
    /**
     * Also static and reassigned in initializeWindow; it stays null until the layout has been
     * searched.
     */
    public static MyTabLayout tabLayout;
    /**
     * Indexed by tab position, so the order must follow the addFragment order in setupViewPager.
     */
    private final int[] tabIcons = {
            R.drawable.ic_all_chapters_white,
            R.drawable.ic_list,
            R.drawable.ic_favorites,
            R.drawable.ic_own_lists
    };
    FilePickerDialog filePickerDialog;
    /**
     * Both are set in initializeWindow; sp_edit is one editor kept for the activity's life, and
     * the path picker writes through it with apply().
     */
    SharedPreferences sp;
    SharedPreferences.Editor sp_edit;

    @Override
    public AppCompatDelegate getDelegate() {
        // The wrapper is created on the first call and then cached, so every call returns the same
        // wrapper around the default delegate.
        if (localeChangerAppCompatDelegate == null) {
            localeChangerAppCompatDelegate = new LocaleChangerAppCompatDelegate(super.getDelegate());
        }

        return localeChangerAppCompatDelegate;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before initializeWindow, which looks up the toolbar, drawer,
        // pager and tabs by id.
        setContentView(R.layout.activity_main);
        initializeWindow();

        // Keeps the display on for as long as this window is shown.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void initializeWindow() {
        sp = PreferenceManager.getDefaultSharedPreferences(this);
        sp_edit = sp.edit();

        // A new helper is built each time the activity is created, using the database name from
        // resources.
        sqlHelper = new DatabaseHelper(getApplicationContext(), getString(R.string.db_name));

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The fragments must exist before setupViewPager, which adds these fields to the adapter.
        // After a recreate, page() returns the restored instances, so these fields point at the
        // fragments actually on screen. Each index passed must equal the adapter position that
        // fragment gets.
        fr_cats = (menuFragmentCats) page(0, new menuFragmentCats());
        fr_all_chapters = (menuFragment1) page(1, new menuFragment1());
        fr_fav = (menuFragment2) page(2, new menuFragment2());
        fr_lists = (menuFragmentOwnLists) page(3, new menuFragmentOwnLists());

        DrawerLayout drawer = findViewById(R.id.drawer_layout);

        // Without both a drawer and a toolbar, the navigation icon and the custom bar view are
        // skipped. Otherwise the icon toggles the drawer, closing it whenever any part of it is
        // visible.
        if (drawer != null && toolbar != null) {
            toolbar.setNavigationIcon(R.mipmap.action_bar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
                getSupportActionBar().setCustomView(R.layout.action_bar_layout);
            }
            toolbar.setNavigationOnClickListener(view -> {
                if (drawer.isDrawerVisible(GravityCompat.START))
                    drawer.closeDrawer(GravityCompat.START);
                else
                    drawer.openDrawer(GravityCompat.START);
            });
        }

        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        navigationView.setCheckedItem(0);

        ViewPager viewPager = findViewById(R.id.pager);
        // The pager is optional here; without it no adapter is set and no tab listener is added
        // below.
        if (viewPager != null) setupViewPager(viewPager);

        tabLayout = findViewById(R.id.tab_layout);
        if (tabLayout != null) {
            // setupWithViewPager creates one tab per adapter page, and setupTabIcons relies on
            // this when it sets four icons.
            tabLayout.setupWithViewPager(viewPager);
            setupTabIcons();

            if (viewPager != null)
                tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {
                        // Positions follow the order in setupViewPager. Every tab except 2 calls
                        // killJcPlayer on the favorites fragment. Each branch ends by checking
                        // that tab's drawer item, so the drawer follows the pager even when the
                        // user swipes.
                        if (tab.getPosition() == 0) {
                            if (fr_fav != null) fr_fav.killJcPlayer();
                            MainActivity.this.navigationView.setCheckedItem(R.id.nav_сategories);
                        } else if (tab.getPosition() == 1) {
                            if (fr_fav != null) fr_fav.killJcPlayer();
                            // Redraws the list on arrival so changes made on other tabs show up;
                            // this is skipped while the fragment has no adapter.
                            if (fr_all_chapters != null && fr_all_chapters.getAdapter() != null)
                                fr_all_chapters.getAdapter().notifyDataSetChanged();
                            MainActivity.this.navigationView.setCheckedItem(R.id.nav_all_dua);
                        } else if (tab.getPosition() == 2) {
                            // Favorites reload each time this tab is chosen, but only once the
                            // fragment reports an adapter.
                            if (fr_fav != null && fr_fav.hasAdapter())
                                fr_fav.reloadData();
                            MainActivity.this.navigationView.setCheckedItem(R.id.nav_favorites);
                        } else if (tab.getPosition() == 3) {
                            if (fr_fav != null) fr_fav.killJcPlayer();
                            // Own lists are refreshed on arrival, again only when the fragment
                            // already has an adapter.
                            if (fr_lists != null && fr_lists.getAdapter() != null)
                                fr_lists.refreshLists();
                            MainActivity.this.navigationView.setCheckedItem(R.id.nav_own_lists);
                        }
                    }

                    // Unselect and reselect need no work, because all per-tab work happens on
                    // selection.
                    @Override
                    public void onTabUnselected(TabLayout.Tab tab) {
                    }

                    @Override
                    public void onTabReselected(TabLayout.Tab tab) {
                    }
                });
        }

        // Restoring runs only when the setting is absent or true and extra reports stored history.
        if (sp.getBoolean(Config.SP_SAVE_LAST_POS, true)) {
            if (new extra().isHistory(this))
                new extra().getHistoryUI(this);
        }
    }

    private void setupViewPager(ViewPager viewPager) {
        // The order of the addFragment calls fixes tab positions 0 to 3, which page(), tabIcons
        // and the tab listener all assume.
        Adapter adapter = new Adapter(getSupportFragmentManager());
        adapter.addFragment(fr_cats, getResources().getString(R.string.cats));
        adapter.addFragment(fr_all_chapters, getResources().getString(R.string.all_dua));
        adapter.addFragment(fr_fav, getResources().getString(R.string.favorites));
        adapter.addFragment(fr_lists, getString(R.string.own_lists));
        viewPager.setAdapter(adapter);
    }

    /**
     * After a recreate the FragmentManager has restored the pages under the pager adapter's tags,
     * and the pager shows those rather than new ones, so a restored page is taken where there is
     * one.
     */
    private Fragment page(int position, Fragment fresh) {
        // The tag joins the pager id and the position. On a first launch nothing is found and the
        // fresh instance is used.
        Fragment restored = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
        return restored != null ? restored : fresh;
    }

    /**
     * Assumes four tabs already exist; getTabAt returns null for a tab that is missing.
     */
    private void setupTabIcons() {
        //noinspection ConstantConditions
        tabLayout.getTabAt(0).setIcon(tabIcons[0]);
        //noinspection ConstantConditions
        tabLayout.getTabAt(1).setIcon(tabIcons[1]);
        //noinspection ConstantConditions
        tabLayout.getTabAt(2).setIcon(tabIcons[2]);
        //noinspection ConstantConditions
        tabLayout.getTabAt(3).setIcon(tabIcons[3]);
    }

    @SuppressWarnings({"StatementWithEmptyBody", "ConstantConditions"})
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Looked up again here rather than stored, so it can be null when the layout has no
        // drawer; the close at the end checks for that.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);

        switch (id) {
            // The four tab items only select a tab. The tab listener then checks the drawer item
            // and stops or refreshes fragments for that tab.
            case R.id.nav_all_dua:
                if (tabLayout != null && tabLayout.getTabAt(1) != null) tabLayout.getTabAt(1).select();
                break;
            case R.id.nav_сategories:
                if (tabLayout != null && tabLayout.getTabAt(0) != null) tabLayout.getTabAt(0).select();
                break;
            case R.id.nav_favorites:
                if (tabLayout != null && tabLayout.getTabAt(2) != null) tabLayout.getTabAt(2).select();
                break;
            case R.id.nav_own_lists:
                if (tabLayout != null && tabLayout.getTabAt(3) != null) tabLayout.getTabAt(3).select();
                break;
            // The remaining items hand this activity to helper objects, several of which get a
            // readable database from the static helper, or they start outside activities.
            case R.id.nav_night_mode:
                new night_mode().getUI(this);
                break;
            case R.id.nav_reminders:
                new reminders().showReminders(this, sqlHelper.getReadableDatabase());
                break;
            case R.id.nav_language:
                new language().getChoosingUI(this);
                break;
            case R.id.nav_change_path_of_download:
                View dialogView = LayoutInflater.from(MainActivity.this).inflate(R.layout.dialog_change_path, null);
                final AlertDialog.Builder pathDialogBuilder = new AlertDialog.Builder(this);
                TextView tvCurrentPath = dialogView.findViewById(R.id.tvCurrentPath);
                // Shows the stored directory, or the app's private files directory when none has
                // been chosen yet.
                tvCurrentPath.setText(getString(R.string.current_path) + "\n" + sp.getString(Config.SP_DIR_DUA, getFilesDir().getAbsolutePath()));
                Button bChooseNewPath = dialogView.findViewById(R.id.bChooseNewPath);
                bChooseNewPath.setOnClickListener(v -> {
                    // Write permission is requested each time the button is pressed. If it is
                    // refused, nothing is shown, because both other callbacks are empty.
                    Dexter.withActivity(this).withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE).withListener(new PermissionListener() {
                        @Override
                        public void onPermissionGranted(PermissionGrantedResponse response) {
                            DialogProperties properties = new DialogProperties();
                            // Allows one directory at a time, starting from the picker's default
                            // root, with no extension filter since only folders are selectable.
                            properties.selection_mode = DialogConfigs.SINGLE_MODE;
                            properties.selection_type = DialogConfigs.DIR_SELECT;
                            properties.root = new File(DialogConfigs.DEFAULT_DIR);
                            properties.extensions = null;
                            filePickerDialog = new FilePickerDialog(MainActivity.this, properties);
                            filePickerDialog.setDialogSelectionListener(files -> {
                                // An empty selection leaves the stored path unchanged and shows a
                                // notice. Otherwise the first selected path is saved and shown in
                                // the dialog that is still open.
                                if (files.length == 0) {
                                    Toast.makeText(MainActivity.this.getApplicationContext(), getString(R.string.you_no_check_dir), Toast.LENGTH_LONG).show();
                                } else {
                                    sp_edit.putString(Config.SP_DIR_DUA, files[0]).apply();
                                    Toast.makeText(MainActivity.this.getApplicationContext(), getString(R.string.choosed_path) + " " + files[0], Toast.LENGTH_LONG).show();
                                    tvCurrentPath.setText(getString(R.string.current_path) + "\n" + files[0]);
                                }
                            });
                            filePickerDialog.show();
                        }

                        @Override
                        public void onPermissionDenied(PermissionDeniedResponse response) {

                        }

                        @Override
                        public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {

                        }
                    }).check();
                });
                pathDialogBuilder.setView(dialogView);
                // Not cancelable, so only the OK button closes it; the chosen path is already
                // saved at the moment it is picked.
                pathDialogBuilder
                        .setCancelable(false)
                        .setNegativeButton(getResources().getString(android.R.string.ok),
                                (dialogInterface, which) -> dialogInterface.dismiss());
                pathDialogBuilder.create().show();
                break;
            case R.id.nav_vkInfo:
                startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(getString(R.string.url_vk))));
                break;
            case R.id.nav_url:
                startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://apps.example")));
                break;
            case R.id.nav_fortress_online:
                startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://online.example")));
                break;
            case R.id.nav_download:
                new downloadWindow().getDownloadWindow(this, sqlHelper.getReadableDatabase(), null);
                break;
            case R.id.nav_share:
                // Sends the about text as plain text to an app that handles ACTION_SEND.
                startActivity(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, getString(R.string.about_text)));
                break;
            case R.id.nav_about:
                new extra().getAboutPage(this);
                break;
        }

        // The drawer closes after every item, and returning true marks the item as selected.
        if (drawer != null) {
            drawer.closeDrawer(GravityCompat.START);
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Back first closes an open drawer. Otherwise it finishes the activity directly, whichever
        // tab is showing.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            finish();
        }
    }

    /**
     * Keeps fragments and titles in two parallel lists, so index i of each list refers to the same
     * page. getItem returns the stored instance rather than creating one, so MainActivity must
     * pass in restored fragments through page().
     */
    private static class Adapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragments = new ArrayList<>();
        private final List<String> mFragmentTitles = new ArrayList<>();

        Adapter(FragmentManager fm) {
            super(fm);
        }

        void addFragment(Fragment fragment, String title) {
            mFragments.add(fragment);
            mFragmentTitles.add(title);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitles.get(position);
        }
    }
}
