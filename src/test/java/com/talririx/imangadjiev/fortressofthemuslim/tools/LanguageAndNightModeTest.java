/*
 * Exercises the language and night-mode choices in the main screen's drawer and checks their
 * effect on the recreated screen, on other screens, and after newStart. newStart resets the
 * process-wide defaults and runs the application's onCreate again. The default Locale and
 * AppCompat's default night mode are JVM-wide statics that the app changes, so they are saved
 * before and restored after each test. Native graphics mode makes views draw real pixels, which
 * assertReadableMenu needs to find the popup's background colour.
 */
package com.talririx.imangadjiev.fortressofthemuslim.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.talririx.imangadjiev.fortressofthemuslim.MainActivity;
import com.talririx.imangadjiev.fortressofthemuslim.MainApplication;
import com.talririx.imangadjiev.fortressofthemuslim.R;
import com.talririx.imangadjiev.fortressofthemuslim.Ui;
import com.talririx.imangadjiev.fortressofthemuslim.activity.newDua;
import com.talririx.imangadjiev.fortressofthemuslim.activity.own_List_Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Language and night mode, chosen in the main screen's drawer: what the screens show afterwards
 * and after a new start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LanguageAndNightModeTest {

    /**
     * Preference keys for text colours; night mode must set each to white, and turning it off must
     * set each to black.
     */
    private static final String[] COLOUR_KEYS = {"color_arab", "font_color_cat", "font_color_menu",
            "color_source", "font_color_subcat", "color_transcript", "color_translite"};

    private Locale locale;
    private int nightMode;

    @Before
    public void saveStatics() {
        locale = Locale.getDefault();
        nightMode = AppCompatDelegate.getDefaultNightMode();
    }

    @After
    public void restoreStatics() {
        Locale.setDefault(locale);
        AppCompatDelegate.setDefaultNightMode(nightMode);
    }

    @Test
    public void russianChosenInTheDrawerShowsOnEveryScreenAndAfterANewStart() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity first = controller.get();
        assertEquals("Categories", tabTitle(first, 0));
        AlertDialog dialog = openFromDrawer(first, R.id.nav_language);
        ListView list = dialog.findViewById(R.id.listView);
        // Ui.layout gives the list real child views for getChildAt; position 0 starts checked, and
        // position 1 is the row that gives Russian.
        Ui.layout(list);
        assertEquals(0, list.getCheckedItemPosition());
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        // OK recreates the activity through the main looper, so after idling the controller holds
        // a new instance.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        MainActivity recreated = controller.get();
        assertNotSame(first, recreated);
        assertRussian(recreated);

        // newStart puts the locale back to English, so Russian on the next screen can only come
        // from the stored choice.
        newStart();
        assertRussian(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    @Test
    public void cancelKeepsTheLanguage() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        AlertDialog dialog = openFromDrawer(activity, R.id.nav_language);
        ListView list = dialog.findViewById(R.id.listView);
        Ui.layout(list);
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        // Cancel closes the dialog without recreating the screen, changing the locale or storing
        // myLocale, even though a row was clicked.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(dialog.isShowing());
        assertSame(activity, controller.get());
        assertEquals("en", Locale.getDefault().getLanguage());
        assertFalse(prefs().contains("myLocale"));
        assertEquals("Categories", tabTitle(Robolectric.buildActivity(MainActivity.class).setup().get(), 0));
    }

    @Test
    public void nightModeSwitchGivesTheNightScreenAndWhiteTextUntilTurnedOff() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertNight(false, controller.get());
        SwitchCompat nightSwitch = openFromDrawer(controller.get(), R.id.nav_night_mode).findViewById(R.id.switchNightMode);
        assertFalse(nightSwitch.isChecked());
        // Turning the switch on recreates the screen at night, writes white to every colour key,
        // and the toolbar menus of the dua and own-list screens must stay readable.
        nightSwitch.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNight(true, controller.get());
        assertColours(Color.WHITE);
        assertReadableMenu(Robolectric.buildActivity(newDua.class, new Intent(controller.get(), newDua.class).putExtra("id", 1)).setup().get());
        // One own list is stored so the own-list screen opens with a list to show.
        prefs().edit().putString("own_lists", "[{\"id\":1,\"name\":\"Mine\",\"listDua\":[\"0\"]}]").apply();
        assertReadableMenu(Robolectric.buildActivity(own_List_Activity.class, new Intent().putExtra("id", 0)).setup().get());

        // After newStart the system and AppCompat defaults say day, so a night screen can only
        // come from the stored choice.
        newStart();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertNight(true, controller.get());

        nightSwitch = openFromDrawer(controller.get(), R.id.nav_night_mode).findViewById(R.id.switchNightMode);
        assertTrue(nightSwitch.isChecked());
        // Turning it off brings the day screen back and writes black to every colour key.
        nightSwitch.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNight(false, controller.get());
        assertColours(Color.BLACK);
    }

    /** After the recreate the tabs act on the pages shown: Favourites lists a chapter starred since. */
    @Test
    public void favouritesTabRefreshesAfterNightModeRecreatesTheScreen() {
        // Chapter 4 is starred before start, and tab 1 is selected, so that page is the one shown
        // when night mode recreates the screen.
        prefs().edit().putStringSet("favMenu", Collections.singleton("4")).apply();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ((TabLayout) controller.get().findViewById(R.id.tab_layout)).getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        openFromDrawer(controller.get(), R.id.nav_night_mode).findViewById(R.id.switchNightMode).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        MainActivity recreated = controller.get();
        // Waits in the recreated window for the rv list that holds 13 items, the chapter list,
        // since the pages are attached after recreation.
        RecyclerView chapters = Ui.waitFor(() -> {
            RecyclerView list = Ui.find(recreated.getWindow().getDecorView(), RecyclerView.class, R.id.rv);
            return list != null && list.getAdapter().getItemCount() == 13 ? list : null;
        });
        Ui.layout(chapters);
        // Starring the chapter at adapter position 2 after recreation must reach the favourites
        // page, where it is listed ahead of the preset chapter 4.
        chapters.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.cbFav).performClick();
        ((TabLayout) recreated.findViewById(R.id.tab_layout)).getTabAt(2).select();
        shadowOf(Looper.getMainLooper()).idle();
        // Several pages use the id rv, so the favourites list is found through the parent of its
        // rgFavChoose group.
        RecyclerView favourites = ((View) recreated.findViewById(R.id.rgFavChoose).getParent()).findViewById(R.id.rv);
        Ui.layout(favourites);
        assertEquals(2, favourites.getChildCount());
        assertEquals("Chapter 2: On dressing", Ui.text(favourites.getChildAt(0), R.id.tvName));
        assertEquals("Chapter 4: On leaving the home", Ui.text(favourites.getChildAt(1), R.id.tvName));
    }

    /**
     * A new start: the device's English day configuration and AppCompat's default come back, then
     * the application starts again and reads what was stored.
     */
    private static void newStart() {
        Locale.setDefault(Locale.ENGLISH);
        // "+en-notnight" is applied on top of the current qualifiers, putting the configuration
        // back to English and day.
        RuntimeEnvironment.setQualifiers("+en-notnight");
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        ((MainApplication) RuntimeEnvironment.getApplication()).onCreate();
    }

    private static AlertDialog openFromDrawer(MainActivity activity, int item) {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(item, 0);
        // Returns the latest dialog; the cast fails if the item opened anything other than an
        // AppCompat AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String tabTitle(MainActivity activity, int position) {
        return ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(position).getText().toString();
    }

    private static void assertRussian(MainActivity main) {
        assertEquals("Категории", tabTitle(main, 0));
        assertEquals("Мои списки", tabTitle(main, 3));
        Intent intent = new Intent(main, newDua.class).putExtra("id", 1);
        newDua dua = Robolectric.buildActivity(newDua.class, intent).setup().get();
        assertEquals("Арабский", Ui.text(dua.getWindow().getDecorView(), R.id.checkBoxArab));
    }

    /**
     * The screen's configuration is night or day, and its theme's background dark or light, so
     * white or black text stays readable; the tab titles stay white on the teal bar, and the
     * toolbar's menu stays readable.
     */
    private static void assertNight(boolean night, MainActivity activity) {
        // UI_MODE_NIGHT_MASK keeps only the night bits of uiMode, so the other mode bits do not
        // affect the comparison.
        assertEquals(night, (activity.getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES);
        TypedValue background = new TypedValue();
        activity.getTheme().resolveAttribute(android.R.attr.colorBackground, background, true);
        // Luminance under 0.5 counts as dark: night expects a dark background, and day expects a
        // light one.
        assertEquals(night, Color.luminance(background.data) < 0.5f);
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        assertEquals(Color.WHITE, tabs.getTabTextColors().getColorForState(new int[]{android.R.attr.state_selected}, 0));
        assertReadableMenu(activity);
    }

    /** The toolbar's ⋮ menu, drawn: its items' text stands out from the popup's main colour. */
    private static void assertReadableMenu(Activity activity) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // showOverflowMenu returns false until the toolbar can show the menu, so the call is
        // repeated until it succeeds.
        Ui.waitFor(toolbar::showOverflowMenu);
        shadowOf(Looper.getMainLooper()).idle();
        ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        View popup = items.getRootView();
        // The popup's root is drawn into a bitmap of its own size, and each pixel colour is
        // counted.
        Bitmap bitmap = Bitmap.createBitmap(popup.getWidth(), popup.getHeight(), Bitmap.Config.ARGB_8888);
        popup.draw(new Canvas(bitmap));
        Map<Integer, Integer> counts = new HashMap<>();
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) counts.merge(bitmap.getPixel(x, y), 1, Integer::sum);
        }
        // The most frequent colour is taken as the popup's background. The first item title's
        // colour must reach a contrast of at least 4.5 to 1 against it, the WCAG minimum for
        // normal text.
        int background = Collections.max(counts.entrySet(), Map.Entry.comparingByValue()).getKey();
        int text = Ui.find(items, TextView.class, R.id.title).getCurrentTextColor();
        assertTrue(ColorUtils.calculateContrast(text, background) >= 4.5);
        toolbar.hideOverflowMenu();
    }

    private static void assertColours(int colour) {
        // The key is the assertion message, so a failure names the first key whose colour is
        // wrong; a missing key reads as 0, which is neither white nor black.
        for (String key : COLOUR_KEYS) assertEquals(key, colour, prefs().getInt(key, 0));
    }

    private static SharedPreferences prefs() {
        Context app = RuntimeEnvironment.getApplication();
        return PreferenceManager.getDefaultSharedPreferences(app);
    }
}
