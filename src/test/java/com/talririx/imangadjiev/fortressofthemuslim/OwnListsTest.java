/*
 * Drives own lists from the fourth tab's page, its add button and dialogs, and from a dua card's
 * long-press menu. Each step is checked against the JSON array stored under own_lists in the
 * default SharedPreferences, where every entry holds an id, a name and listDua, the dua ids as
 * strings. Opening a list is checked by catching the intent MainActivity starts, building
 * own_List_Activity from it and reading its toolbar title and rows. Dialog buttons go through
 * press, which idles the main looper so the listeners' work is done before the checks.
 */
package com.talririx.imangadjiev.fortressofthemuslim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.talririx.imangadjiev.fortressofthemuslim.activity.newDua;
import com.talririx.imangadjiev.fortressofthemuslim.activity.own_List_Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Own lists: the tab's create, open, edit and delete, and "add to list" from a dua card.
 */
@RunWith(RobolectricTestRunner.class)
public class OwnListsTest {

    @Test
    public void listsAreCreatedOpenedEditedAndDeleted() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View page = listsTab(activity);
        TextView none = page.findViewById(R.id.tvNoOwnLists);
        ListView lists = page.findViewById(R.id.listView);
        // With nothing stored, the page starts with its empty-lists text shown.
        assertEquals(View.VISIBLE, none.getVisibility());

        // A blank name saves nothing.
        page.findViewById(R.id.fab).performClick();
        AlertDialog add = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) add.findViewById(R.id.etNameList)).setText("  ");
        press(add, AlertDialog.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.you_not_write_name), ShadowToast.getTextOfLatestToast());
        // Nothing was written: the own_lists key is still absent, not even an empty array.
        assertNull(prefs(activity).getString("own_lists", null));
        assertEquals(View.VISIBLE, none.getVisibility());

        page.findViewById(R.id.fab).performClick();
        add = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) add.findViewById(R.id.etNameList)).setText("Morning");
        ((ListView) add.findViewById(R.id.listView)).setItemChecked(0, true);
        ((ListView) add.findViewById(R.id.listView)).setItemChecked(2, true);
        press(add, AlertDialog.BUTTON_POSITIVE);
        assertEquals(View.GONE, none.getVisibility());
        assertEquals(1, lists.getCount());
        // Rows are built through the adapter with no convertView, so the view reflects the current
        // data.
        View row = lists.getAdapter().getView(0, null, lists);
        assertEquals("Morning", Ui.text(row, R.id.tvName));
        assertList(activity, lists, row, "Morning", "Dua 1", "Dua 3");

        // Edit opens on the stored name and duas, renames and re-picks.
        row.findViewById(R.id.ivEdit).performClick();
        AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
        EditText name = edit.findViewById(R.id.etNameList);
        ListView duas = edit.findViewById(R.id.listView);
        assertEquals("Morning", name.getText().toString());
        // The edit dialog restores both the name and the ticked rows from storage.
        assertTrue(duas.isItemChecked(0) && duas.isItemChecked(2));
        name.setText("Evening");
        duas.setItemChecked(2, false);
        // Row 2 is unticked and row 4 ticked, so the list becomes Dua 1 and Dua 5.
        duas.setItemChecked(4, true);
        press(edit, AlertDialog.BUTTON_POSITIVE);
        // The row is rebuilt because the old view still shows the old name.
        row = lists.getAdapter().getView(0, null, lists);
        assertEquals("Evening", Ui.text(row, R.id.tvName));
        assertList(activity, lists, row, "Evening", "Dua 1", "Dua 5");

        // Deleting the only list leaves an empty array stored, hides the list and shows the empty
        // text again.
        row.findViewById(R.id.ivDelete).performClick();
        assertEquals(View.VISIBLE, none.getVisibility());
        assertEquals(View.GONE, lists.getVisibility());
        assertEquals("[]", prefs(activity).getString("own_lists", null));
    }

    /** Ids stay distinct after a delete, so each bin removes its own list. */
    @Test
    public void aListMadeAfterADeleteKeepsItsOwnId() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View page = listsTab(activity);
        ListView lists = page.findViewById(R.id.listView);
        addList(page, "Sick visit");
        addList(page, "Rain");
        lists.getAdapter().getView(0, null, lists).findViewById(R.id.ivDelete).performClick();
        // Thunder is made while one list remains; the stored JSON below shows it got id 3.
        addList(page, "Thunder");
        // The first row is "Rain".
        lists.getAdapter().getView(0, null, lists).findViewById(R.id.ivDelete).performClick();
        // Only Thunder remains, with id 3 and no duas, so the second bin removed Rain and not
        // Thunder.
        assertEquals("[{\"id\":3,\"name\":\"Thunder\",\"listDua\":[]}]", prefs(activity).getString("own_lists", null));
    }

    @Test
    public void addToListFromADuaCard() {
        newDua activity = ReadingTest.open(1);
        // The card at position 2 is the dua stored as "2" below.
        View card = ReadingTest.duas(activity, 20).findViewHolderForAdapterPosition(2).itemView;
        AlertDialog dialog = addToList(card);
        // With no lists stored, the dialog says so, and OK only toasts the same text.
        assertEquals(activity.getString(R.string.no_lists), Ui.text(dialog.getWindow().getDecorView(), R.id.tvSelectTheList));
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.no_lists), ShadowToast.getTextOfLatestToast());

        // A list named Mine holding dua "0" is written straight into storage; with nothing picked,
        // OK answers no_list_selected.
        prefs(activity).edit().putString("own_lists", "[{\"id\":1,\"name\":\"Mine\",\"listDua\":[\"0\"]}]").apply();
        press(addToList(card), AlertDialog.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.no_list_selected), ShadowToast.getTextOfLatestToast());

        // Two rounds pick Mine and press OK: the first adds dua "2", the second finds it there
        // already; the stored list is the same after both, so no duplicate is added.
        for (int string : new int[]{R.string.dua_success_added_to_list, R.string.dua_is_exist_in_list}) {
            dialog = addToList(card);
            ListView lists = dialog.findViewById(R.id.listView);
            lists.performItemClick(lists.getAdapter().getView(0, null, lists), 0, 0);
            press(dialog, AlertDialog.BUTTON_POSITIVE);
            assertEquals(activity.getString(string), ShadowToast.getTextOfLatestToast());
            assertEquals("[{\"id\":1,\"name\":\"Mine\",\"listDua\":[\"0\",\"2\"]}]", prefs(activity).getString("own_lists", null));
        }
    }

    /** Tapping the row opens the list screen with its name and duas. */
    private static void assertList(MainActivity activity, ListView lists, View row, String name, String... duas) {
        lists.performItemClick(row, 0, 0);
        // The tap is checked through the intent it starts; the list screen is then built from that
        // same intent, so it gets the same extras.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(own_List_Activity.class.getName(), intent.getComponent().getClassName());
        own_List_Activity list = Robolectric.buildActivity(own_List_Activity.class, intent).setup().get();
        assertEquals(name, ((Toolbar) list.findViewById(R.id.toolbar)).getTitle().toString());
        RecyclerView rv = Ui.waitFor(() -> {
            RecyclerView found = list.findViewById(R.id.rv);
            // The list is taken once its adapter holds as many duas as expected.
            return found.getAdapter().getItemCount() == duas.length ? found : null;
        });
        Ui.layout(rv);
        for (int i = 0; i < duas.length; i++) {
            assertEquals(duas[i], Ui.text(rv.findViewHolderForAdapterPosition(i).itemView, R.id.tvNameDua));
        }
    }

    /** Opens the "My lists" tab and gives its page. */
    private static View listsTab(MainActivity activity) {
        ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(3).select();
        // The page is the parent of the empty-lists text, waited for until the tab has built it.
        return Ui.waitFor(() -> (View) activity.findViewById(R.id.tvNoOwnLists).getParent());
    }

    private static void addList(View page, String name) {
        page.findViewById(R.id.fab).performClick();
        AlertDialog add = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) add.findViewById(R.id.etNameList)).setText(name);
        press(add, AlertDialog.BUTTON_POSITIVE);
    }

    private static AlertDialog addToList(View card) {
        card.performLongClick();
        // The long press opens the card's action dialog; its add-to-list button opens the list
        // picker, fetched as the latest AlertDialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.bAddToList).performClick();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Presses a dialog button; the dialog hands the click to its listener through the looper. */
    private static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static SharedPreferences prefs(android.content.Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
