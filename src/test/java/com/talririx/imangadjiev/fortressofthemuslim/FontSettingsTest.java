/*
 * Drives the font dialogs through their own views as a user would, reading SharedPreferences back
 * right after each size or font click, before OK is pressed. Colour rows open a second picker
 * dialog, and that picker's OK stores the colour. The main dialog's OK then leads to a redraw.
 * After it, the test lays the list out again and compares text size in pixels, colour and typeface
 * instance with the stored choices. Both tests share the helpers open, pickColour, press and sp.
 */
package com.talririx.imangadjiev.fortressofthemuslim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.talririx.imangadjiev.fortressofthemuslim.activity.newDua;
import com.talririx.imangadjiev.fortressofthemuslim.tools.Typefaces;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The font settings dialogs of the dua screen, the chapters tab and the categories tab: size,
 * font and colour are stored at once, and OK redraws the list with them.
 */
@RunWith(RobolectricTestRunner.class)
public class FontSettingsTest {

    @Test
    public void duaDialogStoresItsFourRowsAndOkRedrawsTheCards() {
        // Chapter 1 holds 20 duas, so the list is taken once its adapter reports 20 items.
        newDua activity = ReadingTest.open(1);
        RecyclerView rv = ReadingTest.duas(activity, 20);
        AlertDialog dialog = open(activity, R.id.fontSettings);
        // Holds one size button per row, plus for some rows and minus for others, in the same row
        // order as the arrays below.
        int[] plus = {R.id.ivPlusMenu, R.id.ivMinusTranscript, R.id.ivPlusTranslite, R.id.ivMinusSource};
        int[] label = {R.id.tvCSizeMenu, R.id.tvCSizeTranscript, R.id.tvCSizeTranslite, R.id.tvCSizeSource};
        String[] size = {"sizeArabDua", "sizeTranscriptDua", "sizeTransliteDua", "sizeSourceDua"};
        // Sizes expected after that single press; index i of every array here belongs to the same
        // row.
        int[] expected = {19, 17, 19, 15};
        int[] font = {R.id.rbArab2, R.id.rbTranscript0, R.id.rbTranslite3, R.id.rbSource1};
        String[] fontKey = {"arabFontFile", "transcriptFontFile", "transliteFontFile", "sourceFontFile"};
        String[] file = {"Al_Qalam_Quran.ttf", "GOTHIC.TTF", "roboto.ttf", "GOTHICB.TTF"};
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
        // Each pass clicks one size button and one font radio, then checks the stored size, the
        // size label in the dialog and the stored font file.
        for (int i = 0; i < 4; i++) {
            dialog.findViewById(plus[i]).performClick();
            dialog.findViewById(font[i]).performClick();
            assertEquals(expected[i], sp.getInt(size[i], 0));
            assertEquals(String.valueOf(expected[i]), ((TextView) dialog.findViewById(label[i])).getText().toString());
            assertEquals(file[i], sp.getString(fontKey[i], null));
        }
        // The picked colour is read back, not fixed, because it is whatever the picker's corner
        // gives.
        int colour = pickColour(dialog, R.id.bColorMenu, sp, "color_arab");
        press(dialog);

        // A fresh layout rebinds the cards after the redraw, so the first card's views carry the
        // new settings.
        Ui.layout(rv);
        TextView arab = rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvArab);
        // getTextSize reports pixels, so the expected 19 is converted from sp first; 0.01 absorbs
        // float rounding.
        assertEquals(sp(activity, 19), arab.getTextSize(), 0.01f);
        assertEquals(colour, arab.getCurrentTextColor());
        // assertSame needs Typefaces.get to hand back the very instance the adapter set for that
        // file name.
        assertSame(Typefaces.get(activity, "Al_Qalam_Quran.ttf"), arab.getTypeface());
        TextView source = rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvSource);
        assertEquals(sp(activity, 15), source.getTextSize(), 0.01f);

    }

    @Test
    public void categoriesAndChaptersDialogsStoreTheirRowsAndOkRedrawsTheLists() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
        ExpandableListView cats = Ui.waitFor(() -> {
            ExpandableListView list = activity.findViewById(R.id.expandableListView);
            return list.getExpandableListAdapter() != null ? list : null;
        });
        // Group 0 is expanded so that a subcategory row exists for the checks after OK.
        cats.expandGroup(0);
        AlertDialog dialog = open(activity, R.id.action_font_settings);
        // One click each: smaller category size, larger subcategory size and one font radio per
        // row, giving the stored 16, 19, roboto.ttf and GOTHICB.TTF checked next.
        for (int id : new int[]{R.id.ivMinusCat, R.id.ivPlusSubcat, R.id.rbCat3, R.id.rbSubcat1}) {
            dialog.findViewById(id).performClick();
        }
        assertEquals(16, sp.getInt("size_cat", 0));
        assertEquals(19, sp.getInt("size_subcat", 0));
        assertEquals("roboto.ttf", sp.getString("catFontFile", null));
        assertEquals("GOTHICB.TTF", sp.getString("subcatFontFile", null));
        int colour = pickColour(dialog, R.id.bColorSubcat, sp, "font_color_subcat");
        press(dialog);
        Ui.layout(cats);
        // With only group 0 expanded, child 0 is that group's row and child 1 its first entry.
        TextView group = cats.getChildAt(0).findViewById(R.id.group_name);
        TextView child = cats.getChildAt(1).findViewById(R.id.label);
        assertEquals(sp(activity, 16), group.getTextSize(), 0.01f);
        assertSame(Typefaces.get(activity, "roboto.ttf"), group.getTypeface());
        assertEquals(sp(activity, 19), child.getTextSize(), 0.01f);
        assertEquals(colour, child.getCurrentTextColor());

        ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(1).select();
        RecyclerView rv = Ui.waitFor(() -> {
            RecyclerView list = Ui.find(activity.getWindow().getDecorView(), RecyclerView.class, R.id.rv);
            // 13 items: the Quran entry plus 12 chapters.
            return list != null && list.getAdapter().getItemCount() == 13 ? list : null;
        });
        // The same menu action, opened with tab 1 selected, gives the dialog with the chapter-list
        // rows used below.
        dialog = open(activity, R.id.action_font_settings);
        dialog.findViewById(R.id.ivPlusMenu).performClick();
        dialog.findViewById(R.id.rbMenu2).performClick();
        assertEquals(19, sp.getInt("size_menu", 0));
        assertEquals("arabic.TTF", sp.getString("menuFontFile", null));
        colour = pickColour(dialog, R.id.bColorMenu, sp, "font_color_menu");
        press(dialog);
        Ui.layout(rv);
        // Position 1 is the first chapter; position 0 is the Quran entry.
        TextView name = rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tvName);
        assertEquals(sp(activity, 19), name.getTextSize(), 0.01f);
        assertEquals(colour, name.getCurrentTextColor());
        assertSame(Typefaces.get(activity, "arabic.TTF"), name.getTypeface());
    }

    /** Opens the font dialog from the screen's toolbar menu. */
    private static AlertDialog open(Activity activity, int item) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // Waits until the toolbar menu holds the item before triggering it.
        Ui.waitFor(() -> toolbar.getMenu().findItem(item));
        toolbar.getMenu().performIdentifierAction(item, 0);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Opens the colour button's picker, touches the top end corner of its square (full
     * saturation and value) and presses OK; the colour is stored and shown on the button.
     */
    private static int pickColour(AlertDialog dialog, int button, SharedPreferences sp, String key) {
        dialog.findViewById(button).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        View square = picker.findViewById(yuku.ambilwarna.R.id.ambilwarna_viewSatBri);
        // The square is laid out first so getWidth is real; an unlaid view reports 0 and the touch
        // would land at x = -1.
        Ui.layout(square);
        long now = SystemClock.uptimeMillis();
        // x = width - 1 and y = 1 hit the top end corner; only ACTION_DOWN is sent.
        square.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, square.getWidth() - 1, 1, 0));
        press(picker);
        // Black is the fallback here, so a missing colour, or one still black, fails the next
        // check.
        int colour = sp.getInt(key, Color.BLACK);
        assertNotEquals(Color.BLACK, colour);
        return colour;
    }

    private static void press(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the click queued, so stored values and the redraw
        // are in place before any assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Converts sp to pixels with this activity's display metrics; with a scaled density of 2, for
     * example, 19 sp gives 38 px.
     */
    private static float sp(Activity activity, int size) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, activity.getResources().getDisplayMetrics());
    }
}
