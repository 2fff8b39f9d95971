package com.talririx.imangadjiev.fortressofthemuslim.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SwitchCompat;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.talririx.imangadjiev.fortressofthemuslim.MainActivity;
import com.talririx.imangadjiev.fortressofthemuslim.MainApplication;
import com.talririx.imangadjiev.fortressofthemuslim.R;
import com.talririx.imangadjiev.fortressofthemuslim.Ui;
import com.talririx.imangadjiev.fortressofthemuslim.activity.newDua;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;

/**
 * Language and night mode, chosen in the main screen's drawer: what the screens show afterwards
 * and after a new start.
 */
@RunWith(RobolectricTestRunner.class)
public class LanguageAndNightModeTest {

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
        Ui.layout(list);
        assertEquals(0, list.getCheckedItemPosition());
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        MainActivity recreated = controller.get();
        assertNotSame(first, recreated);
        assertRussian(recreated);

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
        nightSwitch.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNight(true, controller.get());
        assertColours(Color.WHITE);

        newStart();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertNight(true, controller.get());

        nightSwitch = openFromDrawer(controller.get(), R.id.nav_night_mode).findViewById(R.id.switchNightMode);
        assertTrue(nightSwitch.isChecked());
        nightSwitch.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNight(false, controller.get());
        assertColours(Color.BLACK);
    }

    /**
     * A new start: the device's English day configuration and AppCompat's default come back, then
     * the application starts again and reads what was stored.
     */
    private static void newStart() {
        Locale.setDefault(Locale.ENGLISH);
        RuntimeEnvironment.setQualifiers("+en-notnight");
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        ((MainApplication) RuntimeEnvironment.getApplication()).onCreate();
    }

    private static AlertDialog openFromDrawer(MainActivity activity, int item) {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(item, 0);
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
     * white or black text stays readable.
     */
    private static void assertNight(boolean night, MainActivity activity) {
        assertEquals(night, (activity.getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES);
        TypedValue background = new TypedValue();
        activity.getTheme().resolveAttribute(android.R.attr.colorBackground, background, true);
        assertEquals(night, Color.luminance(background.data) < 0.5f);
    }

    private static void assertColours(int colour) {
        for (String key : COLOUR_KEYS) assertEquals(key, colour, prefs().getInt(key, 0));
    }

    private static SharedPreferences prefs() {
        Context app = RuntimeEnvironment.getApplication();
        return PreferenceManager.getDefaultSharedPreferences(app);
    }
}
