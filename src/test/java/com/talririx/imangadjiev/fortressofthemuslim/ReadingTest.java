/*
 * Exercises the reading screens by building MainActivity or newDua with Robolectric and acting on
 * their views, menus and dialogs as a user would. Results are read from views, started intents,
 * toasts and the default SharedPreferences. Favourites are stored as string sets, chapter ids
 * under favMenu and dua ids under favDua; the favourites view choice is under chooseFav. Most
 * checks wait through Ui.waitFor for lists and menus, then lay a list out before reading rows.
 * open and duas are package-private so other tests start a chapter and get its laid-out list the
 * same way.
 */
package com.talririx.imangadjiev.fortressofthemuslim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.futuremind.recyclerviewfastscroll.FastScroller;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.talririx.imangadjiev.fortressofthemuslim.activity.newDua;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

/**
 * Reading jobs: the categories, all-chapters and favourites tabs, the dua screen (newDua) and its
 * cards, the last place question and the drawer's about, share and link items.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadingTest {

    /**
     * The same default preferences the activities use; tests both seed it and read results from
     * it.
     */
    private final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    @Test
    public void categoriesExpandFilterAndOpenAChapter() {
        MainActivity activity = main();
        ExpandableListView cats = Ui.waitFor(() -> {
            ExpandableListView list = activity.findViewById(R.id.expandableListView);
            return list.getExpandableListAdapter() != null ? list : null;
        });
        // "Hard times", second by name, holds chapters 8, 9 and 12.
        cats.expandGroup(1);
        Ui.layout(cats);
        // With only group 1 expanded, the shown rows are group 0, group 1 and then chapters 8, 9
        // and 12, so child 4 is chapter 12; that 4 is also the flat position passed on.
        View child = cats.getChildAt(4);
        assertEquals("Chapter 12: Asking forgiveness", Ui.text(child, R.id.label));
        cats.performItemClick(child, 4, 0);
        assertOpens(activity, 12);

        SearchView search = search(activity);
        // The filter ignores case: TIME matches only Hard times, and clearing the query brings
        // back all four groups.
        search.setQuery("TIME", false);
        assertEquals(1, cats.getExpandableListAdapter().getGroupCount());
        assertEquals("Hard times", Ui.text(cats.getExpandableListAdapter().getGroupView(0, false, null, cats), R.id.group_name));
        search.setQuery("", false);
        assertEquals(4, cats.getExpandableListAdapter().getGroupCount());

        // Started with posCat 2, the screen expands group 2 by itself.
        MainActivity withPos = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("posCat", 2)).setup().get();
        Ui.waitFor(() -> ((ExpandableListView) withPos.findViewById(R.id.expandableListView)).isGroupExpanded(2));
    }

    @Test
    public void allChaptersSearchStarOpenAndFastScroll() {
        MainActivity activity = main();
        tab(activity, 1);
        RecyclerView rv = Ui.waitFor(() -> {
            RecyclerView list = Ui.find(activity.getWindow().getDecorView(), RecyclerView.class, R.id.rv);
            return list != null && list.getAdapter().getItemCount() == 13 ? list : null;
        });
        SearchView search = search(activity);
        search.setQuery("SICK", false);
        Ui.waitFor(() -> rv.getAdapter().getItemCount() == 1);
        Ui.layout(rv);
        View row = rv.getChildAt(0);
        Spanned name = (Spanned) ((TextView) row.findViewById(R.id.tvName)).getText();
        assertEquals("Chapter 9: When visiting the sick", name.toString());
        ForegroundColorSpan[] spans = name.getSpans(0, name.length(), ForegroundColorSpan.class);
        // The match is coloured: in "Chapter 9: When visiting the sick", sick starts at 29 (11 for
        // the prefix, then 5, 9 and 4 for the next words) and ends at 33.
        assertEquals(29, name.getSpanStart(spans[0]));
        assertEquals(33, name.getSpanEnd(spans[0]));

        row.findViewById(R.id.cbFav).performClick();
        // A tick stores the chapter id as a one-item set and toasts; unticking leaves an empty set
        // rather than removing the key.
        assertEquals(Collections.singleton("9"), sp.getStringSet("favMenu", null));
        assertEquals(activity.getString(R.string.add_favorite), ShadowToast.getTextOfLatestToast());
        row.findViewById(R.id.cbFav).performClick();
        assertTrue(sp.getStringSet("favMenu", null).isEmpty());
        // Tapping the row itself, not its star, opens chapter 9.
        row.performClick();
        assertOpens(activity, 9);

        // A touch on the scroller's strip at half its height scrolls to row 6 of 13 and shows its
        // number. The window's own layout shows it (Ui.layout's tall screen fits every row).
        search.setQuery("", false);
        Ui.waitFor(() -> rv.getAdapter().getItemCount() == 13);
        FastScroller scroller = ((View) rv.getParent()).findViewById(R.id.fastscroll);
        TextView bubble = (TextView) scroller.getChildAt(1);
        // The touch lands 2 pixels inside the right edge, at half the height.
        scroller.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, scroller));
        Ui.waitFor(() -> ((LinearLayoutManager) rv.getLayoutManager()).findFirstVisibleItemPosition() == 6);
        assertEquals("6", bubble.getText().toString());
        assertEquals(View.VISIBLE, bubble.getVisibility());
        // Lifting the finger hides the number bubble again.
        scroller.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, scroller));
        assertEquals(View.INVISIBLE, bubble.getVisibility());
    }

    @Test
    public void favouritesShowChaptersOrPrayersAndEmptyAfterTheLastIsUnticked() {
        // Seeded before MainActivity starts: chapters 3 and 10 and dua 25 are favourites.
        sp.edit().putStringSet("favMenu", new HashSet<>(Arrays.asList("3", "10")))
                .putStringSet("favDua", Collections.singleton("25")).apply();
        MainActivity activity = main();
        tab(activity, 2);
        // The favourites page is the parent of the chapters/prayers choice group.
        View page = (View) activity.findViewById(R.id.rgFavChoose).getParent();
        RecyclerView rv = page.findViewById(R.id.rv);
        TextView header = page.findViewById(R.id.tvHeader);
        Ui.layout(rv);
        assertEquals("Chapter 3: On entering the home", Ui.text(rv.getChildAt(0), R.id.tvName));
        // Reloaded while a search is typed, rows it does not match show their names too.
        search(activity).setQuery("MORNING", false);
        Ui.waitFor(() -> rv.getAdapter().getItemCount() == 1);
        Ui.layout(rv);
        // Picking chapters again reloads the list while the query is still set.
        page.findViewById(R.id.rbFavChapters).performClick();
        Ui.layout(rv);
        assertEquals("Chapter 3: On entering the home", Ui.text(rv.getChildAt(0), R.id.tvName));
        rv.getChildAt(0).findViewById(R.id.cbFav).performClick();
        // Unticking chapter 3 removes only its id, and only its row goes.
        assertEquals(Collections.singleton("10"), sp.getStringSet("favMenu", null));
        Ui.layout(rv);
        assertEquals(1, rv.getChildCount());
        rv.getChildAt(0).findViewById(R.id.cbFav).performClick();
        // Unticking the last chapter empties the list: it hides, and the header shows
        // no_favorites.
        assertEquals(View.GONE, rv.getVisibility());
        assertEquals(View.VISIBLE, header.getVisibility());
        assertEquals(activity.getString(R.string.no_favorites), header.getText().toString());

        page.findViewById(R.id.rbFavPrayers).performClick();
        // The choice is stored as 2 for prayers.
        assertEquals(2, sp.getInt("chooseFav", 1));
        Ui.layout(rv);
        View card = rv.getChildAt(0);
        assertEquals("Dua 25", Ui.text(card, R.id.tvNameDua));
        // A prayer card names its own chapter.
        assertEquals("Chapter 2: On dressing", Ui.text(card, R.id.tvTitleChapter));
        card.findViewById(R.id.cbFavDua).performClick();
        assertTrue(sp.getStringSet("favDua", null).isEmpty());
        assertEquals(View.VISIBLE, header.getVisibility());

        MainActivity again = main();
        tab(again, 2);
        // A new MainActivity reads the stored choice and opens on prayers again.
        assertTrue(((RadioButton) again.findViewById(R.id.rbFavPrayers)).isChecked());
    }

    @Test
    public void lastPlaceIsAskedOnceOnTheNextStart() {
        // Chapter 2 is opened at dua 5, and the pause leaves that place for the next start.
        ActivityController<newDua> left = Robolectric.buildActivity(newDua.class, new Intent().putExtra("id", 2).putExtra("nDua", 5)).setup();
        duas(left.get(), 25);
        left.pause();
        MainActivity activity = main();
        // The next MainActivity start asks at once, naming the chapter that was left.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.you_stopped) + ": Chapter 2: On dressing",
                Ui.text(ask.getWindow().getDecorView(), R.id.tvText));
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits until the OK click has started an activity.
        Intent intent = Ui.waitFor(() -> shadowOf(activity).getNextStartedActivity());
        assertEquals(2, intent.getIntExtra("id", 0));
        // Opened with nDua, the dua screen scrolls there.
        RecyclerView rv = duas(Robolectric.buildActivity(newDua.class, intent).setup().get(), 25);
        // Opened with nDua 5, the screen shows the card at index 5 first.
        assertEquals(5, ((LinearLayoutManager) rv.getLayoutManager()).findFirstVisibleItemPosition());
        // Once answered, the question is not asked on the following start.
        assertNotAsked();

        Robolectric.buildActivity(newDua.class, new Intent().putExtra("id", 3)).setup().pause();
        MainActivity next = main();
        // Refusing starts nothing and also ends the question.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(next).getNextStartedActivity());
        assertNotAsked();

        Robolectric.buildActivity(newDua.class, new Intent().putExtra("id", 4)).setup().pause();
        // With the switch under Config.SP_SAVE_LAST_POS off at the next start, leaving chapter 4
        // brings no question.
        sp.edit().putBoolean(Config.SP_SAVE_LAST_POS, false).apply();
        assertNotAsked();
    }

    @Test
    public void drawerAboutShareAndLinks() {
        MainActivity activity = main();
        Menu drawer = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        drawer.performIdentifierAction(R.id.nav_about, 0);
        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(about.isShowing());
        // The about dialog is checked by the layout resource its view was inflated from.
        assertEquals(R.layout.dialog_about, shadowOf(shadowOf(about).getView()).getSourceLayoutResId());

        drawer.performIdentifierAction(R.id.nav_share, 0);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals(activity.getString(R.string.about_text), share.getStringExtra(Intent.EXTRA_TEXT));

        int[] links = {R.id.nav_vkInfo, R.id.nav_url, R.id.nav_fortress_online};
        // Expected targets line up with the links by index; the first comes from a string
        // resource, the other two are fixed.
        String[] urls = {activity.getString(R.string.url_vk), "https://apps.example", "https://online.example"};
        for (int i = 0; i < links.length; i++) {
            drawer.performIdentifierAction(links[i], 0);
            Intent view = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(urls[i], view.getDataString());
        }
    }

    private static MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static void tab(MainActivity activity, int position) {
        ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(position).select();
        // Idling lets the selected tab's page be built before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static SearchView search(MainActivity activity) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The search item's action view, taken once the toolbar menu holds the item.
        return (SearchView) Ui.waitFor(() -> toolbar.getMenu().findItem(R.id.action_search)).getActionView();
    }

    private static void assertOpens(MainActivity activity, int chapter) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(newDua.class.getName(), intent.getComponent().getClassName());
        assertEquals(chapter, intent.getIntExtra("id", 0));
    }

    private static MotionEvent touch(int action, View view) {
        long now = SystemClock.uptimeMillis();
        // x sits 2 pixels inside the right edge and y at half the height; down time and event time
        // are equal.
        return MotionEvent.obtain(now, now, action, view.getWidth() - 2, view.getHeight() / 2f, 0);
    }

    /** A new start shows no new last-place question. */
    private static void assertNotAsked() {
        // The same instance after a new start means that start showed no new AlertDialog.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        main();
        assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void chapterShowsItsDuasInOrderAndThePickerSwitchesIt() {
        newDua activity = open(1);
        RecyclerView rv = duas(activity, 20);
        View first = rv.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Arabic text of dua 1", Ui.text(first, R.id.tvArab));
        assertEquals("Transcription of dua 1", Ui.text(first, R.id.tvTranscript));
        assertEquals("Translation of dua 1", Ui.text(first, R.id.tvTranslite));
        assertEquals("Source 1", Ui.text(first, R.id.tvSource));
        // Only cards laid out as children are checked; position i must be Dua i + 1.
        for (int i = 0; i < rv.getChildCount(); i++) {
            assertEquals("Dua " + (i + 1), Ui.text(rv.findViewHolderForAdapterPosition(i).itemView, R.id.tvNameDua));
        }

        activity.findViewById(R.id.tvThisChapter).performClick();
        // The chapter picker opens with row 0, the current chapter, checked.
        ListView chapters = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        assertEquals(0, chapters.getCheckedItemPosition());
        // Picking row 2 switches the screen to chapter 3, whose 30 duas start at Dua 46.
        chapters.performItemClick(null, 2, 2);
        assertEquals("Chapter 3: On entering the home", Ui.text(activity.getWindow().getDecorView(), R.id.tvThisChapter));
        assertEquals("Dua 46", Ui.text(duas(activity, 30).findViewHolderForAdapterPosition(0).itemView, R.id.tvNameDua));

        // The Quran chapter: duas 282..331 and no favourite item.
        newDua quran = open(1000);
        assertEquals("Dua 282", Ui.text(duas(quran, 50).findViewHolderForAdapterPosition(0).itemView, R.id.tvNameDua));
        assertEquals(quran.getString(R.string.dua_from_quran), Ui.text(quran.getWindow().getDecorView(), R.id.tvThisChapter));
        // The favourite item exists in the Quran chapter's menu but is hidden.
        assertFalse(menu(quran).findItem(R.id.adFavButton).isVisible());
    }

    @Test
    public void checkBoxesHideTheirTextsOnEveryCardAndAreKept() {
        newDua activity = open(2);
        RecyclerView rv = duas(activity, 25);
        // Two boxes are clicked; the transcript box is left as it was.
        activity.findViewById(R.id.checkBoxArab).performClick();
        activity.findViewById(R.id.checkBoxTranslite).performClick();
        Ui.layout(rv);
        assertTexts(rv, View.GONE, View.VISIBLE, View.GONE);

        newDua again = open(2);
        rv = duas(again, 25);
        // An unchecked box hides its text, and the new screen restores each box's state.
        assertFalse(((CheckBox) again.findViewById(R.id.checkBoxArab)).isChecked());
        assertTrue(((CheckBox) again.findViewById(R.id.checkBoxTranscrip)).isChecked());
        assertTexts(rv, View.GONE, View.VISIBLE, View.GONE);
    }

    @Test
    public void favouriteItemAddsAndRemovesTheChapter() {
        newDua activity = open(5);
        duas(activity, 35);
        Menu menu = menu(activity);
        assertEquals(activity.getString(R.string.addFavorite), menu.findItem(R.id.adFavButton).getTitle().toString());
        // Each press toggles the chapter in favMenu and swaps the item title between add and
        // remove.
        menu.performIdentifierAction(R.id.adFavButton, 0);
        assertEquals(Collections.singleton("5"), sp.getStringSet("favMenu", null));
        assertEquals(activity.getString(R.string.remove_from_favorites), menu.findItem(R.id.adFavButton).getTitle().toString());
        assertEquals(activity.getString(R.string.add_favorite), ShadowToast.getTextOfLatestToast());
        menu.performIdentifierAction(R.id.adFavButton, 0);
        assertTrue(sp.getStringSet("favMenu", null).isEmpty());
        assertEquals(activity.getString(R.string.addFavorite), menu.findItem(R.id.adFavButton).getTitle().toString());
    }

    @Test
    public void cardStarLongPressAndShare() {
        newDua activity = open(1);
        View card = duas(activity, 20).findViewHolderForAdapterPosition(0).itemView;
        // The star stores the dua id as a one-item set and stays ticked.
        card.findViewById(R.id.cbFavDua).performClick();
        assertEquals(Collections.singleton("1"), sp.getStringSet("favDua", null));
        assertTrue(((CheckBox) card.findViewById(R.id.cbFavDua)).isChecked());

        card.performLongClick();
        Dialog actions = ShadowDialog.getLatestDialog();
        // Besides share, the long-press dialog shows reminder and add-to-list buttons.
        assertTrue(actions.findViewById(R.id.bAddReminder).isShown() && actions.findViewById(R.id.bAddToList).isShown());
        actions.findViewById(R.id.bShare).performClick();
        // Share goes through a chooser whose EXTRA_INTENT is the ACTION_SEND.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        // The shared text is the chapter title and the dua name, then each text on a bullet line
        // and the source and app note on arrow lines, with parts separated by blank lines.
        assertEquals("Chapter 1: On waking\n\nDua 1\n\n\u2022 Arabic text of dua 1\n\n\u2022 Transcription of dua 1\n\n"
                        + "\u2022 Translation of dua 1\n\n\u2192 Source 1\n\n\u2192 " + activity.getString(R.string.copyfromprogram),
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    private static void assertTexts(RecyclerView rv, int arab, int transcript, int translite) {
        for (int i = 0; i < rv.getChildCount(); i++) {
            View card = rv.getChildAt(i);
            assertEquals(arab, card.findViewById(R.id.tvArab).getVisibility());
            assertEquals(transcript, card.findViewById(R.id.tvTranscript).getVisibility());
            assertEquals(translite, card.findViewById(R.id.tvTranslite).getVisibility());
        }
    }

    /**
     * Opens chapter `chapter` by passing it as the id extra of a fully set-up newDua.
     */
    static newDua open(int chapter) {
        return Robolectric.buildActivity(newDua.class, new Intent().putExtra("id", chapter)).setup().get();
    }

    /** The shown list of the dua screen, once it holds that many cards, laid out. */
    static RecyclerView duas(newDua activity, int count) {
        RecyclerView rv = Ui.waitFor(() -> {
            RecyclerView list = activity.findViewById(R.id.rv);
            // The lambda gives the list only when the adapter count matches, so a list still
            // filling is not taken.
            return list.getAdapter().getItemCount() == count ? list : null;
        });
        Ui.layout(rv);
        return rv;
    }

    private static Menu menu(newDua activity) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // Returns the menu only once the favourite item exists in it.
        return Ui.waitFor(() -> toolbar.getMenu().findItem(R.id.adFavButton) != null ? toolbar.getMenu() : null);
    }
}
